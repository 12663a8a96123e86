#!/bin/sh
# Stand-in for the report HTTP server that the pipeline publishes its reports on (another machine,
# reached with scp in production). Publishing copies the file into the server's document root,
# the folder REPORT_HTTP_ROOT (default: report_http_server in the temp folder).
# Arguments: the file, its path on the server.
set -e
root=${REPORT_HTTP_ROOT:-${TMPDIR:-/tmp}/report_http_server}
mkdir -p "$root/$(dirname "$2")"
cp "$1" "$root/$2"
