CREATE TABLE IF NOT EXISTS entity_result (
	id serial PRIMARY KEY,
	result_id integer,
	entity_id integer,
	group_result_id integer,
	accepted boolean,
	recall_strategy varchar(255),
	accept_rule varchar(255),
	groupcost_ms integer
);
