#!/bin/sh
# loadCsvGeneric.sh <csv file> <schema> <server> <user> <password> <database>: loads a CSV into the
# table named after the file (without extension) in the schema; the header line names its columns.
table=$(basename "$1")
table=${table%.*}
PGPASSWORD="$5" psql -h "$3" -U "$4" -d "$6" -v ON_ERROR_STOP=1 -q \
	-c "\\copy $2.$table ($(head -n 1 "$1")) FROM '$1' WITH (FORMAT csv, HEADER true)"
