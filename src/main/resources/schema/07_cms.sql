-- CMS (DBCms): site reviews and their pages, jars, VTable mappings, reports, jobs, users and
-- the lookup lists of the CMS forms.
-- Tables other areas also use are made with IF NOT EXISTS and get their columns one by one.

CREATE TABLE fodder_batch (
	fodder_batch_id serial PRIMARY KEY,
	added_date timestamp
);

CREATE TABLE IF NOT EXISTS sites (site_id serial PRIMARY KEY);
ALTER TABLE sites
	ADD COLUMN IF NOT EXISTS domain_name text,
	ADD COLUMN IF NOT EXISTS num_pages integer,
	ADD COLUMN IF NOT EXISTS title text,
	ADD COLUMN IF NOT EXISTS summary text,
	ADD COLUMN IF NOT EXISTS added_date timestamp,
	ADD COLUMN IF NOT EXISTS added_user integer,
	ADD COLUMN IF NOT EXISTS added_process text;

CREATE TABLE IF NOT EXISTS site_review (site_review_id serial PRIMARY KEY);
ALTER TABLE site_review
	ADD COLUMN IF NOT EXISTS fodder_batch_id integer,
	ADD COLUMN IF NOT EXISTS site_id integer,
	ADD COLUMN IF NOT EXISTS status_code text,
	ADD COLUMN IF NOT EXISTS review_url text,
	ADD COLUMN IF NOT EXISTS summary text,
	ADD COLUMN IF NOT EXISTS title text,
	ADD COLUMN IF NOT EXISTS search_term_hits integer,
	ADD COLUMN IF NOT EXISTS primary_domain integer,
	ADD COLUMN IF NOT EXISTS last_update_by integer,
	ADD COLUMN IF NOT EXISTS last_update timestamp,
	ADD COLUMN IF NOT EXISTS locked_by integer,
	ADD COLUMN IF NOT EXISTS locked_date timestamp,
	ADD COLUMN IF NOT EXISTS rating integer,
	ADD COLUMN IF NOT EXISTS frame_load boolean,
	ADD COLUMN IF NOT EXISTS fits_primary_domain boolean,
	ADD COLUMN IF NOT EXISTS interesting_content boolean,
	ADD COLUMN IF NOT EXISTS us_content boolean,
	ADD COLUMN IF NOT EXISTS business_coverage text,
	ADD COLUMN IF NOT EXISTS regionality text,
	ADD COLUMN IF NOT EXISTS fr_notes text;

CREATE TABLE search_phrase (
	search_phrase_id serial PRIMARY KEY,
	search_phrase text
);

CREATE TABLE site_review_search_phrase (
	site_review_id integer,
	search_phrase_id integer
);

CREATE TABLE audit_cms (
	audit_date timestamp,
	user_id integer,
	process_code text,
	site_review_id integer
);

CREATE TABLE pages (
	url text,
	note text,
	site_review_id integer,
	title text,
	page_structure_rating integer,
	page_pr_rating integer,
	added_id integer,
	status text,
	added_date timestamp,
	added_process text
);

CREATE TABLE site_review_domains (
	site_review_id integer,
	node_id integer
);

CREATE TABLE site_review_states (
	site_review_id integer,
	state_code text
);

CREATE TABLE fodder_status (
	status_code text PRIMARY KEY,
	status_desc text
);

-- The ontology: nodes of a type, parent-to-child links, and tags.
CREATE TABLE IF NOT EXISTS node_types (node_type_id serial PRIMARY KEY);
ALTER TABLE node_types ADD COLUMN IF NOT EXISTS node_type_code text;

CREATE TABLE IF NOT EXISTS nodes (node_id serial PRIMARY KEY);
ALTER TABLE nodes
	ADD COLUMN IF NOT EXISTS node_value text,
	ADD COLUMN IF NOT EXISTS node_type_id integer,
	ADD COLUMN IF NOT EXISTS visible boolean,
	ADD COLUMN IF NOT EXISTS time_sensitive boolean;

CREATE TABLE IF NOT EXISTS node_rel (parent integer NOT NULL, child integer NOT NULL);

CREATE TABLE IF NOT EXISTS tags (tag_id serial PRIMARY KEY);
ALTER TABLE tags
	ADD COLUMN IF NOT EXISTS tag_code text,
	ADD COLUMN IF NOT EXISTS tag_schema text;

CREATE TABLE IF NOT EXISTS states (state_code text PRIMARY KEY);
ALTER TABLE states ADD COLUMN IF NOT EXISTS state_name text;

-- Jars and the wrappers in them.
CREATE TABLE IF NOT EXISTS jars (jar_id serial PRIMARY KEY);
ALTER TABLE jars
	ADD COLUMN IF NOT EXISTS site_review_id integer,
	ADD COLUMN IF NOT EXISTS jar_file_name text,
	ADD COLUMN IF NOT EXISTS status_code text;

CREATE TABLE IF NOT EXISTS jar_wrappers (jar_id integer, wrapper_id integer);

