-- DBEntity: entities and their change log, the side tables an entity is built from, the
-- result metadata it is searched in, result props and wrapper tags, CMS overrides and venues.
-- Tables other areas also use are made with IF NOT EXISTS and get their columns one by one.

CREATE TABLE IF NOT EXISTS entity (entity_id bigserial PRIMARY KEY);
ALTER TABLE entity
	ADD COLUMN IF NOT EXISTS status text,
	ADD COLUMN IF NOT EXISTS preferred boolean;

-- type_of_change 's' (split) or 'm' (merge)
CREATE TABLE entity_change (
	old_entity bigint,
	new_entity bigint,
	type_of_change text
);

CREATE TABLE IF NOT EXISTS entity_cube (entity_id bigint PRIMARY KEY);
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS brand_code text;

-- url_type_id: 1 image, 2 second image, 3 image API call, 4 call to action, 6 menu
CREATE TABLE IF NOT EXISTS entity_url (entity_url_id serial PRIMARY KEY);
ALTER TABLE entity_url
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS site_review_id integer,
	ADD COLUMN IF NOT EXISTS url_type_id integer,
	ADD COLUMN IF NOT EXISTS url_label text,
	ADD COLUMN IF NOT EXISTS url text;

-- a venue entity (entity_id) and its events (child_entity_id)
CREATE TABLE IF NOT EXISTS entity_venue (
	entity_id bigint,
	child_entity_id bigint
);

CREATE TABLE IF NOT EXISTS entity_redirect (source_entity_id bigint);
ALTER TABLE entity_redirect
	ADD COLUMN IF NOT EXISTS target_entity_id bigint,
	ADD COLUMN IF NOT EXISTS category_ids text,
	ADD COLUMN IF NOT EXISTS location_id integer;

CREATE TABLE IF NOT EXISTS entity_datetime (entity_datetime_id serial PRIMARY KEY);
ALTER TABLE entity_datetime
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS use_start_time boolean,
	ADD COLUMN IF NOT EXISTS use_end_time boolean,
	ADD COLUMN IF NOT EXISTS start_time timestamp,
	ADD COLUMN IF NOT EXISTS end_time timestamp,
	ADD COLUMN IF NOT EXISTS timezone_str text;

CREATE TABLE IF NOT EXISTS entity_category (entity_category_id serial PRIMARY KEY);
ALTER TABLE entity_category
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS category_id integer;

CREATE TABLE IF NOT EXISTS entity_description (entity_description_id serial PRIMARY KEY);
ALTER TABLE entity_description
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS site_review_id integer,
	ADD COLUMN IF NOT EXISTS desc_len integer,
	ADD COLUMN IF NOT EXISTS description text;

CREATE TABLE IF NOT EXISTS entity_exception (entity_exception_id serial PRIMARY KEY);
ALTER TABLE entity_exception
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS title text,
	ADD COLUMN IF NOT EXISTS phone text,
	ADD COLUMN IF NOT EXISTS override boolean,
	ADD COLUMN IF NOT EXISTS approved boolean;

-- categories: nodes of type 'domain', linked parent to child
CREATE TABLE IF NOT EXISTS node_types (node_type_id serial PRIMARY KEY);
ALTER TABLE node_types ADD COLUMN IF NOT EXISTS node_type_code text;

CREATE TABLE IF NOT EXISTS nodes (node_id serial PRIMARY KEY);
ALTER TABLE nodes
	ADD COLUMN IF NOT EXISTS node_value text,
	ADD COLUMN IF NOT EXISTS node_type_id integer,
	ADD COLUMN IF NOT EXISTS time_sensitive boolean,
	ADD COLUMN IF NOT EXISTS visible boolean;

CREATE TABLE IF NOT EXISTS node_rel (
	parent integer,
	child integer
);

