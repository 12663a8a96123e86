-- Merging settings and rim stores.

CREATE TABLE merging_abbreviation_expansion (
	id serial PRIMARY KEY,
	abbreviated_term text NOT NULL,
	expanded_term text NOT NULL,
	context varchar(16) NOT NULL DEFAULT 'ALL',
	is_enabled boolean NOT NULL DEFAULT true
);

CREATE TABLE merging_acceptance_criteria_override (
	id serial PRIMARY KEY,
	title_dimension_threshold double precision,
	address_dimension_threshold double precision,
	category_dimension_threshold double precision,
	datetime_dimension_threshold double precision,
	timesensitive_dimension_threshold double precision,
	latlon_dimension_threshold double precision,
	lucene_dimension_threshold double precision,
	phonenumber_dimension_threshold double precision,
	brandcode_dimension_threshold double precision,
	vendorpoiid_dimension_threshold double precision,
	containment_dimension_threshold double precision,
	should_merge boolean,
	execution_order integer,
	is_enabled boolean NOT NULL DEFAULT true
);

CREATE TABLE merging_dimension_parameter (
	id serial PRIMARY KEY,
	name text NOT NULL,
	description text,
	acceptance_threshold double precision,
	weight double precision,
	execution_order integer,
	is_enabled boolean NOT NULL DEFAULT true
);

CREATE TABLE merging_lucene_high_frequency_term_cache (
	term text NOT NULL,
	frequency integer NOT NULL
);

CREATE TABLE IF NOT EXISTS tnav_brand (
	brand_id serial PRIMARY KEY,
	brand_code text
);
ALTER TABLE tnav_brand ADD COLUMN IF NOT EXISTS brand_code text;

CREATE TABLE IF NOT EXISTS tnav_brand_tag (
	brand_tag_id serial PRIMARY KEY,
	brand_id integer,
	regex text
);
ALTER TABLE tnav_brand_tag ADD COLUMN IF NOT EXISTS regex text;

CREATE TABLE merging_special_brand (
	id serial PRIMARY KEY,
	brand_code text NOT NULL,
	merging_special_brand_type_id integer NOT NULL,
	is_enabled boolean NOT NULL DEFAULT true
);

CREATE TABLE merging_special_category (
	id serial PRIMARY KEY,
	category_id integer NOT NULL,
	merging_special_category_type_id integer NOT NULL,
	is_enabled boolean NOT NULL DEFAULT true
);

CREATE TABLE merging_special_word (
	id serial PRIMARY KEY,
	word text NOT NULL,
	merging_special_word_type_id integer NOT NULL,
	is_enabled boolean NOT NULL DEFAULT true
);

CREATE TABLE merge_strategy (
	site_review_id integer,
	is_default boolean NOT NULL DEFAULT false,
	strategy_class text NOT NULL
);

CREATE TABLE rim_rating (
	rim_rating_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	min_price double precision,
	max_price double precision,
	price_rating double precision,
	avg_rating double precision,
	total_no_of_ratings integer
);

CREATE TABLE rim_venue (
	rim_venue_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	venue_entity_id bigint
);
