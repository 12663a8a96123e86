-- Recommendations, artist names, persona keywords, the dashboard's problem tables, the flattened
-- ri_entity rows, site review flags and the sitemap.

CREATE TABLE recom_entities (
	source_entity_id bigint,
	source_entity_vector text,
	target_score double precision,
	target_entity_id bigint,
	target_entity_vector text
);

-- One row per artist and genre, so the id repeats.
CREATE TABLE IF NOT EXISTS freebase_music_artist (freebase_music_artist_id integer);
ALTER TABLE freebase_music_artist ADD COLUMN IF NOT EXISTS name text;

CREATE TABLE funfeed_persona_keywords (
	customer_id integer,
	keywords text
);

-- The hourly exception series of DBReporter; parse_time is set when DBResult records the problem.
CREATE TABLE IF NOT EXISTS location_problem (result_id integer);
ALTER TABLE location_problem ADD COLUMN IF NOT EXISTS time timestamp;
CREATE TABLE IF NOT EXISTS dtime_problems (result_id integer);
ALTER TABLE dtime_problems ADD COLUMN IF NOT EXISTS parse_time timestamp DEFAULT now();

-- List fields are flattened into text joined by ~#~.
CREATE TABLE ri_entity (
	ri_entity_id serial PRIMARY KEY,
	entity_id bigint,
	title text,
	location_id integer,
	street_address text,
	longitude double precision,
	latitude double precision,
	city text,
	zip text,
	state text,
	geocoder text,
	location_id_b integer,
	street_address_b text,
	longitude_b double precision,
	latitude_b double precision,
	city_b text,
	zip_b text,
	state_b text,
	geocoder_b text,
	avg_rating double precision,
	total_no_of_ratings integer,
	price_rating double precision,
	lo_price double precision,
	hi_price double precision,
	phone text,
	is_crawlable boolean,
	time_sensitive boolean,
	venue_entity_id bigint,
	venue_name text,
	image1s text,
	call_to_action_urls text,
	category_ids text,
	timezone_str text,
	time_ranges text,
	descriptions text,
	status text
);

-- The first ri_entity row of each entity, by its row id.
CREATE VIEW ri_entity_distinct AS
	SELECT DISTINCT ON (entity_id) ri_entity_id AS id, entity_id FROM ri_entity ORDER BY entity_id, ri_entity_id;

CREATE TABLE IF NOT EXISTS site_review (site_review_id serial PRIMARY KEY);
ALTER TABLE site_review
	ADD COLUMN IF NOT EXISTS trim_desc boolean,
	ADD COLUMN IF NOT EXISTS is_feed boolean,
	ADD COLUMN IF NOT EXISTS delta_n integer;

-- update_date: when the row was last written (the weekend sitemap takes the last month's rows).
CREATE TABLE IF NOT EXISTS ri_metadata (ri_metadata_id serial PRIMARY KEY);
ALTER TABLE ri_metadata ADD COLUMN IF NOT EXISTS update_date timestamp DEFAULT now();

-- site: the host a row is served for, or 'all'.
CREATE TABLE sitemap_url (
	sitemap_url_id serial PRIMARY KEY,
	loc text,
	type text,
	priority real,
	change_freq text,
	entity_id bigint,
	site text DEFAULT 'all'
);
