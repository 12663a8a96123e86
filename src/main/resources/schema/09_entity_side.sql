-- Entity side tables (logo, preferred lookup, props, results, reviews), the re-facet queue
-- and gas prices.

CREATE TABLE IF NOT EXISTS entity_logo (
	entity_id bigint PRIMARY KEY,
	logo_id varchar(255)
);

CREATE TABLE IF NOT EXISTS entity_preferred_lookup (
	entity_id bigint,
	is_preferred boolean
);

CREATE TABLE IF NOT EXISTS entity_props (
	entity_id bigint NOT NULL,
	friendly_name varchar(255),
	value text
);

CREATE TABLE IF NOT EXISTS entity_result (
	entity_id bigint,
	result_id integer
);
ALTER TABLE entity_result ADD COLUMN IF NOT EXISTS entity_id bigint;
ALTER TABLE entity_result ADD COLUMN IF NOT EXISTS result_id integer;

CREATE TABLE IF NOT EXISTS entity_review (
	entity_review_id serial PRIMARY KEY,
	entity_id bigint NOT NULL,
	site_review_id integer,
	review text
);

CREATE TABLE IF NOT EXISTS refacet_result (
	refacet_result_id serial PRIMARY KEY,
	result_id integer,
	reset_cube boolean
);
ALTER TABLE refacet_result ADD COLUMN IF NOT EXISTS refacet_result_id serial;
ALTER TABLE refacet_result ADD COLUMN IF NOT EXISTS result_id integer;
ALTER TABLE refacet_result ADD COLUMN IF NOT EXISTS reset_cube boolean;

CREATE TABLE IF NOT EXISTS tn_gas_price (
	station_id varchar(64) NOT NULL,
	gas_type_id integer NOT NULL,
	price numeric,
	last_update_time timestamp,
	create_time timestamp,
	PRIMARY KEY (station_id, gas_type_id)
);
