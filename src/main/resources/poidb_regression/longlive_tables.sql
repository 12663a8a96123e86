-- entities, results and their links in <region>_longlive (DBEntity, DBLongLive)
CREATE TABLE IF NOT EXISTS entity (
	entity_id serial PRIMARY KEY,
	islive boolean DEFAULT true
);
CREATE TABLE IF NOT EXISTS entity_result (
	id serial PRIMARY KEY,
	result_id integer,
	entity_id integer,
	origin_entity_id integer
);
CREATE TABLE IF NOT EXISTS entity_result_bak (
	id integer,
	result_id integer,
	entity_id integer,
	origin_entity_id integer
);
CREATE TABLE IF NOT EXISTS result (
	id serial PRIMARY KEY,
	vendor_schema_name varchar(100),
	sig varchar(255),
	md5 varchar(64)
);
CREATE TABLE IF NOT EXISTS result_vendor_schema (
	result_id integer,
	schema varchar(100)
);
CREATE TABLE IF NOT EXISTS result_logbook (
	result_id integer,
	schema varchar(100),
	islive boolean,
	update_time timestamp
);
