-- CMS audit, CMS users and roles, QA entity counts, the client category tables, service URLs,
-- digest exceptions, data dumps and the category (node) tree DBDomain reads.
-- Tables other areas also make: a key here, the columns used here added if missing.

CREATE TABLE cms_audit (
	user_id integer,
	message text,
	component text,
	timestamp timestamp,
	entity_id bigint
);

CREATE TABLE cms_users (user_id serial PRIMARY KEY, username text);
CREATE TABLE cms_roles (role_id serial PRIMARY KEY, role_code text, role_friendly text);
CREATE TABLE cms_user_role (user_id integer NOT NULL, role_id integer NOT NULL);

CREATE TABLE qa_run (qa_run_id serial PRIMARY KEY, date timestamp);
CREATE TABLE qa_count_category (category_id integer, entity_count integer, qa_run_id integer);
CREATE TABLE qa_count_category_state (
	category_id integer,
	state text,
	qa_run_id integer,
	entity_count integer
);

CREATE TABLE IF NOT EXISTS entity_category (entity_category_id serial PRIMARY KEY);
ALTER TABLE entity_category
	ADD COLUMN IF NOT EXISTS entity_id bigint,
	ADD COLUMN IF NOT EXISTS category_id integer;

CREATE TABLE IF NOT EXISTS entity_cube (entity_id bigint PRIMARY KEY);
ALTER TABLE entity_cube ADD COLUMN IF NOT EXISTS state text;

-- DBCategory.init reads by position (id, name, -, image, node type); column 3 is not read.
CREATE TABLE category (
	category_id serial PRIMARY KEY,
	value text,
	description text,
	image text,
	node_object_type_id integer
);

CREATE TABLE category_client (category_client_id serial PRIMARY KEY, name text);

-- DBCategoryDisplay and DBCategoryHierarchy read by position, in this column order.
CREATE TABLE category_display (
	category_display_id serial PRIMARY KEY,
	category_id integer,
	category_client_id integer,
	alt_id integer,
	display_name text,
	is_visible boolean
);

CREATE TABLE category_hierarchy (
	category_hierarchy_id serial PRIMARY KEY,
	category_client_id integer,
	parent_category_id integer,
	child_category_id integer,
	display_order integer
);

CREATE TABLE tn_service_url (service_name text, service_version text, path text);

CREATE TABLE digest_exception (
	plan_id integer,
	plan_step_id integer,
	plan_step_inv_id integer,
	wrapper_id integer,
	site_review_id integer,
	v_wrapper_id integer,
	description text,
	exception text,
	result_id integer,
	entity_id bigint
);

-- Dumped Priceline hotels: one row per hotel, its amenities and images in side tables.
CREATE TABLE dump_priceline_hotel (
	pcln_hotel_id integer PRIMARY KEY,
	chain_code text,
	property_code text,
	name text,
	address_1 text,
	address_2 text,
	address_3 text,
	city text,
	state_code text,
	country_code text,
	postal_code text,
	phone text,
	lat text,
	lon text,
	star_rating real
);
CREATE TABLE dump_priceline_hmi (pcln_hotel_id integer, rating double precision);
CREATE TABLE dump_priceline_hbc (pcln_hotel_id integer, price double precision);
CREATE TABLE dump_priceline_desc (pcln_hotel_id integer, description text);
CREATE TABLE dump_priceline_amenities (pcln_hotel_id integer, amenity_desc text);
CREATE TABLE dump_priceline_images (pcln_hotel_id integer, image_link text);

CREATE TABLE city_search_result (
	city_search_result_id serial PRIMARY KEY,
	state text,
	advertised boolean,
	contents text
);
CREATE TABLE city_search_result_category (city_search_result_id integer, city_search_category_id integer);

-- The category tree: nodes of a type (domain, backend, goingon, ...) linked parent to child.
CREATE TABLE IF NOT EXISTS node_types (node_type_id serial PRIMARY KEY);
ALTER TABLE node_types ADD COLUMN IF NOT EXISTS node_type_code text;

CREATE TABLE IF NOT EXISTS nodes (node_id serial PRIMARY KEY);
ALTER TABLE nodes
	ADD COLUMN IF NOT EXISTS node_value text,
	ADD COLUMN IF NOT EXISTS node_type_id integer,
	ADD COLUMN IF NOT EXISTS time_sensitive boolean,
	ADD COLUMN IF NOT EXISTS visible boolean,
	ADD COLUMN IF NOT EXISTS node_depth integer,
	ADD COLUMN IF NOT EXISTS node_image text;

CREATE TABLE IF NOT EXISTS node_rel (parent integer NOT NULL, child integer NOT NULL);
ALTER TABLE node_rel ADD COLUMN IF NOT EXISTS display_order integer;

CREATE TABLE node_keywords (node_id integer, keyword text);

-- The Fun Feed's own tree: its top nodes, and their children among the nodes.
CREATE TABLE funfeed_nodes (
	node_id integer PRIMARY KEY,
	node_value text,
	node_type_id integer,
	type text,
	visible boolean,
	time_sensitive boolean,
	display_order integer,
	"default" boolean
);
CREATE TABLE funfeed_node_rel (
	parent integer,
	child integer,
	child_name text,
	type text,
	display_order integer,
	is_default boolean
);

-- Wrapper inputs mapped to nodes, and a virtual wrapper's fixed category.
CREATE TABLE IF NOT EXISTS v_wrapper_static_classification (v_wrapper_id integer NOT NULL);
ALTER TABLE v_wrapper_static_classification ADD COLUMN IF NOT EXISTS domain_id integer;

CREATE TABLE IF NOT EXISTS wrapper_fields (field_id serial PRIMARY KEY);

CREATE TABLE IF NOT EXISTS v_wrapper_fields (v_wrapper_field_id serial PRIMARY KEY);
ALTER TABLE v_wrapper_fields
	ADD COLUMN IF NOT EXISTS v_wrapper_id integer,
	ADD COLUMN IF NOT EXISTS wrapper_field_id integer,
	ADD COLUMN IF NOT EXISTS use_map boolean;

CREATE TABLE IF NOT EXISTS wrapper_field_inputs (wrapper_field_input_id serial PRIMARY KEY);
ALTER TABLE wrapper_field_inputs
	ADD COLUMN IF NOT EXISTS wrapper_field_id integer,
	ADD COLUMN IF NOT EXISTS input_friendly_name text;

CREATE TABLE IF NOT EXISTS wrapper_field_input_mapping (wrapper_field_input_mapping_id serial PRIMARY KEY);
ALTER TABLE wrapper_field_input_mapping
	ADD COLUMN IF NOT EXISTS wrapper_field_input_id integer,
	ADD COLUMN IF NOT EXISTS node_id integer;
