-- The tables, views and functions the DAOs use, in one database: the welvotia tables in public,
-- the release metadata and the geocoder store in their own schemas. The per-region, per-feed and
-- product schemas are made at run time from the scripts the code loads (poidb_regression/,
-- poidb_product/, ...).

CREATE EXTENSION IF NOT EXISTS cube;
-- earthdistance: geo_distance(point, point), points as (longitude, latitude); DBVenue orders by it
CREATE EXTENSION IF NOT EXISTS earthdistance;
CREATE SCHEMA pipeline_geocoder;
CREATE SCHEMA release;

CREATE TABLE affiliate (
	affiliate_id integer PRIMARY KEY,
	affiliate_name text,
	action_name text
);

CREATE TABLE audit_cms (
	audit_date timestamp,
	user_id integer,
	process_code text,
	site_review_id integer
);

CREATE TABLE auth_log (
	entity_id bigint,
	result_id_set text,
	message text
);

CREATE TABLE authoritative_sources (
	site_review_id integer,
	brand_code text,
	category_id integer,
	is_fga boolean,
	authoritative_all boolean
);

CREATE TABLE basic_types (
	basic_type_id serial PRIMARY KEY,
	basic_type_code text
);

-- DBCategory.init reads by position (id, name, -, image, node type).
CREATE TABLE category (
	category_id serial PRIMARY KEY,
	value text,
	description text,
	image text,
	node_object_type_id integer
);

CREATE TABLE category_client (
	category_client_id serial PRIMARY KEY,
	name text
);

-- read by position, in this column order
CREATE TABLE category_display (
	category_display_id serial PRIMARY KEY,
	category_id integer,
	category_client_id integer,
	alt_id integer,
	display_name text,
	is_visible boolean
);

-- read by position, in this column order
CREATE TABLE category_hierarchy (
	category_hierarchy_id serial PRIMARY KEY,
	category_client_id integer,
	parent_category_id integer,
	child_category_id integer,
	display_order integer
);

CREATE TABLE city_search_result (
	city_search_result_id serial PRIMARY KEY,
	state text,
	advertised boolean,
	contents text
);

CREATE TABLE city_search_result_category (
	city_search_result_id integer,
	city_search_category_id integer
);

CREATE TABLE cms_audit (
	user_id integer,
	message text,
	component text,
	"timestamp" timestamp,
	entity_id bigint
);

CREATE TABLE cms_entity_note (
	cms_entity_note_id serial PRIMARY KEY,
	entity_id bigint NOT NULL,
	note text,
	cms_user_id integer,
	date timestamp
);

CREATE TABLE cms_roles (
	role_id serial PRIMARY KEY,
	role_code text,
	role_friendly text
);

CREATE TABLE cms_user_role (
	user_id integer NOT NULL,
	role_id integer NOT NULL
);

CREATE TABLE cms_users (
	user_id serial PRIMARY KEY,
	username text
);

CREATE TABLE crawl (
	vwid integer PRIMARY KEY,
	single_threaded boolean,
	delete_strategy integer
);

CREATE TABLE delta_log (
	plan_id integer,
	v_wrapper_id integer,
	message text
);

CREATE TABLE dg_instance (
	dg_instance_id serial PRIMARY KEY,
	ip_addr_txt text,
	port integer,
	status text
);

CREATE TABLE dictionary (
	dictionary_id serial PRIMARY KEY,
	word text
);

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

CREATE TABLE dtime_problems (
	result_id integer,
	parse_time timestamp DEFAULT now()
);

CREATE TABLE dtype_wrapper_fields (
	dtype_id integer,
	field_id integer
);

CREATE TABLE dtypes (
	dtype_id serial PRIMARY KEY,
	wrapper_class_name text,
	date_created timestamp
);

CREATE TABLE dump_priceline_amenities (
	pcln_hotel_id integer,
	amenity_desc text
);

CREATE TABLE dump_priceline_desc (
	pcln_hotel_id integer,
	description text
);

CREATE TABLE dump_priceline_hbc (
	pcln_hotel_id integer,
	price double precision
);

CREATE TABLE dump_priceline_hmi (
	pcln_hotel_id integer,
	rating double precision
);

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

CREATE TABLE dump_priceline_images (
	pcln_hotel_id integer,
	image_link text
);

CREATE TABLE entity (
	entity_id bigserial PRIMARY KEY,
	status text,
	preferred boolean
);

CREATE TABLE entity_category (
	entity_category_id serial PRIMARY KEY,
	entity_id bigint,
	category_id integer,
	category_count integer
);

CREATE TABLE entity_chain (
	title text
);

CREATE TABLE entity_change (
	old_entity bigint,
	new_entity bigint,
	type_of_change text
);

CREATE TABLE entity_close_audit (
	entity_close_batch_id integer,
	entity_id bigint
);

CREATE TABLE entity_close_batch (
	entity_close_batch_id serial PRIMARY KEY,
	note text
);

