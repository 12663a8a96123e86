-- rich_attributes_mv: per place, its attributes and geocoded coordinates as
-- "<metadata id>@-@<value>" items joined by "``".
CREATE MATERIALIZED VIEW IF NOT EXISTS rich_attributes_mv AS
SELECT place_id, string_agg(metadata_dictionary_id || '@-@' || value, '``' ORDER BY metadata_dictionary_id, value) AS rich_attributes
FROM (SELECT place_id, metadata_dictionary_id, value FROM place_attributes
	UNION ALL SELECT place_id, metadata_dictionary_id, value FROM place_geocoded) a
GROUP BY place_id;
