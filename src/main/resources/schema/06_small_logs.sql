-- Small logs and lookups: auth, delta and sleeper logs, authoritative sources, entity chains,
-- entity revisions, entity close batches and audits, the cube audit and the geographic shards.

CREATE TABLE auth_log (
	entity_id bigint,
	result_id_set text,
	message text
);

CREATE TABLE delta_log (
	plan_id integer,
	v_wrapper_id integer,
	message text
);

CREATE TABLE sleeper_log (
	result_id integer,
	entity_id bigint,
	message text
);

CREATE TABLE authoritative_sources (
	site_review_id integer,
	brand_code text,
	category_id integer,
	is_fga boolean,
	authoritative_all boolean
);

CREATE TABLE entity_chain (title text);

CREATE TABLE entity_revision (
	entity_id bigint NOT NULL,
	create_time timestamp,
	field text,
	value text,
	site_review_id integer,
	plan_id integer
);

CREATE TABLE entity_close_batch (
	entity_close_batch_id serial PRIMARY KEY,
	note text
);

CREATE TABLE entity_close_audit (
	entity_close_batch_id integer,
	entity_id bigint
);

-- status 'D' marks a row deleted from entity_cube.
CREATE TABLE entity_cube_audit (
	entity_id bigint,
	status char(1),
	time timestamp
);

-- DBShard: the eligible entities of each shard, from the cube and its side tables.
CREATE TABLE shard_entity_id (
	shard_entity_id serial PRIMARY KEY,
	shard integer,
	entity_id bigint
);

-- The categories whose entities may be sharded.
CREATE TABLE undeleted_rp_res_valid_cat (category_id integer PRIMARY KEY);

CREATE TABLE IF NOT EXISTS entity_cube (entity_id bigint PRIMARY KEY);
ALTER TABLE entity_cube
	ADD COLUMN IF NOT EXISTS time_sensitive boolean,
	ADD COLUMN IF NOT EXISTS title text,
	ADD COLUMN IF NOT EXISTS city text,
	ADD COLUMN IF NOT EXISTS latitude double precision,
	ADD COLUMN IF NOT EXISTS longitude double precision,
	ADD COLUMN IF NOT EXISTS location_id integer,
	ADD COLUMN IF NOT EXISTS status text;

CREATE TABLE IF NOT EXISTS entity_category (entity_category_id serial PRIMARY KEY);
ALTER TABLE entity_category
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS category_id integer;

CREATE TABLE IF NOT EXISTS entity_datetime (entity_datetime_id serial PRIMARY KEY);
ALTER TABLE entity_datetime
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS end_time timestamp;
