#!/bin/sh
# generateComparisionReport.sh <current schema> <reference schema>: writes beside this script the
# statistics report (the rows of each table of the current schema), the comparison statistics
# report (those rows against the same table's in the reference schema) and the ID-shift report (the
# source ids whose POI id changed, from the schemas' place_source_id_poi_id): one-sheet workbooks
# named as ReportNameUtil names them, Report_<...>.xlsx, TestReport_<...>.xlsx and IdShift_<...>.xlsx.
# psql reaches the database through the libpq environment (PGHOST, PGPORT, PGDATABASE, PGUSER,
# PGPASSWORD).
set -e
trap 'rm -rf "$t"' EXIT
dir=$(cd "$(dirname "$0")" && pwd)
names=$(echo "$1 $2" | awk '{ n = split($1, w, "_"); m = split($2, r, "_"); if (n < 5 || n > 6 || m < 5 || m > 6) exit 1
	o = n - 5; p = m - 5; print w[1] "_" w[2 + o] "_" w[3 + o] "_" w[4 + o], toupper(substr(w[1], 1, 1)) substr(w[1], 2) "_" \
		toupper(w[2 + o]) "_" toupper(w[3 + o]) "_" w[4 + o] "_vs_" toupper(r[3 + p]) "_" r[4 + p] }')

# xlsx <file>: a one-sheet workbook of the rows of the query read from stdin, its header row first
xlsx() {
	t=$(mktemp -d)
	mkdir -p "$t/_rels" "$t/xl/_rels" "$t/xl/worksheets"
	x=http://schemas.openxmlformats.org tab=$(printf '\t')
	echo "<Types xmlns=\"$x/package/2006/content-types\"><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/><Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/><Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/></Types>" > "$t/[Content_Types].xml"
	echo "<Relationships xmlns=\"$x/package/2006/relationships\"><Relationship Id=\"r1\" Type=\"$x/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>" > "$t/_rels/.rels"
	echo "<Relationships xmlns=\"$x/package/2006/relationships\"><Relationship Id=\"r1\" Type=\"$x/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>" > "$t/xl/_rels/workbook.xml.rels"
	echo "<workbook xmlns=\"$x/spreadsheetml/2006/main\" xmlns:r=\"$x/officeDocument/2006/relationships\"><sheets><sheet name=\"report\" sheetId=\"1\" r:id=\"r1\"/></sheets></workbook>" > "$t/xl/workbook.xml"
	psql -X -q -v ON_ERROR_STOP=1 -A -F "$tab" -P footer=off -v cur="$1" -v ref="$2" -o "$t/rows"
	awk -F "$tab" -v x="$x" 'BEGIN { print "<worksheet xmlns=\"" x "/spreadsheetml/2006/main\"><sheetData>" }
		{ gsub(/&/, "\\&amp;"); gsub(/</, "\\&lt;"); printf "<row>"; for (i = 1; i <= NF; i++) printf "<c t=\"inlineStr\"><is><t>%s</t></is></c>", $i; print "</row>" }
		END { print "</sheetData></worksheet>" }' "$t/rows" > "$t/xl/worksheets/sheet1.xml"
	(cd "$t" && jar cfM "$out" "[Content_Types].xml" _rels xl)
	rm -rf "$t"
}

out="$dir/Report_${names% *}.xlsx" xlsx "$1" "$2" <<'SQL'
SELECT table_name AS "table", (xpath('/row/n/text()', query_to_xml(format('SELECT count(*) AS n FROM %I.%I', :'cur', table_name), false, true, '')))[1] AS rows
FROM information_schema.tables WHERE table_schema = :'cur' AND table_type = 'BASE TABLE' ORDER BY 1;
SQL
out="$dir/TestReport_${names#* }.xlsx" xlsx "$1" "$2" <<'SQL'
SELECT t.table_name AS "table",
	(xpath('/row/n/text()', query_to_xml(format('SELECT count(*) AS n FROM %I.%I', :'cur', t.table_name), false, true, '')))[1] AS current,
	(SELECT (xpath('/row/n/text()', query_to_xml(format('SELECT count(*) AS n FROM %I.%I', :'ref', r.table_name), false, true, '')))[1]
		FROM information_schema.tables r WHERE r.table_schema = :'ref' AND r.table_name = t.table_name) AS reference
FROM information_schema.tables t WHERE t.table_schema = :'cur' AND t.table_type = 'BASE TABLE' ORDER BY 1;
SQL
out="$dir/IdShift_${names#* }.xlsx" xlsx "$1" "$2" <<'SQL'
SELECT a.source_id, b.poi_id AS reference_poi_id, a.poi_id AS current_poi_id
FROM :"cur".place_source_id_poi_id a JOIN :"ref".place_source_id_poi_id b ON a.source_id = b.source_id
WHERE a.poi_id <> b.poi_id ORDER BY 1;
SQL
