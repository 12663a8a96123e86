CREATE TABLE place_source_id_poi_id AS
	SELECT value AS source_id, place_id AS poi_id FROM place_attributes WHERE metadata_dictionary_id = 1;