CREATE TABLE entity_cube (
	entity_id bigint PRIMARY KEY,
	is_crawlable boolean,
	time_sensitive boolean,
	last_modified timestamp,
	title text,
	hours text,
	email text,
	phone text,
	website text,
	street_address text,
	city text,
	state text,
	zip text,
	latitude double precision,
	longitude double precision,
	location_id integer,
	resolver text,
	street_address_b text,
	city_b text,
	state_b text,
	zip_b text,
	latitude_b double precision,
	longitude_b double precision,
	location_id_b integer,
	resolver_b text,
	price_rating double precision,
	avg_rating double precision,
	total_no_of_ratings integer,
	status text,
	brand_code text,
	vendor_code text
);

CREATE TABLE entity_cube_audit (
	entity_id bigint,
	status character(1),
	"time" timestamp
);

CREATE TABLE entity_date (
	entity_date_id bigserial PRIMARY KEY,
	entity_id bigint NOT NULL,
	start_date date,
	end_date date
);

CREATE TABLE entity_datetime (
	entity_datetime_id serial PRIMARY KEY,
	entity_id bigint,
	end_time timestamp,
	use_start_time boolean,
	use_end_time boolean,
	start_time timestamp,
	timezone_str text
);

CREATE TABLE entity_description (
	entity_description_id serial PRIMARY KEY,
	entity_id bigint,
	site_review_id integer,
	desc_len integer,
	description text
);

-- one override, add or ban per row; approved: null pending, true approved, false rejected;
-- status: 0 new, 1 once update2Processed has run
CREATE TABLE entity_exception (
	entity_exception_id serial PRIMARY KEY,
	entity_id bigint,
	approved boolean,
	customer_id integer,
	latitude double precision,
	longitude double precision,
	date_created timestamp DEFAULT now(),
	title text,
	phone text,
	override boolean,
	ban boolean,
	add boolean,
	status integer DEFAULT 0,
	website text,
	email text,
	description text,
	directions text,
	image text,
	call_to_action_url text,
	hours text,
	menu_url text,
	brand_code text,
	entity_status text,
	closed boolean,
	address text,
	city text,
	state text,
	zip text,
	country text,
	resolver text,
	door_number text,
	street_name text,
	street_body text,
	street_type text,
	street_direction text,
	location_id integer,
	category_id integer,
	venue_entity_id bigint,
	start_time timestamp,
	end_time timestamp,
	review text,
	rating integer,
	source_source_url text,
	source_call_to_action_url text
);

CREATE TABLE entity_landmark (
	entity_id bigint,
	region text,
	tags text
);

CREATE TABLE entity_logo (
	entity_id bigint PRIMARY KEY,
	logo_id varchar(255)
);

CREATE TABLE entity_preferred_lookup (
	entity_id bigint,
	is_preferred boolean
);

CREATE TABLE entity_production (
	entity_id bigint,
	current_cube boolean,
	shard integer
);

CREATE TABLE entity_props (
	entity_id bigint NOT NULL,
	friendly_name varchar(255),
	value text
);

CREATE TABLE entity_redirect (
	source_entity_id bigint,
	target_entity_id bigint,
	category_ids text,
	location_id integer
);

CREATE TABLE entity_result (
	entity_id bigint,
	result_id integer
);

CREATE TABLE entity_review (
	entity_review_id serial PRIMARY KEY,
	entity_id bigint NOT NULL,
	site_review_id integer,
	review text
);

CREATE TABLE entity_revision (
	entity_id bigint NOT NULL,
	create_time timestamp,
	field text,
	value text,
	site_review_id integer,
	plan_id integer
);

CREATE TABLE entity_time (
	entity_date_id bigint NOT NULL,
	entity_id bigint,
	start_time time,
	end_time time,
	timezone text,
	FOREIGN KEY (entity_date_id) REFERENCES entity_date(entity_date_id) ON DELETE CASCADE
);

-- url_type_id: 1 image, 2 second image, 3 image API call, 4 call to action, 6 menu
CREATE TABLE entity_url (
	entity_url_id serial PRIMARY KEY,
	entity_id bigint,
	site_review_id integer,
	url_type_id integer,
	url_label text,
	url text
);

CREATE TABLE entity_venue (
	entity_id bigint,
	child_entity_id bigint
);

CREATE TABLE facebook_brand_term (
	brand_id integer,
	term text,
	approved boolean
);

CREATE TABLE facebook_node_term (
	node_id integer,
	term text,
	fbtype text
);

CREATE TABLE facebook_page_brand (
	brand_id integer,
	page_id bigint
);

CREATE TABLE facebook_page_category (
	page_id bigint,
	category_id integer
);

