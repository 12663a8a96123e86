-- The POIs embedded in the product: those flagged of national, state or city importance.
CREATE OR REPLACE VIEW place_embeded_ids AS
SELECT DISTINCT place_id AS poi_id FROM place_attributes
WHERE metadata_dictionary_id IN (40, 41, 42) AND value = 'true';
