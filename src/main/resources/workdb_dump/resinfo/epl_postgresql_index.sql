CREATE INDEX IF NOT EXISTS result_info_vendor_poi_id_idx ON ${vendorSchema}.result_info (vendor_poi_id);
CREATE INDEX IF NOT EXISTS result_sig_idx ON ${longlive}.result (sig);
