-- The crawl scheduler (DBCrawl): plans and their steps, wrapper invocation signatures, harvester
-- and digester instances, step invocations and statistics, and the problem tables the plan
-- statistics count. Tables other areas also make get a key here and their columns one by one.

CREATE TABLE IF NOT EXISTS plan (plan_id serial PRIMARY KEY);
ALTER TABLE plan ADD COLUMN IF NOT EXISTS start_time timestamp;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS end_time timestamp;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS type text;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS v_wrapper_id integer;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS num_of_steps integer;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS status text;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS no_of_locs integer;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS "offset" integer;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS month integer;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS year integer;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS radius integer;
ALTER TABLE plan ADD COLUMN IF NOT EXISTS use_coverage boolean;

-- status: p pending, h harvested, d / dx digested (x: with an exception), xp cancelled.
CREATE TABLE IF NOT EXISTS plan_step (plan_step_id serial PRIMARY KEY);
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS plan_id integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS winvsig_id integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS v_wrapper_id integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS wrapper_id integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS category_id integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS location_id integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS busy boolean;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS priority integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS status text;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS created_time timestamp;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS version integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS num_of_failures integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS timerange_start timestamp;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS timerange_end timestamp;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS from_time timestamp;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS start_time timestamp;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS end_time timestamp;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS last_time_failed timestamp;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS last_status_changed timestamp;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS digested_time timestamp;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS num_jms_messages integer;
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS num_jms_messages_digested integer;

-- arg_list: the step's arguments (a serialized TreeSet of NameValue); arg_list_txt their text.
CREATE TABLE IF NOT EXISTS winvsig (winvsig_id serial PRIMARY KEY);
ALTER TABLE winvsig ADD COLUMN IF NOT EXISTS wrapper_id integer;
ALTER TABLE winvsig ADD COLUMN IF NOT EXISTS arg_list bytea;
ALTER TABLE winvsig ADD COLUMN IF NOT EXISTS arg_list_txt text;
ALTER TABLE winvsig ADD COLUMN IF NOT EXISTS hash bigint;
ALTER TABLE winvsig ADD COLUMN IF NOT EXISTS site_review_id integer;

-- status: p running, x replaced by a restart on the same address and port.
CREATE TABLE hv_instance (
	hv_instance_id serial PRIMARY KEY,
	ip_addr_txt text,
	port integer,
	status text
);

CREATE TABLE dg_instance (
	dg_instance_id serial PRIMARY KEY,
	ip_addr_txt text,
	port integer,
	status text
);

CREATE TABLE IF NOT EXISTS plan_step_inv (plan_step_inv_id serial PRIMARY KEY);
ALTER TABLE plan_step_inv ADD COLUMN IF NOT EXISTS plan_step_id integer;
ALTER TABLE plan_step_inv ADD COLUMN IF NOT EXISTS status text;
ALTER TABLE plan_step_inv ADD COLUMN IF NOT EXISTS start_time timestamp;
ALTER TABLE plan_step_inv ADD COLUMN IF NOT EXISTS end_time timestamp;
ALTER TABLE plan_step_inv ADD COLUMN IF NOT EXISTS hv_instance_id integer;
ALTER TABLE plan_step_inv ADD COLUMN IF NOT EXISTS dg_instance_id integer;
ALTER TABLE plan_step_inv ADD COLUMN IF NOT EXISTS had_exception boolean;
ALTER TABLE plan_step_inv ADD COLUMN IF NOT EXISTS exception_text text;
ALTER TABLE plan_step_inv ADD COLUMN IF NOT EXISTS num_http_requests integer;

CREATE TABLE IF NOT EXISTS plan_step_stats (plan_step_stats_id serial PRIMARY KEY);
ALTER TABLE plan_step_stats ADD COLUMN IF NOT EXISTS plan_step_id integer;
ALTER TABLE plan_step_stats ADD COLUMN IF NOT EXISTS plan_id integer;
ALTER TABLE plan_step_stats ADD COLUMN IF NOT EXISTS new_results integer;
ALTER TABLE plan_step_stats ADD COLUMN IF NOT EXISTS old_results integer;

CREATE TABLE IF NOT EXISTS plan_step_result (plan_step_id integer NOT NULL, result_id integer NOT NULL);

CREATE TABLE IF NOT EXISTS result (result_id serial PRIMARY KEY);
ALTER TABLE result ADD COLUMN IF NOT EXISTS feed_count integer;

CREATE TABLE IF NOT EXISTS faceting_exceptions (result_id integer NOT NULL);
ALTER TABLE faceting_exceptions ADD COLUMN IF NOT EXISTS time timestamp;

CREATE TABLE IF NOT EXISTS location_problem (result_id integer NOT NULL);

-- Per virtual wrapper crawl settings.
CREATE TABLE IF NOT EXISTS crawl (vwid integer PRIMARY KEY);
ALTER TABLE crawl ADD COLUMN IF NOT EXISTS single_threaded boolean;
ALTER TABLE crawl ADD COLUMN IF NOT EXISTS delete_strategy integer;

CREATE TABLE IF NOT EXISTS wrappers (wrapper_id serial PRIMARY KEY);
ALTER TABLE wrappers ADD COLUMN IF NOT EXISTS url text;
ALTER TABLE wrappers ADD COLUMN IF NOT EXISTS wrapper_metadata_id integer;

CREATE TABLE IF NOT EXISTS wrapper_metadata (wrapper_metadata_id serial PRIMARY KEY);
ALTER TABLE wrapper_metadata ADD COLUMN IF NOT EXISTS api_delay_mins integer;

CREATE TABLE IF NOT EXISTS v_wrappers (v_wrapper_id serial PRIMARY KEY);
ALTER TABLE v_wrappers ADD COLUMN IF NOT EXISTS wrapper_id integer;
ALTER TABLE v_wrappers ADD COLUMN IF NOT EXISTS site_review_id integer;
ALTER TABLE v_wrappers ADD COLUMN IF NOT EXISTS friendly_name text;
ALTER TABLE v_wrappers ADD COLUMN IF NOT EXISTS status_code text;

CREATE TABLE IF NOT EXISTS site_review (site_review_id serial PRIMARY KEY);
ALTER TABLE site_review ADD COLUMN IF NOT EXISTS site_id integer;

CREATE TABLE IF NOT EXISTS sites (site_id serial PRIMARY KEY);
ALTER TABLE sites ADD COLUMN IF NOT EXISTS domain_name text;
