ALTER TABLE entity_result RENAME TO entity_result_${regressionTag};
