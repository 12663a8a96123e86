#!/bin/sh
# Stand-in for the external content-regression tool, which compares the POIs of a product schema
# with those of a reference schema. It writes to the report file the POI counts of both, how many
# POIs were added and removed and, when run cases is "true", each added and removed POI id.
# Arguments: current schema, reference schema, filter (a country code the comparison keeps to;
# "null" or empty for all), run cases, report file. psql reaches the database through the libpq
# environment (PGHOST, PGPORT, PGDATABASE, PGUSER, PGPASSWORD).
set -e
[ "$3" = null ] && set -- "$1" "$2" "" "$4" "$5"
psql -X -q -v ON_ERROR_STOP=1 -A -t -F ' ' -v cur="$1" -v ref="$2" -v country="$3" -v cases="$4" -o "$5" <<'SQL'
CREATE TEMP VIEW c AS SELECT id FROM :"cur".place_main WHERE :'country' IN ('', country);
CREATE TEMP VIEW r AS SELECT id FROM :"ref".place_main WHERE :'country' IN ('', country);
CREATE TEMP VIEW d AS SELECT 'added' AS change, id FROM (SELECT id FROM c EXCEPT SELECT id FROM r) a
	UNION ALL SELECT 'removed', id FROM (SELECT id FROM r EXCEPT SELECT id FROM c) b;
SELECT 'current', :'cur', count(*) FROM c UNION ALL SELECT 'reference', :'ref', count(*) FROM r;
SELECT change, count(*) FROM d GROUP BY change ORDER BY change;
SELECT change, id FROM d WHERE :'cases' = 'true' ORDER BY change, id;
SQL
