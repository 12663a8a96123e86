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

-- entities of national, state or city importance (metadata_dictionary_id 40, 41, 42) and the
-- product schema that added them (ChangedEntitiesOfImportanceCheck, FixHotEntity)
CREATE TABLE IF NOT EXISTS hot_entity (
	entity_id integer,
	metadata_dictionary_id integer,
	value varchar,
	is_live boolean DEFAULT true,
	add_schema varchar
);
