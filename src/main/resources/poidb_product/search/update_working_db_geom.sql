-- Each POI's position as a point (longitude, latitude) of its display coordinates.
ALTER TABLE place_main ADD COLUMN IF NOT EXISTS geom point;
UPDATE place_main SET geom = point(dis_lon, dis_lat);
