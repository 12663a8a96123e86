-- Results (crawled and user-generated), plan and step bookkeeping, reports, affiliates and the
-- cached date ranges, as far as DBResult uses them.

-- DBResult.init reads "SELECT * FROM result" by position (1 id, 3 status, 6 site review,
-- 8 random, 13 creation date): the columns stay in this order.
ALTER TABLE result
	ADD COLUMN IF NOT EXISTS hash bigint,
	ADD COLUMN IF NOT EXISTS status text,
	ADD COLUMN IF NOT EXISTS version integer,
	ADD COLUMN IF NOT EXISTS json_hash_key bigint,
	ADD COLUMN IF NOT EXISTS site_review_id integer,
	ADD COLUMN IF NOT EXISTS last_plan_id integer,
	ADD COLUMN IF NOT EXISTS random double precision,
	ADD COLUMN IF NOT EXISTS found_time timestamp,
	ADD COLUMN IF NOT EXISTS partner_id integer,
	ADD COLUMN IF NOT EXISTS feed_count integer,
	ADD COLUMN IF NOT EXISTS last_refacet timestamp,
	ADD COLUMN IF NOT EXISTS date_created timestamp DEFAULT now();

CREATE TABLE IF NOT EXISTS plan_step_result (plan_step_id integer NOT NULL, result_id integer NOT NULL);
ALTER TABLE plan_step_result ADD COLUMN IF NOT EXISTS status text;

CREATE TABLE IF NOT EXISTS wrapper_result (wrapper_id integer, result_id integer);
ALTER TABLE wrapper_result
	ADD COLUMN IF NOT EXISTS wrapper_id integer,
	ADD COLUMN IF NOT EXISTS result_id integer;

CREATE TABLE IF NOT EXISTS result_props_json (result_props_json_id serial PRIMARY KEY);
ALTER TABLE result_props_json
	ADD COLUMN IF NOT EXISTS result_id integer,
	ADD COLUMN IF NOT EXISTS props jsonb;

-- The output fields of a wrapper, read for the tag ids of a result's props.
CREATE TABLE IF NOT EXISTS wrappers (wrapper_id serial PRIMARY KEY);
ALTER TABLE wrappers ADD COLUMN IF NOT EXISTS output_dtype integer;

CREATE TABLE IF NOT EXISTS dtype_wrapper_fields (dtype_id integer, field_id integer);
ALTER TABLE dtype_wrapper_fields
	ADD COLUMN IF NOT EXISTS dtype_id integer,
	ADD COLUMN IF NOT EXISTS field_id integer;

CREATE TABLE IF NOT EXISTS wrapper_fields (field_id serial PRIMARY KEY);
ALTER TABLE wrapper_fields
	ADD COLUMN IF NOT EXISTS field_name text,
	ADD COLUMN IF NOT EXISTS field_friendly_name text,
	ADD COLUMN IF NOT EXISTS field_type integer,
	ADD COLUMN IF NOT EXISTS has_default boolean,
	ADD COLUMN IF NOT EXISTS facet text,
	ADD COLUMN IF NOT EXISTS syntax text,
	ADD COLUMN IF NOT EXISTS tag_id integer;

CREATE TABLE IF NOT EXISTS basic_types (basic_type_id serial PRIMARY KEY);
ALTER TABLE basic_types ADD COLUMN IF NOT EXISTS basic_type_code text;

CREATE TABLE IF NOT EXISTS tags (tag_id serial PRIMARY KEY);
ALTER TABLE tags
	ADD COLUMN IF NOT EXISTS tag_code text,
	ADD COLUMN IF NOT EXISTS tag_schema text,
	ADD COLUMN IF NOT EXISTS tag_parser text;

CREATE TABLE IF NOT EXISTS faceting_exceptions (result_id integer);
ALTER TABLE faceting_exceptions
	ADD COLUMN IF NOT EXISTS vwrapper_id integer,
	ADD COLUMN IF NOT EXISTS result_id integer,
	ADD COLUMN IF NOT EXISTS exception text,
	ADD COLUMN IF NOT EXISTS stack_trace text,
	ADD COLUMN IF NOT EXISTS parser_name text,
	ADD COLUMN IF NOT EXISTS time timestamp;

CREATE TABLE IF NOT EXISTS dtime_problems (result_id integer);
ALTER TABLE dtime_problems ADD COLUMN IF NOT EXISTS result_id integer;

