-- The positions as in the working database, with a spatial index on them.
\ir update_working_db_geom.sql
CREATE INDEX IF NOT EXISTS place_main_geom_idx ON place_main USING gist (geom);