CREATE TABLE IF NOT EXISTS wrapper_status (status_code text PRIMARY KEY);
ALTER TABLE wrapper_status ADD COLUMN IF NOT EXISTS status_desc text;

CREATE TABLE IF NOT EXISTS wrappers (wrapper_id serial PRIMARY KEY);
ALTER TABLE wrappers
	ADD COLUMN IF NOT EXISTS wrapper_code text,
	ADD COLUMN IF NOT EXISTS url text,
	ADD COLUMN IF NOT EXISTS host text,
	ADD COLUMN IF NOT EXISTS input_dtype integer;

CREATE TABLE IF NOT EXISTS v_wrappers (v_wrapper_id serial PRIMARY KEY);
ALTER TABLE v_wrappers
	ADD COLUMN IF NOT EXISTS wrapper_id integer,
	ADD COLUMN IF NOT EXISTS friendly_name text,
	ADD COLUMN IF NOT EXISTS created_date timestamp,
	ADD COLUMN IF NOT EXISTS status_code text;

-- Wrapper fields and the VTable: input values mapped to nodes or locations, output values to nodes.
CREATE TABLE IF NOT EXISTS dtypes (dtype_id serial PRIMARY KEY);

CREATE TABLE IF NOT EXISTS dtype_wrapper_fields (dtype_id integer, field_id integer);

CREATE TABLE IF NOT EXISTS wrapper_fields (field_id serial PRIMARY KEY);
ALTER TABLE wrapper_fields ADD COLUMN IF NOT EXISTS facet text;

CREATE TABLE IF NOT EXISTS wrapper_field_inputs (wrapper_field_input_id serial PRIMARY KEY);
ALTER TABLE wrapper_field_inputs
	ADD COLUMN IF NOT EXISTS wrapper_field_id integer,
	ADD COLUMN IF NOT EXISTS input_friendly_name text;

CREATE TABLE IF NOT EXISTS wrapper_field_input_mapping (wrapper_field_input_mapping_id serial PRIMARY KEY);
ALTER TABLE wrapper_field_input_mapping
	ADD COLUMN IF NOT EXISTS wrapper_field_input_id integer,
	ADD COLUMN IF NOT EXISTS node_id integer,
	ADD COLUMN IF NOT EXISTS location_id integer;

CREATE TABLE wrapper_field_output_mapping (
	wrapper_field_output_mapping_id serial PRIMARY KEY,
	wrapper_fields_id integer,
	value text,
	node_id integer
);

-- Stored SQL reports; a run keeps its serialized CachedRowSet.
CREATE TABLE report (
	report_id serial PRIMARY KEY,
	name text,
	qry text,
	created_by integer,
	status text
);

CREATE TABLE report_run (
	report_run_id serial PRIMARY KEY,
	raw_crs bytea,
	report_id integer,
	run_by integer,
	run_date timestamp DEFAULT now()
);

CREATE TABLE jobs (
	job_id serial PRIMARY KEY,
	user_id integer,
	job_name text,
	status text,
	msg text,
	date_created timestamp,
	date_finished timestamp
);

-- CMS logins; password holds the hash from DBCms.encryptString.
CREATE TABLE users (
	user_id serial PRIMARY KEY,
	username text,
	password text,
	changepwd boolean
);

CREATE TABLE roles (
	role_id serial PRIMARY KEY,
	role_code text
);

CREATE TABLE user_roles (
	user_id integer,
	role_id integer
);

CREATE TABLE roles_fodder_status (
	role_id integer,
	status_code text
);

-- User-generated results awaiting moderation.
CREATE TABLE IF NOT EXISTS result (result_id serial PRIMARY KEY);
ALTER TABLE result
	ADD COLUMN IF NOT EXISTS status text,
	ADD COLUMN IF NOT EXISTS date_created timestamp DEFAULT now();

-- name/value rows the moderation adds and reads
CREATE TABLE result_props (
	result_props_id serial PRIMARY KEY,
	result_id integer,
	name text,
	value text
);

CREATE TABLE IF NOT EXISTS result_props_json (result_props_json_id serial PRIMARY KEY);
ALTER TABLE result_props_json
	ADD COLUMN IF NOT EXISTS result_id integer,
	ADD COLUMN IF NOT EXISTS props jsonb;

CREATE TABLE IF NOT EXISTS entity_exception (entity_exception_id serial PRIMARY KEY);
ALTER TABLE entity_exception
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS approved boolean,
	ADD COLUMN IF NOT EXISTS customer_id integer,
	ADD COLUMN IF NOT EXISTS latitude double precision,
	ADD COLUMN IF NOT EXISTS longitude double precision,
	ADD COLUMN IF NOT EXISTS date_created timestamp DEFAULT now();

CREATE TABLE IF NOT EXISTS venue (venue_id serial PRIMARY KEY);
ALTER TABLE venue
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS venue_name text,
	ADD COLUMN IF NOT EXISTS venue_address text,
	ADD COLUMN IF NOT EXISTS venue_city text,
	ADD COLUMN IF NOT EXISTS venue_state text;
