-- Entity categories, dates and their times, date-time ranges, descriptions and the CMS
-- overrides (entity_exception), as DBEntityCategory, DBEntityDate, DBEntityDatetime,
-- DBEntityDescription and DBEntityException use them.

-- entity_category and entity_datetime start in 06_small_logs.sql.
CREATE TABLE IF NOT EXISTS entity_category (entity_category_id serial PRIMARY KEY);
ALTER TABLE entity_category ADD COLUMN IF NOT EXISTS category_count integer;

CREATE TABLE entity_date (
	entity_date_id bigserial PRIMARY KEY,
	entity_id bigint NOT NULL,
	start_date date,
	end_date date
);

-- The times of day of a date; deleting the date deletes its times.
CREATE TABLE entity_time (
	entity_date_id bigint NOT NULL REFERENCES entity_date ON DELETE CASCADE,
	entity_id bigint,
	start_time time,
	end_time time,
	timezone text
);

CREATE TABLE IF NOT EXISTS entity_datetime (entity_datetime_id serial PRIMARY KEY);
ALTER TABLE entity_datetime ADD COLUMN IF NOT EXISTS use_start_time boolean;
ALTER TABLE entity_datetime ADD COLUMN IF NOT EXISTS use_end_time boolean;
ALTER TABLE entity_datetime ADD COLUMN IF NOT EXISTS start_time timestamp;
ALTER TABLE entity_datetime ADD COLUMN IF NOT EXISTS timezone_str text;

CREATE TABLE IF NOT EXISTS entity_description (entity_description_id serial PRIMARY KEY);
ALTER TABLE entity_description ADD COLUMN IF NOT EXISTS entity_id bigint;
ALTER TABLE entity_description ADD COLUMN IF NOT EXISTS site_review_id integer;
ALTER TABLE entity_description ADD COLUMN IF NOT EXISTS desc_len integer;
ALTER TABLE entity_description ADD COLUMN IF NOT EXISTS description text;

-- One override, add or ban per row. approved: null pending, true approved, false rejected.
-- status: 0 new, 1 once update2Processed has run.
CREATE TABLE IF NOT EXISTS entity_exception (entity_exception_id serial PRIMARY KEY);
ALTER TABLE entity_exception
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS override boolean,
	ADD COLUMN IF NOT EXISTS ban boolean,
	ADD COLUMN IF NOT EXISTS add boolean,
	ADD COLUMN IF NOT EXISTS approved boolean,
	ADD COLUMN IF NOT EXISTS status integer DEFAULT 0,
	ADD COLUMN IF NOT EXISTS date_created timestamp DEFAULT now(),
	ADD COLUMN IF NOT EXISTS customer_id integer,
	ADD COLUMN IF NOT EXISTS title text,
	ADD COLUMN IF NOT EXISTS phone text,
	ADD COLUMN IF NOT EXISTS website text,
	ADD COLUMN IF NOT EXISTS email text,
	ADD COLUMN IF NOT EXISTS description text,
	ADD COLUMN IF NOT EXISTS directions text,
	ADD COLUMN IF NOT EXISTS image text,
	ADD COLUMN IF NOT EXISTS call_to_action_url text,
	ADD COLUMN IF NOT EXISTS hours text,
	ADD COLUMN IF NOT EXISTS menu_url text,
	ADD COLUMN IF NOT EXISTS brand_code text,
	ADD COLUMN IF NOT EXISTS entity_status text,
	ADD COLUMN IF NOT EXISTS closed boolean,
	ADD COLUMN IF NOT EXISTS address text,
	ADD COLUMN IF NOT EXISTS city text,
	ADD COLUMN IF NOT EXISTS state text,
	ADD COLUMN IF NOT EXISTS zip text,
	ADD COLUMN IF NOT EXISTS country text,
	ADD COLUMN IF NOT EXISTS resolver text,
	ADD COLUMN IF NOT EXISTS door_number text,
	ADD COLUMN IF NOT EXISTS street_name text,
	ADD COLUMN IF NOT EXISTS street_body text,
	ADD COLUMN IF NOT EXISTS street_type text,
	ADD COLUMN IF NOT EXISTS street_direction text,
	ADD COLUMN IF NOT EXISTS latitude double precision,
	ADD COLUMN IF NOT EXISTS longitude double precision,
	ADD COLUMN IF NOT EXISTS location_id integer,
	ADD COLUMN IF NOT EXISTS category_id integer,
	ADD COLUMN IF NOT EXISTS venue_entity_id bigint,
	ADD COLUMN IF NOT EXISTS start_time timestamp,
	ADD COLUMN IF NOT EXISTS end_time timestamp,
	ADD COLUMN IF NOT EXISTS review text,
	ADD COLUMN IF NOT EXISTS rating integer,
	ADD COLUMN IF NOT EXISTS source_source_url text,
	ADD COLUMN IF NOT EXISTS source_call_to_action_url text;

-- addCategoryBan marks the plan step results of a banned category (10_operations.sql makes
-- these tables too).
CREATE TABLE IF NOT EXISTS plan_step (plan_step_id serial PRIMARY KEY);
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS category_id integer;

CREATE TABLE IF NOT EXISTS plan_step_result (plan_step_id integer NOT NULL, result_id integer NOT NULL);
ALTER TABLE plan_step_result ADD COLUMN IF NOT EXISTS plan_step_result_id serial;
ALTER TABLE plan_step_result ADD COLUMN IF NOT EXISTS status text;
