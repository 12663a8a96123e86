CREATE SCHEMA IF NOT EXISTS "denali";

CREATE TABLE IF NOT EXISTS "denali"."place_main" (
	id integer
);

CREATE TABLE IF NOT EXISTS "denali"."place_address" (
	place_id integer,
	metadata_dictionary_id integer,
	value varchar
);

CREATE TABLE IF NOT EXISTS "denali"."place_attributes" (
	place_id integer,
	metadata_dictionary_id integer,
	value varchar
);

CREATE TABLE IF NOT EXISTS "denali"."place_category" (
	place_id integer,
	category_id integer
);

CREATE TABLE IF NOT EXISTS "denali"."place_chain" (
	place_id integer,
	chain_id integer
);

CREATE TABLE IF NOT EXISTS "denali"."place_name" (
	id varchar,
	place_id integer,
	name varchar,
	lang varchar,
	name_type varchar,
	trans_name varchar,
	trans_lang varchar,
	trans_type varchar,
	metadata_dictionary_id integer,
	source_vendors varchar[]
);

CREATE TABLE IF NOT EXISTS "denali"."place_phoneme" (
	place_name_id varchar
);

CREATE TABLE IF NOT EXISTS "denali"."place_raw_category" (
	place_id integer
);

CREATE TABLE IF NOT EXISTS "denali"."place_relationship" (
	place_id integer,
	parent_place_id integer,
	associate_type integer
);

-- Columns the product POI loader (DBProductPoi.batchInsertProduct) writes, most of them by position.
ALTER TABLE "denali"."place_main" ADD COLUMN IF NOT EXISTS version_id integer, ADD COLUMN IF NOT EXISTS vendor_name varchar,
	ADD COLUMN IF NOT EXISTS nav_lat double precision, ADD COLUMN IF NOT EXISTS nav_lon double precision,
	ADD COLUMN IF NOT EXISTS dis_lat double precision, ADD COLUMN IF NOT EXISTS dis_lon double precision,
	ADD COLUMN IF NOT EXISTS country varchar, ADD COLUMN IF NOT EXISTS map_link_id varchar, ADD COLUMN IF NOT EXISTS side_of_street varchar,
	ADD COLUMN IF NOT EXISTS primary_category_id integer, ADD COLUMN IF NOT EXISTS create_time timestamp,
	ADD COLUMN IF NOT EXISTS update_time timestamp, ADD COLUMN IF NOT EXISTS space_id varchar;
ALTER TABLE "denali"."place_address" ADD COLUMN IF NOT EXISTS lang varchar, ADD COLUMN IF NOT EXISTS source varchar,
	ADD COLUMN IF NOT EXISTS source_id varchar, ADD COLUMN IF NOT EXISTS create_time timestamp, ADD COLUMN IF NOT EXISTS update_time timestamp;
ALTER TABLE "denali"."place_attributes" ADD COLUMN IF NOT EXISTS lang varchar, ADD COLUMN IF NOT EXISTS source varchar,
	ADD COLUMN IF NOT EXISTS create_time timestamp, ADD COLUMN IF NOT EXISTS update_time timestamp;
ALTER TABLE "denali"."place_category" ADD COLUMN IF NOT EXISTS create_time timestamp, ADD COLUMN IF NOT EXISTS update_time timestamp;
ALTER TABLE "denali"."place_chain" ADD COLUMN IF NOT EXISTS create_time timestamp, ADD COLUMN IF NOT EXISTS update_time timestamp;
ALTER TABLE "denali"."place_name" ADD COLUMN IF NOT EXISTS create_time timestamp, ADD COLUMN IF NOT EXISTS update_time timestamp;
ALTER TABLE "denali"."place_phoneme" ADD COLUMN IF NOT EXISTS phoneme varchar, ADD COLUMN IF NOT EXISTS lang varchar,
	ADD COLUMN IF NOT EXISTS alphabet varchar, ADD COLUMN IF NOT EXISTS type varchar, ADD COLUMN IF NOT EXISTS source varchar,
	ADD COLUMN IF NOT EXISTS source_id varchar, ADD COLUMN IF NOT EXISTS create_time timestamp, ADD COLUMN IF NOT EXISTS update_time timestamp;
ALTER TABLE "denali"."place_raw_category" ADD COLUMN IF NOT EXISTS raw_category_id varchar, ADD COLUMN IF NOT EXISTS vendor varchar,
	ADD COLUMN IF NOT EXISTS create_time timestamp;
ALTER TABLE "denali"."place_relationship" ADD COLUMN IF NOT EXISTS create_time timestamp, ADD COLUMN IF NOT EXISTS update_time timestamp;

-- POI changes between two product schemas (DBPlaceDelta).
CREATE TABLE IF NOT EXISTS "denali"."place_delta" (
	place_id integer,
	space_id varchar,
	flag varchar,
	state varchar,
	statelang varchar,
	country varchar
);

CREATE TABLE IF NOT EXISTS "denali"."place_delta_detail" (
	place_id integer,
	field varchar,
	old_value varchar,
	new_value varchar,
	common_value varchar,
	update_time timestamp(6) without time zone DEFAULT now()
);

-- coordinates the geocoder publishes (DBGeocodingPoi.publishToSchema)
CREATE TABLE IF NOT EXISTS "denali"."place_geocoded" (
	place_id integer,
	metadata_dictionary_id integer,
	value varchar
);

-- the metadata ids the place_* tables store values under (metadata_dictionary.csv)
CREATE TABLE IF NOT EXISTS "denali"."metadata_dictionary" (
	id integer,
	name varchar
);
