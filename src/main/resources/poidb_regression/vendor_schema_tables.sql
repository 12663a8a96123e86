CREATE TABLE IF NOT EXISTS entity_result (
	id serial PRIMARY KEY,
	result_id integer,
	entity_id integer,
	group_result_id integer,
	accepted boolean,
	recall_strategy varchar(255),
	accept_rule varchar(255),
	groupcost_ms integer
);

-- a feed's results and rejected groupings (DBEntity, DBLongLive)
CREATE TABLE IF NOT EXISTS result_basic (
	result_id integer
);
CREATE TABLE IF NOT EXISTS entity_result_rejected (
	id serial PRIMARY KEY,
	source_id varchar(128),
	result_id integer,
	vendor_schema varchar(50),
	title_score float8,
	addr_score float8,
	lat_lon_score float8,
	cat_score float8,
	phone_score float8,
	maplink_score float8,
	brand_score float8,
	source_id_score float8,
	containment_score float8,
	reject_rules json
);
