-- Wrapper registration, virtual wrappers, their fields and input mappings (DBVW).
-- Tables other areas also use are made with IF NOT EXISTS and get their columns one by one.

CREATE TABLE IF NOT EXISTS v_wrappers (v_wrapper_id serial PRIMARY KEY);
ALTER TABLE v_wrappers
	ADD COLUMN IF NOT EXISTS friendly_name text,
	ADD COLUMN IF NOT EXISTS status_code text,
	ADD COLUMN IF NOT EXISTS created_date timestamp,
	ADD COLUMN IF NOT EXISTS site_review_id integer,
	ADD COLUMN IF NOT EXISTS ignore_input_category boolean,
	ADD COLUMN IF NOT EXISTS enable_brand_parsing boolean;

CREATE TABLE IF NOT EXISTS wrapper_metadata (wrapper_metadata_id serial PRIMARY KEY);
ALTER TABLE wrapper_metadata ADD COLUMN IF NOT EXISTS wrapper_code text;

CREATE TABLE IF NOT EXISTS jars (jar_id serial PRIMARY KEY);
ALTER TABLE jars
	ADD COLUMN IF NOT EXISTS site_review_id integer,
	ADD COLUMN IF NOT EXISTS jar_file_name text,
	ADD COLUMN IF NOT EXISTS status_code text;

CREATE TABLE IF NOT EXISTS jar_wrappers (jar_id integer NOT NULL, wrapper_id integer NOT NULL);

CREATE TABLE IF NOT EXISTS wrapper_status (status_code text);
ALTER TABLE wrapper_status
	ADD COLUMN IF NOT EXISTS status_desc text,
	ADD COLUMN IF NOT EXISTS status_owner text;

CREATE TABLE IF NOT EXISTS dtypes (dtype_id serial PRIMARY KEY);
ALTER TABLE dtypes
	ADD COLUMN IF NOT EXISTS wrapper_class_name text,
	ADD COLUMN IF NOT EXISTS date_created timestamp;

CREATE TABLE IF NOT EXISTS basic_types (basic_type_id serial PRIMARY KEY);
ALTER TABLE basic_types ADD COLUMN IF NOT EXISTS basic_type_code text;

CREATE TABLE IF NOT EXISTS tags (tag_id serial PRIMARY KEY);
ALTER TABLE tags
	ADD COLUMN IF NOT EXISTS tag_code text,
	ADD COLUMN IF NOT EXISTS tag_schema text,
	ADD COLUMN IF NOT EXISTS tag_parser text;

CREATE TABLE IF NOT EXISTS wrapper_fields (field_id serial PRIMARY KEY);
ALTER TABLE wrapper_fields
	ADD COLUMN IF NOT EXISTS field_name text,
	ADD COLUMN IF NOT EXISTS field_friendly_name text,
	ADD COLUMN IF NOT EXISTS field_type integer,
	ADD COLUMN IF NOT EXISTS has_default boolean,
	ADD COLUMN IF NOT EXISTS facet text,
	ADD COLUMN IF NOT EXISTS syntax text,
	ADD COLUMN IF NOT EXISTS tag_id integer;

CREATE TABLE IF NOT EXISTS dtype_wrapper_fields (dtype_id integer NOT NULL, field_id integer NOT NULL);

CREATE TABLE IF NOT EXISTS wrapper_field_inputs (wrapper_field_input_id serial PRIMARY KEY);
ALTER TABLE wrapper_field_inputs
	ADD COLUMN IF NOT EXISTS wrapper_field_id integer,
	ADD COLUMN IF NOT EXISTS input_friendly_name text,
	ADD COLUMN IF NOT EXISTS input_value text,
	ADD COLUMN IF NOT EXISTS change_status_code text;

CREATE TABLE IF NOT EXISTS wrapper_field_input_mapping (wrapper_field_input_mapping_id serial PRIMARY KEY);
ALTER TABLE wrapper_field_input_mapping
	ADD COLUMN IF NOT EXISTS wrapper_field_input_id integer,
	ADD COLUMN IF NOT EXISTS node_id integer,
	ADD COLUMN IF NOT EXISTS location_id integer;

CREATE TABLE IF NOT EXISTS v_wrapper_fields (v_wrapper_field_id serial PRIMARY KEY);
ALTER TABLE v_wrapper_fields
	ADD COLUMN IF NOT EXISTS v_wrapper_id integer,
	ADD COLUMN IF NOT EXISTS wrapper_field_id integer,
	ADD COLUMN IF NOT EXISTS use_map boolean;

CREATE TABLE IF NOT EXISTS v_wrapper_field_values (v_wrapper_field_input_id serial PRIMARY KEY);
ALTER TABLE v_wrapper_field_values
	ADD COLUMN IF NOT EXISTS v_wrapper_field_id integer,
	ADD COLUMN IF NOT EXISTS friendly_name text,
	ADD COLUMN IF NOT EXISTS input_value text,
	ADD COLUMN IF NOT EXISTS wrapper_field_input_id integer;

CREATE TABLE IF NOT EXISTS v_wrapper_static_classification (v_wrapper_id integer NOT NULL);
ALTER TABLE v_wrapper_static_classification
	ADD COLUMN IF NOT EXISTS domain_id integer,
	ADD COLUMN IF NOT EXISTS location_id integer;

CREATE TABLE IF NOT EXISTS nodes (node_id serial PRIMARY KEY);
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS node_value text;

CREATE TABLE IF NOT EXISTS dictionary (dictionary_id serial PRIMARY KEY);
ALTER TABLE dictionary ADD COLUMN IF NOT EXISTS word text;

CREATE TABLE IF NOT EXISTS stat_word_domain (stat_word_domain_id serial PRIMARY KEY);
ALTER TABLE stat_word_domain
	ADD COLUMN IF NOT EXISTS dictionary_id integer,
	ADD COLUMN IF NOT EXISTS node_id integer,
	ADD COLUMN IF NOT EXISTS count integer;
