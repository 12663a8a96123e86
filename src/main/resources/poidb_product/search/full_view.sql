-- One row per POI of a product schema, the tables' values gathered into text: entries are
-- separated by `` and the fields of an entry by @-@. Attributes by metadata_dictionary_id:
-- 1 vendor poi id, 2 ppid, 3 airport code, 4 phone, 5 fax, 6 email, 7 web url, 40/41/42
-- national/state/city importance. rich_attributes gathers every attribute.
CREATE OR REPLACE VIEW place_full_view AS
SELECT m.id AS poi_id, a.ppid, a.vendor_poi_id, m.vendor_name AS vendor_code, m.country, a.airport_code,
	a.is_national, a.is_state_importance, a.is_city_importance, a.fax, a.encoded_phone, a.email, a.web_url,
	(SELECT string_agg(concat(r.parent_place_id, '@-@', r.associate_type), '``') FROM place_relationship r
		WHERE r.place_id = m.id) AS parent_gather,
	(SELECT string_agg(concat(r.place_id, '@-@', r.associate_type), '``') FROM place_relationship r
		WHERE r.parent_place_id = m.id) AS child_gather,
	(SELECT string_agg(c.category_id::text, '``') FROM place_category c WHERE c.place_id = m.id) AS category_id_gather,
	(SELECT string_agg(rc.raw_category_id, '``') FROM place_raw_category rc WHERE rc.place_id = m.id) AS raw_category_gather,
	(SELECT string_agg(concat(n.name, '@-@', n.lang, '@-@', n.name_type, '@-@', n.trans_name, '@-@', n.trans_lang, '@-@',
		n.trans_type, '@-@', n.metadata_dictionary_id), '``') FROM place_name n WHERE n.place_id = m.id) AS brand_name_gather,
	(SELECT string_agg(concat(ad.metadata_dictionary_id, '@-@', ad.value, '@-@', ad.lang), '``') FROM place_address ad
		WHERE ad.place_id = m.id) AS address_gather,
	m.dis_lat AS latitude, m.dis_lon AS longitude,
	(SELECT string_agg(concat(ch.chain_id, '@-@@-@'), '``') FROM place_chain ch WHERE ch.place_id = m.id) AS chain_gather,
	a.rich_attributes
FROM place_main m
LEFT JOIN (SELECT place_id,
		max(value) FILTER (WHERE metadata_dictionary_id = 1) AS vendor_poi_id,
		max(value) FILTER (WHERE metadata_dictionary_id = 2) AS ppid,
		max(value) FILTER (WHERE metadata_dictionary_id = 3) AS airport_code,
		string_agg(value, '@-@') FILTER (WHERE metadata_dictionary_id = 4) AS encoded_phone,
		string_agg(value, '@-@') FILTER (WHERE metadata_dictionary_id = 5) AS fax,
		string_agg(value, '@-@') FILTER (WHERE metadata_dictionary_id = 6) AS email,
		string_agg(value, '@-@') FILTER (WHERE metadata_dictionary_id = 7) AS web_url,
		max(value) FILTER (WHERE metadata_dictionary_id = 40) AS is_national,
		max(value) FILTER (WHERE metadata_dictionary_id = 41) AS is_state_importance,
		max(value) FILTER (WHERE metadata_dictionary_id = 42) AS is_city_importance,
		string_agg(concat(metadata_dictionary_id, '@-@', value), '``') AS rich_attributes
	FROM place_attributes GROUP BY place_id) a ON a.place_id = m.id;

-- What geocoding reads.
CREATE OR REPLACE VIEW place_full_view_static AS
SELECT poi_id, address_gather, country FROM place_full_view;
