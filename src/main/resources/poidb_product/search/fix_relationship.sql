-- Drops the relationships whose POI or parent POI is not in place_main.
DELETE FROM place_relationship r WHERE NOT EXISTS (SELECT 1 FROM place_main m WHERE m.id = r.place_id)
	OR NOT EXISTS (SELECT 1 FROM place_main m WHERE m.id = r.parent_place_id);
