-- Facets (result date ranges, categories of a result's plan steps), catalog entry overrides,
-- merge runs and the log4j appender's tables.
-- Tables other areas also make: a key here, the columns used here added if missing.

-- DateTimeFacet through DBResult: rp_datetime, and ri_datetime for live queries.
CREATE TABLE IF NOT EXISTS rp_datetime (result_id integer NOT NULL);
ALTER TABLE rp_datetime ADD COLUMN IF NOT EXISTS start_time timestamp;
ALTER TABLE rp_datetime ADD COLUMN IF NOT EXISTS end_time timestamp;

CREATE TABLE IF NOT EXISTS ri_datetime (result_id integer NOT NULL);
ALTER TABLE ri_datetime ADD COLUMN IF NOT EXISTS start_time timestamp;
ALTER TABLE ri_datetime ADD COLUMN IF NOT EXISTS end_time timestamp;

-- DomainFacet through DBResult.selectDomainsByResult; categories through DBDomain.selectCategoryById.
CREATE TABLE IF NOT EXISTS plan_step (plan_step_id serial PRIMARY KEY);
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS plan_id integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS category_id integer;

CREATE TABLE IF NOT EXISTS plan_step_result (plan_step_id integer NOT NULL, result_id integer NOT NULL);
ALTER TABLE plan_step_result ADD COLUMN IF NOT EXISTS status text;

CREATE TABLE IF NOT EXISTS nodes (node_id serial PRIMARY KEY);
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS node_value text;
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS time_sensitive boolean;
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS node_type_id integer;
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS visible boolean;

-- CatalogEntryOverride.crs2CatalogEntryOverride reads these entity_exception columns. status is
-- parsed as an int for every row (update2Processed sets it to 1), so it starts at 0.
CREATE TABLE IF NOT EXISTS entity_exception (entity_exception_id serial PRIMARY KEY);
ALTER TABLE entity_exception
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS customer_id integer,
	ADD COLUMN IF NOT EXISTS title text,
	ADD COLUMN IF NOT EXISTS phone text,
	ADD COLUMN IF NOT EXISTS website text,
	ADD COLUMN IF NOT EXISTS description text,
	ADD COLUMN IF NOT EXISTS image text,
	ADD COLUMN IF NOT EXISTS call_to_action_url text,
	ADD COLUMN IF NOT EXISTS email text,
	ADD COLUMN IF NOT EXISTS address text,
	ADD COLUMN IF NOT EXISTS zip text,
	ADD COLUMN IF NOT EXISTS city text,
	ADD COLUMN IF NOT EXISTS state text,
	ADD COLUMN IF NOT EXISTS hours text,
	ADD COLUMN IF NOT EXISTS latitude double precision,
	ADD COLUMN IF NOT EXISTS longitude double precision,
	ADD COLUMN IF NOT EXISTS category_id integer,
	ADD COLUMN IF NOT EXISTS start_time timestamp,
	ADD COLUMN IF NOT EXISTS end_time timestamp,
	ADD COLUMN IF NOT EXISTS override boolean,
	ADD COLUMN IF NOT EXISTS ban boolean,
	ADD COLUMN IF NOT EXISTS "add" boolean,
	ADD COLUMN IF NOT EXISTS source_source_url text,
	ADD COLUMN IF NOT EXISTS source_call_to_action_url text,
	ADD COLUMN IF NOT EXISTS rating integer,
	ADD COLUMN IF NOT EXISTS location_id integer,
	ADD COLUMN IF NOT EXISTS review text,
	ADD COLUMN IF NOT EXISTS venue_entity_id bigint,
	ADD COLUMN IF NOT EXISTS menu_url text,
	ADD COLUMN IF NOT EXISTS closed boolean,
	ADD COLUMN IF NOT EXISTS brand_code text,
	ADD COLUMN IF NOT EXISTS country text,
	ADD COLUMN IF NOT EXISTS resolver text,
	ADD COLUMN IF NOT EXISTS door_number text,
	ADD COLUMN IF NOT EXISTS street_name text,
	ADD COLUMN IF NOT EXISTS street_body text,
	ADD COLUMN IF NOT EXISTS street_type text,
	ADD COLUMN IF NOT EXISTS street_direction text,
	ADD COLUMN IF NOT EXISTS entity_status text,
	ADD COLUMN IF NOT EXISTS status integer DEFAULT 0;

-- MergingExecution through DBMergingExecution(Candidate). A candidate's dimension metrics go to
-- columns named by its metric keys: <dimension>_dimension_metric, for the dimensions of
-- merging_acceptance_criteria_override.
CREATE TABLE IF NOT EXISTS merging_execution (id serial PRIMARY KEY);
ALTER TABLE merging_execution
	ADD COLUMN IF NOT EXISTS result_id integer,
	ADD COLUMN IF NOT EXISTS ri_metadata_id integer,
	ADD COLUMN IF NOT EXISTS starting_entity_id bigint,
	ADD COLUMN IF NOT EXISTS process_id integer,
	ADD COLUMN IF NOT EXISTS thread_id bigint,
	ADD COLUMN IF NOT EXISTS machine_name text,
	ADD COLUMN IF NOT EXISTS job_key text,
	ADD COLUMN IF NOT EXISTS selected_entity_id bigint,
	ADD COLUMN IF NOT EXISTS selected_entity_id_old_method bigint,
	ADD COLUMN IF NOT EXISTS best_merging_execution_candidate_id integer,
	ADD COLUMN IF NOT EXISTS candidate_count integer,
	ADD COLUMN IF NOT EXISTS candidate_selection_time_in_ms integer,
	ADD COLUMN IF NOT EXISTS candidate_selection_type_id integer,
	ADD COLUMN IF NOT EXISTS candidate_matching_time_in_ms integer,
	ADD COLUMN IF NOT EXISTS updated timestamp;

CREATE TABLE IF NOT EXISTS merging_execution_candidate (id serial PRIMARY KEY);
ALTER TABLE merging_execution_candidate
	ADD COLUMN IF NOT EXISTS merging_execution_id integer,
	ADD COLUMN IF NOT EXISTS candidate_result_id integer,
	ADD COLUMN IF NOT EXISTS candidate_ri_metadata_id integer,
	ADD COLUMN IF NOT EXISTS is_match boolean,
	ADD COLUMN IF NOT EXISTS merging_acceptance_criteria_override_id integer,
	ADD COLUMN IF NOT EXISTS total_normalized_weighted_score double precision,
	ADD COLUMN IF NOT EXISTS title_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS address_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS category_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS datetime_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS timesensitive_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS latlon_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS lucene_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS phonenumber_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS brandcode_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS vendorpoiid_dimension_metric double precision,
	ADD COLUMN IF NOT EXISTS containment_dimension_metric double precision;

-- LoggingMessageAppender through DBLoggingMessage(Trace, Instance), on the reporting pool.
CREATE TABLE IF NOT EXISTS logging_message (id serial PRIMARY KEY);
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS class text;
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS method text;
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS logging_level text;
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS message text;
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS hash bigint;

CREATE TABLE IF NOT EXISTS logging_message_trace (id serial PRIMARY KEY);
ALTER TABLE logging_message_trace ADD COLUMN IF NOT EXISTS logging_message_id integer;
ALTER TABLE logging_message_trace ADD COLUMN IF NOT EXISTS normalized_stack_trace text;
ALTER TABLE logging_message_trace ADD COLUMN IF NOT EXISTS hash bigint;

CREATE TABLE IF NOT EXISTS logging_message_instance (id serial PRIMARY KEY);
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS logging_message_id integer;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS logging_message_trace_id integer;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS host_name text;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS process_id text;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS application_name text;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS thread_name text;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS message_time timestamp;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS raw_stack_trace text;
