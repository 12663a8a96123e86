#!/bin/sh
# copyMichelinConfigToPOIDB.sh <server> <database> <schema> <user> <password> of the Michelin
# config schema (michelin_config_<year>), then the same five of the POI schema: copies every table
# of the Michelin config schema, with its rows, into the POI schema, replacing those of the same
# name there.
set -e
dump=$(mktemp)
trap 'rm -f "$dump"' EXIT
PGPASSWORD="$5" pg_dump -h "$1" -U "$4" -d "$2" -n "$3" --strict-names -O -x -f "$dump"
{ sed -n "s/^CREATE TABLE $3\.\([^ ]*\) .*/DROP TABLE IF EXISTS $8.\1 CASCADE;/p" "$dump"; sed -e '/^CREATE SCHEMA /d' -e "s/\b$3\./$8./g" "$dump"; } \
	| PGPASSWORD="${10}" psql -h "$6" -U "$9" -d "$7" -v ON_ERROR_STOP=1 -q
