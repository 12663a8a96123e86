-- The standalone MySQL (MariaDB) database tnpoi that DBTNPOI reads.

CREATE TABLE us_ta_2 (
	poi_id BIGINT NOT NULL PRIMARY KEY
);

CREATE TABLE review_mysql_unprocessed (
	poi_id BIGINT NOT NULL PRIMARY KEY
);

CREATE TABLE poi_extra_attributes_2 (
	poi_id BIGINT NOT NULL,
	attribute_key VARCHAR(255) NOT NULL,
	attribute_value TEXT
);

CREATE TABLE poi_details_1 (
	poi_id BIGINT NOT NULL PRIMARY KEY
);
