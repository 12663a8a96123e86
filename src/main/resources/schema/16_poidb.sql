-- POI database tables outside the per-region, per-feed and product schemas.

CREATE TABLE IF NOT EXISTS nav2_autonavi_brand_alias (
	fenvovel_chain_id integer,
	vendor varchar(20),
	vendor_chain_id varchar(100),
	chain_name varchar(255),
	lang varchar(10),
	trans_name varchar(255),
	trans_lang varchar(3),
	preferred boolean
);

-- The geocoder's store (DBGeocodingPoi): POIs to geocode and what the geocoder answered.
CREATE SCHEMA IF NOT EXISTS pipeline_geocoder;
CREATE TABLE pipeline_geocoder.results (
	place_id integer PRIMARY KEY,
	street_address varchar,
	city varchar,
	state varchar,
	country varchar,
	md5 varchar(32),
	dis_lat double precision,
	dis_lon double precision,
	location_type varchar,
	nav_lat double precision,
	nav_lon double precision,
	try boolean DEFAULT false,
	display_updated timestamp,
	navigation_updated timestamp
);
CREATE TABLE pipeline_geocoder.results_dmti (
	place_id integer PRIMARY KEY,
	street_address varchar,
	city varchar,
	state varchar,
	country varchar,
	orig_lat double precision,
	orig_lon double precision,
	dis_lat double precision,
	dis_lon double precision,
	location_type varchar,
	nav_lat double precision,
	nav_lon double precision,
	try boolean DEFAULT false,
	display_updated timestamp
);
CREATE TABLE pipeline_geocoder.failedresponses (
	poi varchar,
	response text
);

-- create_snapshot(schema): copies the geocoded coordinates of the places of a product schema into
-- pipeline_geocoder.snapshot_<schema>, with the distance in metres of each from the place's own
-- display and navigation coordinates in <schema>.place_main.
CREATE FUNCTION pipeline_geocoder.create_snapshot(schema_name text) RETURNS void AS $$
BEGIN
	EXECUTE format('DROP TABLE IF EXISTS pipeline_geocoder.%I', 'snapshot_' || schema_name);
	EXECUTE format('CREATE TABLE pipeline_geocoder.%I AS SELECT r.place_id, r.dis_lat, r.dis_lon, r.location_type, r.nav_lat, r.nav_lon, '
		|| 'pipeline_geocoder.distance_m(r.dis_lat, r.dis_lon, m.dis_lat, m.dis_lon) AS dis_distance, '
		|| 'pipeline_geocoder.distance_m(r.nav_lat, r.nav_lon, m.nav_lat, m.nav_lon) AS nav_distance '
		|| 'FROM pipeline_geocoder.results r JOIN %I.place_main m ON m.id = r.place_id', 'snapshot_' || schema_name, schema_name);
END
$$ LANGUAGE plpgsql;

CREATE FUNCTION pipeline_geocoder.distance_m(lat1 double precision, lon1 double precision, lat2 double precision, lon2 double precision)
RETURNS double precision AS $$
	SELECT 2 * 6371000 * asin(least(1, sqrt(power(sin(radians(lat2 - lat1) / 2), 2)
		+ cos(radians(lat1)) * cos(radians(lat2)) * power(sin(radians(lon2 - lon1) / 2), 2))))
$$ LANGUAGE sql IMMUTABLE;
