-- ana_stat_mv: analytic statistics of a product schema, the number of places in each category.
DROP MATERIALIZED VIEW IF EXISTS ana_stat_mv;
CREATE MATERIALIZED VIEW ana_stat_mv AS
SELECT category_id, count(DISTINCT place_id) AS place_count FROM place_category GROUP BY category_id;