CREATE TABLE facebook_page_node (
	facebook_page_node_id serial PRIMARY KEY,
	node_id integer,
	page_id bigint,
	is_place boolean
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

CREATE TABLE faceting_exceptions (
	result_id integer NOT NULL,
	"time" timestamp,
	vwrapper_id integer,
	exception text,
	stack_trace text,
	parser_name text
);

CREATE TABLE fodder_batch (
	fodder_batch_id serial PRIMARY KEY,
	added_date timestamp
);

CREATE TABLE fodder_status (
	status_code text PRIMARY KEY,
	status_desc text
);

-- one row per artist and genre, so the id repeats
CREATE TABLE freebase_music_artist (
	freebase_music_artist_id integer,
	name text,
	description text,
	freebase_music_genre_id integer
);

CREATE TABLE freebase_music_genre (
	freebase_music_genre_id integer,
	node_id integer
);

CREATE TABLE funfeed_node_rel (
	parent integer,
	child integer,
	child_name text,
	type text,
	display_order integer,
	is_default boolean
);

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

CREATE TABLE funfeed_persona_keywords (
	customer_id integer,
	keywords text
);

CREATE TABLE go_persona (
	go_persona_id serial PRIMARY KEY,
	title text,
	description text,
	visible boolean,
	ordinal integer
);

CREATE TABLE go_persona_low_level (
	persona_id integer NOT NULL,
	parent_id integer NOT NULL,
	node_id integer NOT NULL,
	visible boolean,
	ordinal integer
);

CREATE TABLE go_persona_top_level (
	persona_id integer NOT NULL,
	node_id integer NOT NULL,
	visible boolean,
	ordinal integer
);

CREATE TABLE go_user (
	customer_id integer PRIMARY KEY,
	tn_id integer,
	fb_id integer,
	notificationenabled boolean,
	notificationday integer
);

CREATE TABLE go_user_archive_low_level (
	customer_id integer NOT NULL,
	parent_id integer NOT NULL,
	node_id integer NOT NULL,
	visible boolean,
	ordinal integer
);

CREATE TABLE go_user_archive_top_level (
	customer_id integer NOT NULL,
	node_id integer NOT NULL,
	visible boolean,
	ordinal integer
);

CREATE TABLE go_user_locations (
	customer_id integer NOT NULL,
	location_id integer NOT NULL,
	active boolean
);

CREATE TABLE go_user_low_level (
	customer_id integer NOT NULL,
	parent_id integer NOT NULL,
	node_id integer NOT NULL,
	visible boolean,
	ordinal integer
);

CREATE TABLE go_user_top_level (
	customer_id integer NOT NULL,
	node_id integer NOT NULL,
	visible boolean,
	ordinal integer
);

CREATE TABLE hv_instance (
	hv_instance_id serial PRIMARY KEY,
	ip_addr_txt text,
	port integer,
	status text
);

CREATE TABLE ip_to_location (
	ip_from bigint NOT NULL,
	ip_to bigint NOT NULL,
	location_id integer
);

CREATE TABLE jar_wrappers (
	jar_id integer,
	wrapper_id integer
);

CREATE TABLE jars (
	jar_id serial PRIMARY KEY,
	site_review_id integer,
	jar_file_name text,
	status_code text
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

CREATE TABLE location_problem (
	result_id integer NOT NULL,
	"time" timestamp
);

-- parent contains child (a state its cities, a city its zip codes, ...)
CREATE TABLE location_rel (
	parent integer NOT NULL,
	child integer NOT NULL
);

CREATE TABLE locations (
	location_id serial PRIMARY KEY,
	name text,
	type text,
	city text,
	state text,
	state_alias text,
	latitude double precision,
	longitude double precision
);

CREATE TABLE logging_access_request (
	id serial PRIMARY KEY,
	request text NOT NULL
);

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

CREATE TABLE logging_host_name (
	id serial PRIMARY KEY,
	host_name text NOT NULL
);

CREATE TABLE logging_message (
	id serial PRIMARY KEY,
	logger_name text,
	raw_message text,
	source_class text,
	source_method text,
	logging_level text,
	hash bigint,
	class text,
	method text,
	message text
);

CREATE TABLE logging_message_instance (
	id serial PRIMARY KEY,
	logging_message_id integer,
	host_name text,
	ip text,
	process_id text,
	thread_id integer,
	message_time timestamp,
	logging_message_trace_id integer,
	application_name text,
	thread_name text,
	raw_stack_trace text
);

CREATE TABLE logging_message_trace (
	id serial PRIMARY KEY,
	logging_message_id integer,
	normalized_stack_trace text,
	hash bigint
);

CREATE TABLE logging_request_type (
	id serial PRIMARY KEY,
	request_type text NOT NULL
);

CREATE TABLE merge_strategy (
	site_review_id integer,
	is_default boolean DEFAULT false NOT NULL,
	strategy_class text NOT NULL
);

CREATE TABLE merging_abbreviation_expansion (
	id serial PRIMARY KEY,
	abbreviated_term text NOT NULL,
	expanded_term text NOT NULL,
	context varchar(16) DEFAULT 'ALL' NOT NULL,
	is_enabled boolean DEFAULT true NOT NULL
);

CREATE TABLE merging_acceptance_criteria_override (
	id serial PRIMARY KEY,
	title_dimension_threshold double precision,
	address_dimension_threshold double precision,
	category_dimension_threshold double precision,
	datetime_dimension_threshold double precision,
	timesensitive_dimension_threshold double precision,
	latlon_dimension_threshold double precision,
	lucene_dimension_threshold double precision,
	phonenumber_dimension_threshold double precision,
	brandcode_dimension_threshold double precision,
	vendorpoiid_dimension_threshold double precision,
	containment_dimension_threshold double precision,
	should_merge boolean,
	execution_order integer,
	is_enabled boolean DEFAULT true NOT NULL
);

CREATE TABLE merging_dimension_parameter (
	id serial PRIMARY KEY,
	name text NOT NULL,
	description text,
	acceptance_threshold double precision,
	weight double precision,
	execution_order integer,
	is_enabled boolean DEFAULT true NOT NULL
);

CREATE TABLE merging_execution (
	id serial PRIMARY KEY,
	result_id integer,
	ri_metadata_id integer,
	starting_entity_id bigint,
	process_id integer,
	thread_id bigint,
	machine_name text,
	job_key text,
	selected_entity_id bigint,
	selected_entity_id_old_method bigint,
	best_merging_execution_candidate_id integer,
	candidate_count integer,
	candidate_selection_time_in_ms integer,
	candidate_selection_type_id integer,
	candidate_matching_time_in_ms integer,
	updated timestamp
);

-- a candidate's dimension metrics: <dimension>_dimension_metric
CREATE TABLE merging_execution_candidate (
	id serial PRIMARY KEY,
	merging_execution_id integer,
	candidate_result_id integer,
	candidate_ri_metadata_id integer,
	is_match boolean,
	merging_acceptance_criteria_override_id integer,
	total_normalized_weighted_score double precision,
	title_dimension_metric double precision,
	address_dimension_metric double precision,
	category_dimension_metric double precision,
	datetime_dimension_metric double precision,
	timesensitive_dimension_metric double precision,
	latlon_dimension_metric double precision,
	lucene_dimension_metric double precision,
	phonenumber_dimension_metric double precision,
	brandcode_dimension_metric double precision,
	vendorpoiid_dimension_metric double precision,
	containment_dimension_metric double precision
);

CREATE TABLE merging_lucene_high_frequency_term_cache (
	term text NOT NULL,
	frequency integer NOT NULL
);

CREATE TABLE merging_special_brand (
	id serial PRIMARY KEY,
	brand_code text NOT NULL,
	merging_special_brand_type_id integer NOT NULL,
	is_enabled boolean DEFAULT true NOT NULL
);

CREATE TABLE merging_special_category (
	id serial PRIMARY KEY,
	category_id integer NOT NULL,
	merging_special_category_type_id integer NOT NULL,
	is_enabled boolean DEFAULT true NOT NULL
);

CREATE TABLE merging_special_word (
	id serial PRIMARY KEY,
	word text NOT NULL,
	merging_special_word_type_id integer NOT NULL,
	is_enabled boolean DEFAULT true NOT NULL
);

CREATE TABLE nav2_autonavi_brand_alias (
	fenvovel_chain_id integer,
	vendor varchar(20),
	vendor_chain_id varchar(100),
	chain_name varchar(255),
	lang varchar(10),
	trans_name varchar(255),
	trans_lang varchar(3),
	preferred boolean
);

CREATE TABLE node_keywords (
	node_id integer,
	keyword text
);

CREATE TABLE node_rel (
	parent integer NOT NULL,
	child integer NOT NULL,
	display_order integer
);

CREATE TABLE node_types (
	node_type_id serial PRIMARY KEY,
	node_type_code text
);

CREATE TABLE nodes (
	node_id serial PRIMARY KEY,
	node_value text,
	node_type_id integer,
	time_sensitive boolean,
	visible boolean,
	node_depth integer,
	node_image text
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

CREATE TABLE partner (
	partner_id serial PRIMARY KEY,
	partner_name text,
	hostname text
);

CREATE TABLE plan (
	plan_id serial PRIMARY KEY,
	start_time timestamp,
	end_time timestamp,
	type text,
	v_wrapper_id integer,
	num_of_steps integer,
	status text,
	no_of_locs integer,
	"offset" integer,
	month integer,
	year integer,
	radius integer,
	use_coverage boolean,
	exception boolean
);

CREATE TABLE plan_stats (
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

-- status: p pending, h harvested, d / dx digested (x: with an exception), xp cancelled;
-- arg_list: the step's arguments (a serialized TreeSet of NameValue)
CREATE TABLE plan_step (
	plan_step_id serial PRIMARY KEY,
	plan_id integer,
	winvsig_id integer,
	v_wrapper_id integer,
	wrapper_id integer,
	category_id integer,
	location_id integer,
	busy boolean,
	priority integer,
	status text,
	created_time timestamp,
	version integer,
	num_of_failures integer,
	timerange_start timestamp,
	timerange_end timestamp,
	from_time timestamp,
	start_time timestamp,
	end_time timestamp,
	last_time_failed timestamp,
	last_status_changed timestamp,
	digested_time timestamp,
	num_jms_messages integer,
	num_jms_messages_digested integer,
	harvested_time timestamp,
	success_winv_id integer,
	is_logical boolean
);

CREATE TABLE plan_step_feed_file (
	plan_step_id integer NOT NULL,
	filename text
);

CREATE TABLE plan_step_inv (
	plan_step_inv_id serial PRIMARY KEY,
	plan_step_id integer,
	status text,
	start_time timestamp,
	end_time timestamp,
	hv_instance_id integer,
	dg_instance_id integer,
	had_exception boolean,
	exception_text text,
	num_http_requests integer
);

CREATE TABLE plan_step_result (
	plan_step_id integer NOT NULL,
	result_id integer NOT NULL,
	status text,
	plan_step_result_id serial
);

CREATE TABLE plan_step_stats (
	plan_step_stats_id serial PRIMARY KEY,
	plan_step_id integer,
	plan_id integer,
	new_results integer,
	old_results integer
);

CREATE TABLE purger_log (
	result_id text,
	message text
);

CREATE TABLE qa_count_category (
	category_id integer,
	entity_count integer,
	qa_run_id integer
);

CREATE TABLE qa_count_category_state (
	category_id integer,
	state text,
	qa_run_id integer,
	entity_count integer
);

CREATE TABLE qa_run (
	qa_run_id serial PRIMARY KEY,
	date timestamp
);

CREATE TABLE recom_entities (
	source_entity_id bigint,
	source_entity_vector text,
	target_score double precision,
	target_entity_id bigint,
	target_entity_vector text
);

CREATE TABLE refacet_result (
	refacet_result_id serial PRIMARY KEY,
	result_id integer,
	reset_cube boolean
);

CREATE TABLE report (
	report_id serial PRIMARY KEY,
	name text,
	qry text,
	created_by integer,
	status text
);

-- a run keeps its serialized CachedRowSet
CREATE TABLE report_run (
	report_run_id serial PRIMARY KEY,
	raw_crs bytea,
	report_id integer,
	run_by integer,
	run_date timestamp DEFAULT now()
);

-- DBResult.init reads "SELECT * FROM result" by position: the columns stay in this order.
CREATE TABLE result (
	result_id serial PRIMARY KEY,
	hash bigint,
	status text,
	version integer,
	json_hash_key bigint,
	site_review_id integer,
	last_plan_id integer,
	random double precision,
	found_time timestamp,
	partner_id integer,
	feed_count integer,
	last_refacet timestamp,
	date_created timestamp DEFAULT now()
);

CREATE TABLE result_props (
	result_props_id serial PRIMARY KEY,
	result_id integer,
	name text,
	value text
);

CREATE TABLE result_props_json (
	result_props_json_id serial PRIMARY KEY,
	result_id integer,
	props jsonb
);

CREATE TABLE result_report (
	result_report_id serial PRIMARY KEY,
	entity_id bigint,
	result_id integer,
	reason_code integer,
	reporter integer,
	cms_user integer,
	comment text
);

CREATE TABLE result_report_reason (
	result_report_reason_id serial PRIMARY KEY,
	reason text
);

CREATE TABLE result_v_wrapper (
	result_id integer,
	v_wrapper_id integer
);

CREATE TABLE ri_datetime (
	result_id integer,
	start_time timestamp,
	end_time timestamp
);

CREATE TABLE ri_entity (
	ri_entity_id serial PRIMARY KEY,
	entity_id bigint,
	title text,
	location_id integer,
	street_address text,
	longitude double precision,
	latitude double precision,
	city text,
	zip text,
	state text,
	geocoder text,
	location_id_b integer,
	street_address_b text,
	longitude_b double precision,
	latitude_b double precision,
	city_b text,
	zip_b text,
	state_b text,
	geocoder_b text,
	avg_rating double precision,
	total_no_of_ratings integer,
	price_rating double precision,
	lo_price double precision,
	hi_price double precision,
	phone text,
	is_crawlable boolean,
	time_sensitive boolean,
	venue_entity_id bigint,
	venue_name text,
	image1s text,
	call_to_action_urls text,
	category_ids text,
	timezone_str text,
	time_ranges text,
	descriptions text,
	status text
);

CREATE TABLE ri_metadata (
	ri_metadata_id serial PRIMARY KEY,
	result_id integer,
	group_id bigint,
	site_review_id integer,
	brand_code text,
	vendor_code text,
	venue_id integer,
	venue_entity_id bigint,
	venue_entity_loc_name text,
	venue_entity_loc_type text,
	venue_entity_loc_state text,
	category_id integer,
	category_ids text,
	time_sensitive boolean,
	start_time timestamp,
	end_time timestamp,
	sponsored boolean,
	is_crawlable boolean,
	title text,
	description text,
	desc_len integer,
	call_to_action_url text,
	image1 text,
	rating text,
	venue text,
	phone text,
	entity_loc_name text,
	entity_loc_type text,
	entity_title text,
	min_price double precision,
	max_price double precision,
	latitude double precision,
	longitude double precision,
	street_address text,
	city text,
	state text,
	location_id integer,
	update_date timestamp DEFAULT now(),
	zip text,
	-- a Java-serialized ArrayList<Property>
	props bytea
);

CREATE TABLE ri_props (
	result_id integer
);

CREATE TABLE rim (
	rim_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	vendor_code text,
	vendor_poi_id text,
	time_sensitive boolean,
	title text,
	brand_code text,
	website text,
	phone text,
	email text,
	fax text,
	hours text,
	site_review_id integer,
	geocoding_status integer
);

CREATE TABLE rim_artist (
	rim_artist_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	artist_ids text,
	artist_names text,
	artist_name text
);

CREATE TABLE rim_category (
	rim_category_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	category_id integer NOT NULL
);

CREATE TABLE rim_date (
	rim_date_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	start_date date,
	end_date date
);

CREATE TABLE rim_description (
	rim_description_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	desc_len integer,
	description text
);

CREATE TABLE rim_location (
	rim_location_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	geo_resolver text,
	location_id integer,
	latitude double precision,
	longitude double precision,
	street_address text,
	street_address2 text,
	city text,
	state text,
	zip text,
	county text,
	country text,
	location_confidence text,
	building_name text,
	door_number text,
	street_direction text,
	street_name text,
	street_body text,
	street_type text,
	sub_locality text,
	sub_street text,
	suite text,
	locale text,
	locality text,
	geocode_timezone text,
	geocode_status text,
	geocode_substatus text,
	geocode_rating double precision
);

CREATE TABLE rim_rating (
	rim_rating_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	min_price double precision,
	max_price double precision,
	price_rating double precision,
	avg_rating double precision,
	total_no_of_ratings integer
);

CREATE TABLE rim_review (
	rim_review_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	review text
);

CREATE TABLE rim_time (
	rim_time_id serial PRIMARY KEY,
	rim_date_id integer NOT NULL,
	start_time time,
	end_time time,
	timezone_str text
);

CREATE TABLE rim_url (
	rim_url_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	url_type_id integer,
	url_label text,
	url text
);

CREATE TABLE rim_venue (
	rim_venue_id serial PRIMARY KEY,
	result_id integer NOT NULL,
	venue_entity_id bigint
);

CREATE TABLE roles (
	role_id serial PRIMARY KEY,
	role_code text
);

CREATE TABLE roles_fodder_status (
	role_id integer,
	status_code text
);

CREATE TABLE rp_datetime (
	result_id integer,
	start_time timestamp,
	end_time timestamp
);

CREATE TABLE search_phrase (
	search_phrase_id serial PRIMARY KEY,
	search_phrase text
);

CREATE TABLE shard_entity_id (
	shard_entity_id serial PRIMARY KEY,
	shard integer,
	entity_id bigint
);

CREATE TABLE site_review (
	site_review_id serial PRIMARY KEY,
	fodder_batch_id integer,
	site_id integer,
	status_code text,
	review_url text,
	summary text,
	title text,
	search_term_hits integer,
	primary_domain integer,
	last_update_by integer,
	last_update timestamp,
	locked_by integer,
	locked_date timestamp,
	rating integer,
	frame_load boolean,
	fits_primary_domain boolean,
	interesting_content boolean,
	us_content boolean,
	business_coverage text,
	regionality text,
	fr_notes text,
	trim_desc boolean,
	is_feed boolean,
	delta_n integer
);

CREATE TABLE site_review_domains (
	site_review_id integer,
	node_id integer
);

CREATE TABLE site_review_search_phrase (
	site_review_id integer,
	search_phrase_id integer
);

CREATE TABLE site_review_states (
	site_review_id integer,
	state_code text
);

-- site: the host a row is served for, or 'all'
CREATE TABLE sitemap_url (
	sitemap_url_id serial PRIMARY KEY,
	loc text,
	type text,
	priority real,
	change_freq text,
	entity_id bigint,
	site text DEFAULT 'all'
);

CREATE TABLE sites (
	site_id serial PRIMARY KEY,
	domain_name text,
	num_pages integer,
	title text,
	summary text,
	added_date timestamp,
	added_user integer,
	added_process text
);

CREATE TABLE sleeper_log (
	result_id integer,
	entity_id bigint,
	message text
);

CREATE TABLE stat_word_domain (
	stat_word_domain_id serial PRIMARY KEY,
	dictionary_id integer,
	node_id integer,
	count integer
);

CREATE TABLE states (
	state_code text PRIMARY KEY,
	state_name text
);

CREATE TABLE tags (
	tag_id serial PRIMARY KEY,
	tag_code text,
	tag_schema text,
	tag_parser text
);

CREATE TABLE tn_gas_price (
	station_id varchar(64) NOT NULL,
	gas_type_id integer NOT NULL,
	price numeric,
	last_update_time timestamp,
	create_time timestamp,
	PRIMARY KEY (station_id, gas_type_id)
);

CREATE TABLE tn_service_url (
	service_name text,
	service_version text,
	path text
);

CREATE TABLE tnav_brand (
	brand_id serial PRIMARY KEY,
	brand_code text,
	old_brand_code text,
	normalized_name text,
	source_aliases text,
	search_aliases text,
	logo_id integer,
	region text,
	is_active boolean,
	is_dead boolean
);

CREATE TABLE tnav_brand_tag (
	brand_tag_id serial PRIMARY KEY,
	brand_id integer,
	regex text,
	rule_order integer,
	active boolean
);

CREATE TABLE tnav_logo (
	id text,
	media_server_key text
);

CREATE TABLE tnav_poi_brand (
	code text,
	logo_id text,
	name text
);

CREATE TABLE top_category_overrides (
	node_id integer,
	location_id integer,
	partner_code text,
	override_img_url text
);

CREATE TABLE ug_result_category (
	result_id integer,
	category_id integer
);

CREATE TABLE ug_result_customer (
	result_id integer,
	customer_id text
);

CREATE TABLE undeleted_rp_res_valid_cat (
	category_id integer PRIMARY KEY
);

CREATE TABLE url_problems (
	url_problem_id serial PRIMARY KEY,
	result_id integer,
	v_wrapper_id integer,
	url text,
	exception text,
	tag_id integer,
	sample_id integer
);

CREATE TABLE url_queue (
	url_queue_id serial PRIMARY KEY,
	result_id integer,
	wrapper_id integer,
	url text,
	type integer,
	url_sample_id integer
);

CREATE TABLE url_sample (
	url_sample_id serial PRIMARY KEY,
	wrapper_id integer,
	date_created timestamp DEFAULT now(),
	end_time timestamp
);

CREATE TABLE url_sample_count (
	url_sample_id integer,
	tag_id integer,
	count integer,
	status text
);

CREATE TABLE user_list (
	user_list_id serial PRIMARY KEY,
	title text,
	description text,
	main_link text,
	status text
);

CREATE TABLE user_list_entity (
	user_list_id integer,
	entity_id bigint
);

CREATE TABLE user_roles (
	user_id integer,
	role_id integer
);

-- password holds the hash from DBCms.encryptString
CREATE TABLE users (
	user_id serial PRIMARY KEY,
	username text,
	password text,
	changepwd boolean
);

CREATE TABLE v_wrapper_baseline_stats (
	v_wrapper_baseline_stats_id serial PRIMARY KEY,
	v_wrapper_id integer,
	plan_stat_type integer,
	threshold_min double precision,
	threshold_max double precision,
	threshold_pct double precision,
	baseline_value double precision
);

CREATE TABLE v_wrapper_field_name (
	v_wrapper_id integer,
	field_name text
);

CREATE TABLE v_wrapper_field_values (
	v_wrapper_field_input_id serial PRIMARY KEY,
	v_wrapper_field_id integer,
	friendly_name text,
	input_value text,
	wrapper_field_input_id integer
);

CREATE TABLE v_wrapper_fields (
	v_wrapper_field_id serial PRIMARY KEY,
	v_wrapper_id integer,
	wrapper_field_id integer,
	use_map boolean
);

CREATE TABLE v_wrapper_static_classification (
	v_wrapper_id integer NOT NULL,
	domain_id integer,
	location_id integer
);

CREATE TABLE v_wrappers (
	v_wrapper_id serial PRIMARY KEY,
	wrapper_id integer,
	friendly_name text,
	created_date timestamp,
	status_code text,
	site_review_id integer,
	ignore_input_category boolean,
	enable_brand_parsing boolean
);

CREATE TABLE vanity_url (
	vanity_url_id serial PRIMARY KEY,
	url text,
	client_id text,
	vanity_type text,
	destination text
);

CREATE TABLE venue (
	venue_id serial PRIMARY KEY,
	entity_id bigint,
	venue_name text,
	venue_address text,
	venue_city text,
	venue_state text,
	venue_zip text,
	entity_loc_name text,
	entity_loc_type text,
	venue_latitude double precision,
	venue_longitude double precision,
	autosuggest boolean
);

CREATE TABLE winvsig (
	winvsig_id serial PRIMARY KEY,
	wrapper_id integer,
	arg_list bytea,
	arg_list_txt text,
	hash bigint,
	site_review_id integer
);

CREATE TABLE wrapper_field_input_mapping (
	wrapper_field_input_mapping_id serial PRIMARY KEY,
	wrapper_field_input_id integer,
	node_id integer,
	location_id integer
);

CREATE TABLE wrapper_field_inputs (
	wrapper_field_input_id serial PRIMARY KEY,
	wrapper_field_id integer,
	input_friendly_name text,
	input_value text,
	change_status_code text
);

CREATE TABLE wrapper_field_output_mapping (
	wrapper_field_output_mapping_id serial PRIMARY KEY,
	wrapper_fields_id integer,
	value text,
	node_id integer
);

CREATE TABLE wrapper_fields (
	field_id serial PRIMARY KEY,
	facet text,
	field_name text,
	field_friendly_name text,
	field_type integer,
	has_default boolean,
	syntax text,
	tag_id integer
);

CREATE TABLE wrapper_metadata (
	wrapper_metadata_id serial PRIMARY KEY,
	api_delay_mins integer,
	wrapper_code text
);

CREATE TABLE wrapper_result (
	wrapper_id integer,
	result_id integer
);

CREATE TABLE wrapper_result_url_check (
	wrapper_id integer,
	result_id integer
);

CREATE TABLE wrapper_status (
	status_code text PRIMARY KEY,
	status_desc text,
	status_owner text
);

CREATE TABLE wrapper_url_status (
	wrapper_id integer,
	tag_id integer,
	status text,
	last_url_sample_id integer,
	last_checked timestamp
);

CREATE TABLE wrappers (
	wrapper_id serial PRIMARY KEY,
	wrapper_code text,
	url text,
	host text,
	input_dtype integer,
	wrapper_metadata_id integer,
	output_dtype integer,
	db_loaded_flag text,
	description text,
	date_created timestamp,
	common_dtype integer
);

CREATE TABLE pipeline_geocoder.failedresponses (
	poi varchar,
	response text
);

CREATE TABLE pipeline_geocoder.results (
	place_id integer PRIMARY KEY,
	street_address varchar,
	city varchar,
	state varchar,
	country varchar,
	md5 varchar(32),
	dis_lat double precision,
	dis_lon double precision,
	location_type varchar,
	nav_lat double precision,
	nav_lon double precision,
	try boolean DEFAULT false,
	display_updated timestamp,
	navigation_updated timestamp
);

CREATE TABLE pipeline_geocoder.results_dmti (
	place_id integer PRIMARY KEY,
	street_address varchar,
	city varchar,
	state varchar,
	country varchar,
	orig_lat double precision,
	orig_lon double precision,
	dis_lat double precision,
	dis_lon double precision,
	location_type varchar,
	nav_lat double precision,
	nav_lon double precision,
	try boolean DEFAULT false,
	display_updated timestamp
);

CREATE TABLE release.product_meta (
	id serial PRIMARY KEY,
	product text,
	region text,
	layer text,
	current_schema_id integer
);

CREATE TABLE release.product_schema_quarter (
	id serial PRIMARY KEY,
	product_id integer,
	cur_schema text,
	pre_schema text,
	cur_quarter text,
	pre_quarter text
);

CREATE TABLE release.publish_meta (
	id serial PRIMARY KEY,
	product_id integer,
	index_type text,
	db text,
	current_db_schema text,
	base_db_schema text,
	app_id text,
	layer_id text,
	data_vendor text,
	layer_schema_version text,
	index_tempo_path text,
	publish_time timestamp
);

CREATE TABLE release.report (
	id serial PRIMARY KEY,
	tag text,
	product text,
	region text,
	layer text,
	source text,
	src_name text,
	detail json
);

CREATE TABLE release.report_tableu (
	name text,
	value text,
	type text,
	command text,
	report_id integer
);

CREATE TABLE release.template (
	id serial PRIMARY KEY,
	name text,
	product text,
	region text,
	layer text,
	source text,
	inuse boolean,
	md5 text,
	detail json
);

CREATE TABLE release.validation_report (
	id serial PRIMARY KEY,
	tag text,
	region text,
	layer text,
	source text,
	src_name text,
	detail json,
	create_time timestamp DEFAULT now()
);

CREATE TABLE release.vendor_feed_schema (
	id serial PRIMARY KEY,
	vendor_code text,
	region text,
	vendor_version text,
	schema text,
	tag text,
	is_full boolean,
	generation integer,
	ingest_succeed boolean DEFAULT false,
	update_time timestamp
);

CREATE TABLE release.vendor_meta (
	id serial PRIMARY KEY,
	vendor_code text,
	region text,
	is_full boolean,
	gen_window integer
);

-- the first ri_entity row of each entity
CREATE VIEW ri_entity_distinct AS
 SELECT DISTINCT ON (ri_entity.entity_id) ri_entity.ri_entity_id AS id,
    ri_entity.entity_id
   FROM ri_entity
  ORDER BY ri_entity.entity_id, ri_entity.ri_entity_id;

-- create_snapshot(schema): the geocoded coordinates of a product schema's places, with the distance in
-- metres of each from the place's own coordinates, in pipeline_geocoder.snapshot_<schema>
CREATE FUNCTION pipeline_geocoder.create_snapshot(schema_name text)
 RETURNS void
 LANGUAGE plpgsql
AS $function$
BEGIN
	EXECUTE format('DROP TABLE IF EXISTS pipeline_geocoder.%I', 'snapshot_' || schema_name);
	EXECUTE format('CREATE TABLE pipeline_geocoder.%I AS SELECT r.place_id, r.dis_lat, r.dis_lon, r.location_type, r.nav_lat, r.nav_lon, '
		|| 'pipeline_geocoder.distance_m(r.dis_lat, r.dis_lon, m.dis_lat, m.dis_lon) AS dis_distance, '
		|| 'pipeline_geocoder.distance_m(r.nav_lat, r.nav_lon, m.nav_lat, m.nav_lon) AS nav_distance '
		|| 'FROM pipeline_geocoder.results r JOIN %I.place_main m ON m.id = r.place_id', 'snapshot_' || schema_name, schema_name);
END
$function$;

CREATE FUNCTION pipeline_geocoder.distance_m(lat1 double precision, lon1 double precision, lat2 double precision, lon2 double precision)
 RETURNS double precision
 LANGUAGE sql
 IMMUTABLE
AS $function$
	SELECT 2 * 6371000 * asin(least(1, sqrt(power(sin(radians(lat2 - lat1) / 2), 2)
		+ cos(radians(lat1)) * cos(radians(lat2)) * power(sin(radians(lon2 - lon1) / 2), 2))))
$function$;
