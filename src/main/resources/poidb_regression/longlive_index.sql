CREATE INDEX ON entity_result USING btree (entity_id);
CREATE INDEX ON entity_result USING btree (origin_entity_id);
CREATE INDEX ON entity_result USING btree (result_id);
