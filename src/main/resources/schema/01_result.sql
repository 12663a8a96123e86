-- result is read by column position (DBResult.init: SELECT * FROM result), so it is
-- created here, before any other file adds to it.

CREATE TABLE result (
	result_id serial PRIMARY KEY,
	hash bigint,
	status text,
	version integer,
	json_hash_key bigint,
	site_review_id integer,
	last_plan_id integer,
	random double precision,
	found_time timestamp,
	partner_id integer,
	feed_count integer,
	last_refacet timestamp,
	date_created timestamp DEFAULT now()
);
