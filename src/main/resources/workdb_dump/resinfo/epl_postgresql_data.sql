-- Every loaded POI gets a result in ${longlive} (one a vendor code and POI id, kept across
-- feeds), then goes into the feed's result_info under that result id.
INSERT INTO ${longlive}.result (vendor_schema_name, sig)
SELECT DISTINCT '${vendorSchema}', a.vendor_code || '-' || a.vendor_poi_id FROM ${vendorSchema}.result_info_autobahn a
WHERE NOT EXISTS (SELECT 1 FROM ${longlive}.result r WHERE r.sig = a.vendor_code || '-' || a.vendor_poi_id);

INSERT INTO ${vendorSchema}.result_info (result_id, ppid, vendor_code, vendor_poi_id, country_code, state_code, lat, lon,
	official_name, primary_category_id, parent_id, details)
SELECT r.id, a.ppid, a.vendor_code, a.vendor_poi_id, a.country_code, a.state_code, a.lat, a.lon, a.official_name,
	a.primary_category_id, a.parent_id, a.details
FROM ${vendorSchema}.result_info_autobahn a JOIN ${longlive}.result r ON r.sig = a.vendor_code || '-' || a.vendor_poi_id;

INSERT INTO ${longlive}.result_vendor_schema (result_id, schema)
SELECT result_id, '${vendorSchema}' FROM ${vendorSchema}.result_info;