-- the result rows selectEntities reads (DBResult.extractResult)
CREATE TABLE IF NOT EXISTS ri_metadata (ri_metadata_id serial PRIMARY KEY);
ALTER TABLE ri_metadata
	ADD COLUMN IF NOT EXISTS result_id integer,
	ADD COLUMN IF NOT EXISTS group_id bigint,
	ADD COLUMN IF NOT EXISTS site_review_id integer,
	ADD COLUMN IF NOT EXISTS venue_id integer,
	ADD COLUMN IF NOT EXISTS venue_entity_id bigint,
	ADD COLUMN IF NOT EXISTS venue_entity_loc_name text,
	ADD COLUMN IF NOT EXISTS venue_entity_loc_type text,
	ADD COLUMN IF NOT EXISTS venue_entity_loc_state text,
	ADD COLUMN IF NOT EXISTS category_id integer,
	ADD COLUMN IF NOT EXISTS category_ids text,
	ADD COLUMN IF NOT EXISTS time_sensitive boolean,
	ADD COLUMN IF NOT EXISTS start_time timestamp,
	ADD COLUMN IF NOT EXISTS end_time timestamp,
	ADD COLUMN IF NOT EXISTS sponsored boolean,
	ADD COLUMN IF NOT EXISTS is_crawlable boolean,
	ADD COLUMN IF NOT EXISTS title text,
	ADD COLUMN IF NOT EXISTS description text,
	ADD COLUMN IF NOT EXISTS desc_len integer,
	ADD COLUMN IF NOT EXISTS call_to_action_url text,
	ADD COLUMN IF NOT EXISTS image1 text,
	ADD COLUMN IF NOT EXISTS rating text,
	ADD COLUMN IF NOT EXISTS venue text,
	ADD COLUMN IF NOT EXISTS phone text,
	ADD COLUMN IF NOT EXISTS entity_loc_name text,
	ADD COLUMN IF NOT EXISTS entity_loc_type text,
	ADD COLUMN IF NOT EXISTS entity_title text,
	ADD COLUMN IF NOT EXISTS min_price double precision,
	ADD COLUMN IF NOT EXISTS max_price double precision,
	ADD COLUMN IF NOT EXISTS latitude double precision,
	ADD COLUMN IF NOT EXISTS longitude double precision,
	ADD COLUMN IF NOT EXISTS street_address text,
	ADD COLUMN IF NOT EXISTS city text,
	ADD COLUMN IF NOT EXISTS state text,
	ADD COLUMN IF NOT EXISTS location_id integer;

-- props: a Java-serialized ArrayList<Property>
CREATE TABLE ri_props (
	result_id integer,
	props bytea
);

CREATE TABLE IF NOT EXISTS result_props_json (result_props_json_id serial PRIMARY KEY);
ALTER TABLE result_props_json
	ADD COLUMN IF NOT EXISTS result_id integer,
	ADD COLUMN IF NOT EXISTS props jsonb;

CREATE TABLE IF NOT EXISTS entity_result (entity_id bigint, result_id integer);

-- the field names tagged for a virtual wrapper, and the wrapper each result came from
CREATE TABLE IF NOT EXISTS result_v_wrapper (
	result_id integer,
	v_wrapper_id integer
);

CREATE TABLE IF NOT EXISTS v_wrapper_field_name (
	v_wrapper_id integer,
	field_name text
);

-- DBDomain.selectTimeSensitive(resultId): the category of the plan step that made the result
CREATE TABLE IF NOT EXISTS plan_step (plan_step_id serial PRIMARY KEY);
ALTER TABLE plan_step ADD COLUMN IF NOT EXISTS category_id integer;

CREATE TABLE IF NOT EXISTS plan_step_result (plan_step_id integer NOT NULL, result_id integer NOT NULL);
ALTER TABLE plan_step_result ADD COLUMN IF NOT EXISTS status text;

CREATE TABLE IF NOT EXISTS venue (venue_id serial PRIMARY KEY);
ALTER TABLE venue
	ADD COLUMN IF NOT EXISTS venue_name text,
	ADD COLUMN IF NOT EXISTS venue_address text,
	ADD COLUMN IF NOT EXISTS venue_city text,
	ADD COLUMN IF NOT EXISTS venue_state text,
	ADD COLUMN IF NOT EXISTS venue_zip text,
	ADD COLUMN IF NOT EXISTS entity_id bigint;
