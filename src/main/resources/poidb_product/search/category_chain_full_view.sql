-- chain_full_view and category_full_view: one row per chain or category with its labels and
-- aliases as JSON arrays of strings.
CREATE OR REPLACE VIEW chain_full_view AS
SELECT c.chain_id, json_agg(DISTINCT c.name)::text AS label,
	(SELECT json_agg(DISTINCT a.chain_name) FROM place_brand_alias a WHERE a.brand_code = c.brand_code)::text AS alias
FROM chain c
GROUP BY c.chain_id, c.brand_code;

CREATE OR REPLACE VIEW category_full_view AS
SELECT h.category_id, json_agg(DISTINCT h.category_label)::text AS label,
	(SELECT json_agg(DISTINCT a.alias) FROM place_category_alias a WHERE a.id = h.category_id)::text AS alias,
	h.hierarchy_id, h.parent_category_id, h.has_children, h.visiable, h.discoverable, h.searchable
FROM place_category_hierarchy h
GROUP BY h.category_id, h.hierarchy_id, h.parent_category_id, h.has_children, h.visiable, h.discoverable, h.searchable;
