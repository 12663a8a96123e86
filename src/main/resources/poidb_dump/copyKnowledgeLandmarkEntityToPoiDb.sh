#!/bin/sh
# copyKnowledgeLandmarkEntityToPoiDb.sh <server> <database> <schema> <user> <password> of the
# <region>_longlive schema, then the same five of the POI schema: copies the table
# knowledge_landmark_entity, with its rows, from the longlive schema into the POI schema, replacing
# the one there.
set -e
dump=$(mktemp)
trap 'rm -f "$dump"' EXIT
PGPASSWORD="$5" pg_dump -h "$1" -U "$4" -d "$2" -t "$3.knowledge_landmark_entity" --strict-names -O -x -f "$dump"
{ sed -n "s/^CREATE TABLE $3\.\([^ ]*\) .*/DROP TABLE IF EXISTS $8.\1 CASCADE;/p" "$dump"; sed "s/\b$3\./$8./g" "$dump"; } \
	| PGPASSWORD="${10}" psql -h "$6" -U "$9" -d "$7" -v ON_ERROR_STOP=1 -q
