-- Brands, logos, vanity URLs, wrappers and their virtual wrappers.
-- Tables other areas also use are made with IF NOT EXISTS and get their columns one by one.

CREATE TABLE IF NOT EXISTS tnav_brand (brand_id serial PRIMARY KEY);
ALTER TABLE tnav_brand
	ADD COLUMN IF NOT EXISTS brand_code text,
	ADD COLUMN IF NOT EXISTS old_brand_code text,
	ADD COLUMN IF NOT EXISTS normalized_name text,
	ADD COLUMN IF NOT EXISTS source_aliases text,
	ADD COLUMN IF NOT EXISTS search_aliases text,
	ADD COLUMN IF NOT EXISTS logo_id integer,
	ADD COLUMN IF NOT EXISTS region text,
	ADD COLUMN IF NOT EXISTS is_active boolean,
	ADD COLUMN IF NOT EXISTS is_dead boolean;

CREATE TABLE IF NOT EXISTS tnav_brand_tag (brand_tag_id serial PRIMARY KEY);
ALTER TABLE tnav_brand_tag
	ADD COLUMN IF NOT EXISTS brand_id integer,
	ADD COLUMN IF NOT EXISTS regex text,
	ADD COLUMN IF NOT EXISTS rule_order integer,
	ADD COLUMN IF NOT EXISTS active boolean;

CREATE TABLE tnav_logo (
	id text,
	media_server_key text
);

CREATE TABLE vanity_url (
	vanity_url_id serial PRIMARY KEY,
	url text,
	client_id text,
	vanity_type text,
	destination text
);

CREATE TABLE v_wrapper_baseline_stats (
	v_wrapper_baseline_stats_id serial PRIMARY KEY,
	v_wrapper_id integer,
	plan_stat_type integer,
	threshold_min double precision,
	threshold_max double precision,
	threshold_pct double precision,
	baseline_value double precision
);

CREATE TABLE IF NOT EXISTS wrappers (wrapper_id serial PRIMARY KEY);
ALTER TABLE wrappers
	ADD COLUMN IF NOT EXISTS wrapper_code text,
	ADD COLUMN IF NOT EXISTS url text,
	ADD COLUMN IF NOT EXISTS host text,
	ADD COLUMN IF NOT EXISTS db_loaded_flag text,
	ADD COLUMN IF NOT EXISTS description text,
	ADD COLUMN IF NOT EXISTS date_created timestamp,
	ADD COLUMN IF NOT EXISTS input_dtype integer,
	ADD COLUMN IF NOT EXISTS output_dtype integer,
	ADD COLUMN IF NOT EXISTS common_dtype integer,
	ADD COLUMN IF NOT EXISTS wrapper_metadata_id integer;

CREATE TABLE IF NOT EXISTS v_wrappers (v_wrapper_id serial PRIMARY KEY);
ALTER TABLE v_wrappers ADD COLUMN IF NOT EXISTS wrapper_id integer;
