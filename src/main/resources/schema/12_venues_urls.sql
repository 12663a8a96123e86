-- POI brands, wrapper URL checks, user lists, venues and artists.
-- earthdistance gives geo_distance(point, point), points as (longitude, latitude); DBVenue orders by it.
CREATE EXTENSION IF NOT EXISTS cube;
CREATE EXTENSION IF NOT EXISTS earthdistance;

CREATE TABLE tnav_poi_brand (
	code text,
	logo_id text,
	name text
);

-- URL checks: results queued per wrapper, samples of them, the problems the checker found
CREATE TABLE wrapper_result_url_check (
	wrapper_id integer,
	result_id integer
);

CREATE TABLE url_sample (
	url_sample_id serial PRIMARY KEY,
	wrapper_id integer,
	date_created timestamp DEFAULT now(),
	end_time timestamp
);

-- tag_id and url_queue.type are tag ids (image1, call_to_action_url)
CREATE TABLE url_sample_count (
	url_sample_id integer,
	tag_id integer,
	count integer,
	status text
);

CREATE TABLE url_queue (
	url_queue_id serial PRIMARY KEY,
	result_id integer,
	wrapper_id integer,
	url text,
	type integer,
	url_sample_id integer
);

CREATE TABLE url_problems (
	url_problem_id serial PRIMARY KEY,
	result_id integer,
	v_wrapper_id integer,
	url text,
	exception text,
	tag_id integer,
	sample_id integer
);

CREATE TABLE wrapper_url_status (
	wrapper_id integer,
	tag_id integer,
	status text,
	last_url_sample_id integer,
	last_checked timestamp
);

CREATE TABLE user_list (
	user_list_id serial PRIMARY KEY,
	title text,
	description text,
	main_link text,
	status text
);

CREATE TABLE user_list_entity (
	user_list_id integer,
	entity_id bigint
);

CREATE TABLE IF NOT EXISTS venue (venue_id serial PRIMARY KEY);
ALTER TABLE venue
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS venue_name text,
	ADD COLUMN IF NOT EXISTS venue_address text,
	ADD COLUMN IF NOT EXISTS venue_city text,
	ADD COLUMN IF NOT EXISTS venue_state text,
	ADD COLUMN IF NOT EXISTS venue_zip text,
	ADD COLUMN IF NOT EXISTS entity_loc_name text,
	ADD COLUMN IF NOT EXISTS entity_loc_type text,
	ADD COLUMN IF NOT EXISTS venue_latitude double precision,
	ADD COLUMN IF NOT EXISTS venue_longitude double precision,
	ADD COLUMN IF NOT EXISTS autosuggest boolean;

CREATE TABLE IF NOT EXISTS ri_metadata (ri_metadata_id serial PRIMARY KEY);
ALTER TABLE ri_metadata ADD COLUMN IF NOT EXISTS zip text;

-- an artist has one row per genre
CREATE TABLE IF NOT EXISTS freebase_music_artist (freebase_music_artist_id integer);
ALTER TABLE freebase_music_artist
	ADD COLUMN IF NOT EXISTS name text,
	ADD COLUMN IF NOT EXISTS description text,
	ADD COLUMN IF NOT EXISTS freebase_music_genre_id integer;

CREATE TABLE freebase_music_genre (
	freebase_music_genre_id integer,
	node_id integer
);
