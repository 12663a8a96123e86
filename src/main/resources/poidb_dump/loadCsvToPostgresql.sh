#!/bin/sh
# loadCsvToPostgresql.sh <csv folder> <schema> <table> <database type> <server> <user> <password>
# <database>: creates the schema's tables where missing (the table_create.sql staged beside this
# script), then loads <csv folder>/<table>.csv into the table; the CSV's header line names its
# columns. A table the dump has no file for (metadata_dictionary) is loaded from the file of the
# same name beside this script. The database type only chose the staged files.
set -e
dir=$(dirname "$0")
csv="$1/$3.csv"
[ -f "$csv" ] || csv="$dir/$3.csv"
export PGPASSWORD="$7" PGOPTIONS="-c client_min_messages=warning"
psql -h "$5" -U "$6" -d "$8" -v ON_ERROR_STOP=1 -q -f "$dir/table_create.sql"
psql -h "$5" -U "$6" -d "$8" -v ON_ERROR_STOP=1 -q \
	-c "\\copy \"$2\".$3 ($(head -n 1 "$csv")) FROM '$csv' WITH (FORMAT csv, HEADER true)"
