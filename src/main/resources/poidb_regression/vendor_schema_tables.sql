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

-- A vendor feed's POIs: raw JSON details and their flattened form (DBVendorPoi), parent relations.
CREATE TABLE IF NOT EXISTS result_info (
	result_id serial PRIMARY KEY,
	ppid varchar,
	vendor_code varchar,
	vendor_poi_id varchar,
	country_code varchar,
	state_code varchar,
	lat double precision,
	lon double precision,
	official_name varchar,
	primary_category_id integer,
	parent_id varchar,
	details json
);

CREATE TABLE IF NOT EXISTS result_basic (
	result_id integer PRIMARY KEY,
	ppid varchar,
	title varchar,
	categories integer[],
	phone varchar,
	brand_code varchar,
	street_address varchar,
	actual_street_address varchar,
	zip_code varchar,
	actual_zip_code varchar,
	city varchar,
	state varchar,
	country varchar,
	lat double precision,
	lon double precision,
	vendor_code varchar,
	vendor_poi_id varchar,
	street_address_dn varchar,
	actual_street_address_dn varchar,
	extender json,
	titles json
);

CREATE TABLE IF NOT EXISTS result_relation (
	result_id integer,
	vendor varchar,
	source_id varchar,
	entity_id integer,
	parent_source_id varchar,
	parent_result_id integer,
	parent_entity_id integer
);

-- Grouping test cases over result_basic rows (DBTestCase).
CREATE TABLE IF NOT EXISTS test_case (
	test_case_id serial PRIMARY KEY,
	test_case_desc varchar,
	pattern varchar
);

CREATE TABLE IF NOT EXISTS test_case_result (
	test_case_id integer REFERENCES test_case ON DELETE CASCADE,
	result_id integer,
	isinputresult boolean
);

-- rejected groupings (DBEntity, DBLongLive)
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
