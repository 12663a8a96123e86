-- CMS tables.

CREATE TABLE cms_entity_note (
	cms_entity_note_id serial PRIMARY KEY,
	entity_id bigint NOT NULL,
	note text,
	cms_user_id integer,
	date timestamp
);
