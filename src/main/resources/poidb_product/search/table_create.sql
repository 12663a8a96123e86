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
	metadata_dictionary_id integer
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

-- coordinates the geocoder publishes (DBGeocodingPoi.publishToSchema)
CREATE TABLE IF NOT EXISTS "denali"."place_geocoded" (
	place_id integer,
	metadata_dictionary_id integer,
	value varchar
);
ALTER TABLE "denali"."place_main" ADD COLUMN IF NOT EXISTS dis_lat double precision;
ALTER TABLE "denali"."place_main" ADD COLUMN IF NOT EXISTS dis_lon double precision;
ALTER TABLE "denali"."place_main" ADD COLUMN IF NOT EXISTS nav_lat double precision;
ALTER TABLE "denali"."place_main" ADD COLUMN IF NOT EXISTS nav_lon double precision;
