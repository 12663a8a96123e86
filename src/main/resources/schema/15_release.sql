-- The release metadata (com.fenvovel.database.sql.publishmeta): product schemas per quarter,
-- publish events, quality templates and reports, validation reports, vendors and their feeds.

CREATE SCHEMA release;

CREATE TABLE release.product_meta (
	id serial PRIMARY KEY,
	product text,
	region text,
	layer text,
	current_schema_id integer
);

CREATE TABLE release.product_schema_quarter (
	id serial PRIMARY KEY,
	product_id integer,
	cur_schema text,
	pre_schema text,
	cur_quarter text,
	pre_quarter text
);

CREATE TABLE release.publish_meta (
	id serial PRIMARY KEY,
	product_id integer,
	index_type text,
	db text,
	current_db_schema text,
	base_db_schema text,
	app_id text,
	layer_id text,
	data_vendor text,
	layer_schema_version text,
	index_tempo_path text,
	publish_time timestamp
);

CREATE TABLE release.template (
	id serial PRIMARY KEY,
	name text,
	product text,
	region text,
	layer text,
	source text,
	inuse boolean,
	md5 text,
	detail json
);

CREATE TABLE release.report (
	id serial PRIMARY KEY,
	tag text,
	product text,
	region text,
	layer text,
	source text,
	src_name text,
	detail json
);

CREATE TABLE release.report_tableu (
	name text,
	value text,
	type text,
	command text,
	report_id integer
);

CREATE TABLE release.validation_report (
	id serial PRIMARY KEY,
	tag text,
	region text,
	layer text,
	source text,
	src_name text,
	detail json,
	create_time timestamp DEFAULT now()
);

CREATE TABLE release.vendor_meta (
	id serial PRIMARY KEY,
	vendor_code text,
	region text,
	is_full boolean,
	gen_window integer
);

CREATE TABLE release.vendor_feed_schema (
	id serial PRIMARY KEY,
	vendor_code text,
	region text,
	vendor_version text,
	schema text,
	tag text,
	is_full boolean,
	generation integer,
	ingest_succeed boolean DEFAULT false,
	update_time timestamp
);
