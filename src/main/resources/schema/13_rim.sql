-- Rim stores of a result (DBRim*), keyed by result_id.

CREATE TABLE rim (
	rim_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	vendor_code text,
	vendor_poi_id text,
	time_sensitive boolean,
	title text,
	brand_code text,
	website text,
	phone text,
	email text,
	fax text,
	hours text,
	site_review_id integer,
	geocoding_status integer
);

CREATE TABLE rim_artist (
	rim_artist_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	artist_ids text,
	artist_names text,
	artist_name text
);

CREATE TABLE rim_category (
	rim_category_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	category_id integer NOT NULL
);

CREATE TABLE rim_date (
	rim_date_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	start_date date,
	end_date date
);

CREATE TABLE rim_time (
	rim_time_id serial PRIMARY KEY,
	rim_date_id integer NOT NULL,
	start_time time,
	end_time time,
	timezone_str text
);

CREATE TABLE rim_description (
	rim_description_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	desc_len integer,
	description text
);

CREATE TABLE rim_location (
	rim_location_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	geo_resolver text,
	location_id integer,
	latitude double precision,
	longitude double precision,
	street_address text,
	street_address2 text,
	city text,
	state text,
	zip text,
	county text,
	country text,
	location_confidence text,
	building_name text,
	door_number text,
	street_direction text,
	street_name text,
	street_body text,
	street_type text,
	sub_locality text,
	sub_street text,
	suite text,
	locale text,
	locality text,
	geocode_timezone text,
	geocode_status text,
	geocode_substatus text,
	geocode_rating double precision
);

CREATE TABLE rim_review (
	rim_review_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	review text
);

CREATE TABLE rim_url (
	rim_url_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	url_type_id integer,
	url_label text,
	url text
);

-- DBDomain.selectAllParentChildDomains (DomainUtil.hasTimeSensitiveCategory) selects it.
ALTER TABLE node_rel ADD COLUMN IF NOT EXISTS display_order integer;
