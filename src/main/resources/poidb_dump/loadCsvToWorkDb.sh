#!/bin/sh
# loadCsvToWorkDb.sh <csv file> <schema> <server> <user> <password> <database>: loads a vendor
# feed's result-info CSV into the table of the same name in the work schema; the CSV's header
# line names its columns.
table=$(basename "$1")
PGPASSWORD="$5" psql -h "$3" -U "$4" -d "$6" -v ON_ERROR_STOP=1 -q \
	-c "\\copy $2.$table ($(head -n 1 "$1")) FROM '$1' WITH (FORMAT csv, HEADER true)"
