-- POI database tables outside the per-region, per-feed and product schemas.

CREATE TABLE IF NOT EXISTS nav2_autonavi_brand_alias (
	fenvovel_chain_id integer,
	vendor varchar(20),
	vendor_chain_id varchar(100),
	chain_name varchar(255),
	lang varchar(10),
	trans_name varchar(255),
	trans_lang varchar(3),
	preferred boolean
);
