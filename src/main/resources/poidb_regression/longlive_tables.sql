-- A region's long-lived tables (<region>_longlive): results and the entities they group into.
CREATE TABLE IF NOT EXISTS result (id serial PRIMARY KEY);
ALTER TABLE result ADD COLUMN IF NOT EXISTS md5 varchar;

CREATE TABLE IF NOT EXISTS entity (entity_id serial PRIMARY KEY);

CREATE TABLE IF NOT EXISTS entity_result (id serial PRIMARY KEY);
ALTER TABLE entity_result ADD COLUMN IF NOT EXISTS result_id integer, ADD COLUMN IF NOT EXISTS entity_id integer,
	ADD COLUMN IF NOT EXISTS origin_entity_id integer;
