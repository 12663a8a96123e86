DROP TABLE IF EXISTS entity_result_${regressionTag};
