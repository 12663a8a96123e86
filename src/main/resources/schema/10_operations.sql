-- Operations: IP-to-location, access and message logging, plan statistics, feed files, purger log.

-- Tables other areas also make: a key here, the columns used here added if missing.
CREATE TABLE IF NOT EXISTS locations (location_id serial PRIMARY KEY);
ALTER TABLE locations ADD COLUMN IF NOT EXISTS name text;
ALTER TABLE locations ADD COLUMN IF NOT EXISTS type text;
ALTER TABLE locations ADD COLUMN IF NOT EXISTS state_alias text;

CREATE TABLE IF NOT EXISTS location_rel (parent integer NOT NULL, child integer NOT NULL);

CREATE TABLE IF NOT EXISTS plan (plan_id serial PRIMARY KEY);
ALTER TABLE plan ADD COLUMN IF NOT EXISTS v_wrapper_id integer;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS start_time timestamp;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS end_time timestamp;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS status text;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS exception boolean;

CREATE TABLE IF NOT EXISTS plan_step (plan_step_id serial PRIMARY KEY);
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS plan_id integer;

CREATE TABLE IF NOT EXISTS plan_step_result (plan_step_id integer NOT NULL, result_id integer NOT NULL);

CREATE TABLE IF NOT EXISTS entity_result (entity_id bigint NOT NULL, result_id integer NOT NULL);

CREATE TABLE IF NOT EXISTS entity_cube (entity_id bigint PRIMARY KEY);
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS brand_code text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS vendor_code text;
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS status text;

CREATE TABLE IF NOT EXISTS plan_stats (
	plan_stats_id serial PRIMARY KEY,
	plan_id integer NOT NULL,
	total_no_of_results integer,
	http_requests integer,
	dt_probs integer,
	loc_probs integer,
	facet_except integer,
	avg_props double precision,
	url_probs integer,
	include_in_avg boolean
);

-- DBIpToLocation: ip_to_location_temp is made by createTempTable.
CREATE TABLE ip_to_location (
	ip_from bigint NOT NULL,
	ip_to bigint NOT NULL,
	location_id integer
);

-- DBLogging, on the reporting pool.
CREATE TABLE logging_access_request (id serial PRIMARY KEY, request text NOT NULL);
CREATE TABLE logging_host_name (id serial PRIMARY KEY, host_name text NOT NULL);
CREATE TABLE logging_request_type (id serial PRIMARY KEY, request_type text NOT NULL);

CREATE TABLE logging_access_request_instance (
	id serial PRIMARY KEY,
	logging_access_request_id integer,
	request_parameters text,
	logging_access_request_type_id integer,
	request_time timestamp,
	http_status integer,
	response_size_in_bytes integer,
	logging_host_name_id integer,
	ip text,
	process_id integer,
	thread_id integer,
	response_duration_in_ms integer
);

-- hash is bigint and process_id text, as DBLoggingMessage(Instance) also write them.
CREATE TABLE IF NOT EXISTS logging_message (id serial PRIMARY KEY);
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS logger_name text;
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS raw_message text;
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS source_class text;
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS source_method text;
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS logging_level text;
ALTER TABLE logging_message ADD COLUMN IF NOT EXISTS hash bigint;

CREATE TABLE IF NOT EXISTS logging_message_instance (id serial PRIMARY KEY);
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS logging_message_id integer;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS host_name text;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS ip text;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS process_id text;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS thread_id integer;
ALTER TABLE logging_message_instance ADD COLUMN IF NOT EXISTS message_time timestamp;

-- DBPlanStepFeedFile
CREATE TABLE plan_step_feed_file (
	plan_step_id integer NOT NULL,
	filename text
);

-- DBPurgerLog: result_id is written as text.
CREATE TABLE purger_log (
	result_id text,
	message text
);