CREATE TABLE IF NOT EXISTS location_problem (result_id integer);
ALTER TABLE location_problem ADD COLUMN IF NOT EXISTS result_id integer;

-- Plans, their steps and the steps' invocations.
CREATE TABLE IF NOT EXISTS plan (plan_id serial PRIMARY KEY);
ALTER TABLE plan
	ADD COLUMN IF NOT EXISTS start_time timestamp,
	ADD COLUMN IF NOT EXISTS end_time timestamp,
	ADD COLUMN IF NOT EXISTS status text,
	ADD COLUMN IF NOT EXISTS exception boolean;

CREATE TABLE IF NOT EXISTS winvsig (winvsig_id serial PRIMARY KEY);

CREATE TABLE IF NOT EXISTS plan_step (plan_step_id serial PRIMARY KEY);
ALTER TABLE plan_step
	ADD COLUMN IF NOT EXISTS plan_id integer,
	ADD COLUMN IF NOT EXISTS winvsig_id integer,
	ADD COLUMN IF NOT EXISTS wrapper_id integer,
	ADD COLUMN IF NOT EXISTS busy boolean,
	ADD COLUMN IF NOT EXISTS status text,
	ADD COLUMN IF NOT EXISTS start_time timestamp,
	ADD COLUMN IF NOT EXISTS end_time timestamp,
	ADD COLUMN IF NOT EXISTS harvested_time timestamp,
	ADD COLUMN IF NOT EXISTS success_winv_id integer,
	ADD COLUMN IF NOT EXISTS is_logical boolean,
	ADD COLUMN IF NOT EXISTS num_of_failures integer,
	ADD COLUMN IF NOT EXISTS last_time_failed timestamp;

CREATE TABLE IF NOT EXISTS plan_step_inv (plan_step_inv_id serial PRIMARY KEY);
ALTER TABLE plan_step_inv
	ADD COLUMN IF NOT EXISTS plan_step_id integer,
	ADD COLUMN IF NOT EXISTS status text,
	ADD COLUMN IF NOT EXISTS start_time timestamp,
	ADD COLUMN IF NOT EXISTS end_time timestamp,
	ADD COLUMN IF NOT EXISTS had_exception boolean,
	ADD COLUMN IF NOT EXISTS exception_text text,
	ADD COLUMN IF NOT EXISTS num_http_requests integer;

-- User-generated results.
CREATE TABLE ug_result_customer (
	result_id integer,
	customer_id text
);

CREATE TABLE ug_result_category (
	result_id integer,
	category_id integer
);

-- Abuse reports on entities and results.
CREATE TABLE IF NOT EXISTS result_report_reason (result_report_reason_id serial PRIMARY KEY);
ALTER TABLE result_report_reason ADD COLUMN IF NOT EXISTS reason text;

CREATE TABLE result_report (
	result_report_id serial PRIMARY KEY,
	entity_id bigint,
	result_id integer,
	reason_code integer,
	reporter integer,
	cms_user integer,
	comment text
);

-- Partner sites, looked up by the site review id of a result.
CREATE TABLE IF NOT EXISTS affiliate (affiliate_id integer PRIMARY KEY);
ALTER TABLE affiliate
	ADD COLUMN IF NOT EXISTS affiliate_name text,
	ADD COLUMN IF NOT EXISTS action_name text;

-- The category tree, for the category depth.
CREATE TABLE IF NOT EXISTS nodes (node_id serial PRIMARY KEY);

CREATE TABLE IF NOT EXISTS node_rel (parent integer, child integer);
ALTER TABLE node_rel
	ADD COLUMN IF NOT EXISTS parent integer,
	ADD COLUMN IF NOT EXISTS child integer;

-- Cached date ranges of results (rp_) and of live results (ri_).
CREATE TABLE IF NOT EXISTS rp_datetime (result_id integer);
ALTER TABLE rp_datetime
	ADD COLUMN IF NOT EXISTS result_id integer,
	ADD COLUMN IF NOT EXISTS start_time timestamp,
	ADD COLUMN IF NOT EXISTS end_time timestamp;

CREATE TABLE IF NOT EXISTS ri_datetime (result_id integer);
ALTER TABLE ri_datetime
	ADD COLUMN IF NOT EXISTS result_id integer,
	ADD COLUMN IF NOT EXISTS start_time timestamp,
	ADD COLUMN IF NOT EXISTS end_time timestamp;
