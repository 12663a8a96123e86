-- Locations and their containment, the entity cube and the per-result metadata, as far as
-- DBLocation, DBEntityCube and DBRiMetadata use them.

CREATE TABLE IF NOT EXISTS locations (
	location_id serial PRIMARY KEY,
	name text,
	type text,
	city text,
	state text,
	state_alias text,
	latitude double precision,
	longitude double precision
);
ALTER TABLE locations ADD COLUMN IF NOT EXISTS name text;
ALTER TABLE locations ADD COLUMN IF NOT EXISTS type text;
ALTER TABLE locations ADD COLUMN IF NOT EXISTS city text;
ALTER TABLE locations ADD COLUMN IF NOT EXISTS state text;
ALTER TABLE locations ADD COLUMN IF NOT EXISTS state_alias text;
ALTER TABLE locations ADD COLUMN IF NOT EXISTS latitude double precision;
ALTER TABLE locations ADD COLUMN IF NOT EXISTS longitude double precision;

-- parent contains child (a state its cities, a city its zip codes, ...)
CREATE TABLE IF NOT EXISTS location_rel (
	parent integer NOT NULL,
	child integer NOT NULL
);

CREATE TABLE IF NOT EXISTS entity_cube (
	entity_id bigint PRIMARY KEY,
	is_crawlable boolean,
	time_sensitive boolean,
	last_modified timestamp,
	title text,
	hours text,
	email text,
	phone text,
	website text,
	street_address text,
	city text,
	state text,
	zip text,
	latitude double precision,
	longitude double precision,
	location_id integer,
	resolver text,
	street_address_b text,
	city_b text,
	state_b text,
	zip_b text,
	latitude_b double precision,
	longitude_b double precision,
	location_id_b integer,
	resolver_b text,
	price_rating double precision,
	avg_rating double precision,
	total_no_of_ratings integer
);
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS is_crawlable boolean;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS time_sensitive boolean;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS last_modified timestamp;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS title text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS hours text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS email text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS phone text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS website text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS street_address text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS city text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS state text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS zip text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS latitude double precision;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS longitude double precision;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS location_id integer;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS resolver text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS street_address_b text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS city_b text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS state_b text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS zip_b text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS latitude_b double precision;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS longitude_b double precision;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS location_id_b integer;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS resolver_b text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS price_rating double precision;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS avg_rating double precision;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS total_no_of_ratings integer;

CREATE TABLE IF NOT EXISTS ri_metadata (
	ri_metadata_id serial PRIMARY KEY,
	result_id integer,
	group_id bigint,
	site_review_id integer,
	brand_code text,
	vendor_code text,
	venue_id integer,
	venue_entity_id bigint
);
ALTER TABLE ri_metadata ADD COLUMN IF NOT EXISTS result_id integer;
ALTER TABLE ri_metadata ADD COLUMN IF NOT EXISTS group_id bigint;
ALTER TABLE ri_metadata ADD COLUMN IF NOT EXISTS site_review_id integer;
ALTER TABLE ri_metadata ADD COLUMN IF NOT EXISTS brand_code text;
ALTER TABLE ri_metadata ADD COLUMN IF NOT EXISTS vendor_code text;
ALTER TABLE ri_metadata ADD COLUMN IF NOT EXISTS venue_id integer;
ALTER TABLE ri_metadata ADD COLUMN IF NOT EXISTS venue_entity_id bigint;
