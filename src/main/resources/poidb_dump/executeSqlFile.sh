#!/bin/sh
# executeSqlFile.sh <sql file> <server> <user> <password> <database>: runs the SQL file with psql,
# stopping at the first error.
PGPASSWORD="$4" psql -h "$2" -U "$3" -d "$5" -v ON_ERROR_STOP=1 -q -f "$1"
