DROP TABLE IF EXISTS entity_${regressionTag};
DROP TABLE IF EXISTS entity_result_${regressionTag};
