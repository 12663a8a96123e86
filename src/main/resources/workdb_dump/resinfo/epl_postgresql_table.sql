-- The work schema of one vendor feed: the table its result-info CSV loads into, and the feed's
-- result_info that epl_postgresql_data.sql fills from it.
CREATE SCHEMA IF NOT EXISTS "schema_placeholder";

CREATE TABLE IF NOT EXISTS "schema_placeholder"."result_info_autobahn" (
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

CREATE TABLE IF NOT EXISTS "schema_placeholder"."result_info" (
	result_id integer PRIMARY KEY,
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
