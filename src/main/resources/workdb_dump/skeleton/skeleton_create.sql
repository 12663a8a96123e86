-- The generic skeleton of a vendor feed's work schema (run after "set search_path to <schema>"):
-- the tables its skeleton CSV files, one a table and named after it, load into.
CREATE TABLE IF NOT EXISTS result_basic (
	result_id integer PRIMARY KEY,
	ppid varchar,
	title varchar,
	categories integer[],
	phone varchar,
	brand_code varchar,
	street_address varchar,
	actual_street_address varchar,
	zip_code varchar,
	actual_zip_code varchar,
	city varchar,
	state varchar,
	country varchar,
	lat double precision,
	lon double precision,
	vendor_code varchar,
	vendor_poi_id varchar,
	street_address_dn varchar,
	actual_street_address_dn varchar,
	extender json,
	titles json
);
