-- Indexes on the POI ids the product tables are read by.
CREATE INDEX IF NOT EXISTS place_main_id_idx ON place_main (id);
CREATE INDEX IF NOT EXISTS place_name_place_id_idx ON place_name (place_id);
CREATE INDEX IF NOT EXISTS place_phoneme_place_name_id_idx ON place_phoneme (place_name_id);
CREATE INDEX IF NOT EXISTS place_address_place_id_idx ON place_address (place_id);
CREATE INDEX IF NOT EXISTS place_attributes_place_id_idx ON place_attributes (place_id, metadata_dictionary_id);
CREATE INDEX IF NOT EXISTS place_category_place_id_idx ON place_category (place_id);
CREATE INDEX IF NOT EXISTS place_raw_category_place_id_idx ON place_raw_category (place_id);
CREATE INDEX IF NOT EXISTS place_chain_place_id_idx ON place_chain (place_id);
CREATE INDEX IF NOT EXISTS place_relationship_place_id_idx ON place_relationship (place_id);
CREATE INDEX IF NOT EXISTS place_relationship_parent_place_id_idx ON place_relationship (parent_place_id);
