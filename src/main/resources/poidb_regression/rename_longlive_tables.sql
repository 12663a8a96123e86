ALTER TABLE entity RENAME TO entity_${regressionTag};
ALTER TABLE entity_result RENAME TO entity_result_${regressionTag};
