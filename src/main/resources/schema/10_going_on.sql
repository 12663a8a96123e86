-- Going On (DBGoingOn): personas and their category trees, users, their category trees, the
-- archived copies of those and their locations. Category names are nodes of type 'goingon'.

CREATE TABLE go_persona (
	go_persona_id serial PRIMARY KEY,
	title text,
	description text,
	visible boolean,
	ordinal integer
);

CREATE TABLE go_persona_top_level (persona_id integer NOT NULL, node_id integer NOT NULL, visible boolean, ordinal integer);
CREATE TABLE go_persona_low_level (persona_id integer NOT NULL, parent_id integer NOT NULL, node_id integer NOT NULL, visible boolean, ordinal integer);

CREATE TABLE go_user (
	customer_id integer PRIMARY KEY,
	tn_id integer,
	fb_id integer,
	notificationEnabled boolean,
	notificationDay integer
);

CREATE TABLE go_user_top_level (customer_id integer NOT NULL, node_id integer NOT NULL, visible boolean, ordinal integer);
CREATE TABLE go_user_low_level (customer_id integer NOT NULL, parent_id integer NOT NULL, node_id integer NOT NULL, visible boolean, ordinal integer);
CREATE TABLE go_user_archive_top_level (customer_id integer NOT NULL, node_id integer NOT NULL, visible boolean, ordinal integer);
CREATE TABLE go_user_archive_low_level (customer_id integer NOT NULL, parent_id integer NOT NULL, node_id integer NOT NULL, visible boolean, ordinal integer);

CREATE TABLE go_user_locations (customer_id integer NOT NULL, location_id integer NOT NULL, active boolean);
