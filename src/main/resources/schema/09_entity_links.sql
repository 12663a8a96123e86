-- Entity landmarks, the production entity list per shard, Facebook page links and likes,
-- top-category image overrides and partners.

CREATE TABLE entity_landmark (
	entity_id bigint,
	region text,
	tags text
);

CREATE TABLE entity_production (
	entity_id bigint,
	current_cube boolean,
	shard integer
);

CREATE TABLE IF NOT EXISTS nodes (node_id serial PRIMARY KEY);
ALTER TABLE nodes
	ADD COLUMN IF NOT EXISTS node_depth integer,
	ADD COLUMN IF NOT EXISTS node_image text;

CREATE TABLE facebook_page_node (
	facebook_page_node_id serial PRIMARY KEY,
	node_id integer,
	page_id bigint,
	is_place boolean
);

-- fbtype: 'place', ...
CREATE TABLE facebook_node_term (
	node_id integer,
	term text,
	fbtype text
);

CREATE TABLE facebook_page_category (
	page_id bigint,
	category_id integer
);

CREATE TABLE facebook_page_brand (
	brand_id integer,
	page_id bigint
);

CREATE TABLE facebook_brand_term (
	brand_id integer,
	term text,
	approved boolean
);

CREATE TABLE facebook_page_venue (
	venue_entity_id bigint,
	page_id bigint,
	checked boolean
);

CREATE TABLE facebook_user_like (
	username text,
	like_id bigint
);

CREATE TABLE IF NOT EXISTS freebase_music_artist (freebase_music_artist_id integer);
ALTER TABLE freebase_music_artist ADD COLUMN IF NOT EXISTS name text;

CREATE TABLE top_category_overrides (
	node_id integer,
	location_id integer,
	partner_code text,
	override_img_url text
);

CREATE TABLE partner (
	partner_id serial PRIMARY KEY,
	partner_name text,
	hostname text
);
