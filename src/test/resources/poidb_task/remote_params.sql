CREATE TABLE remote_run AS SELECT '${tag}'::varchar AS tag, '${unset}'::varchar AS unset;
