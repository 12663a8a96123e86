#!/bin/sh
# moveReport.sh <product> <region> <work schema> <quarter> <report file name>: moves the report
# beside this script to the report HTTP server, as <product>/<region>/<quarter>/<report file name>,
# through the upload command REPORT_HTTP_SERVER (default: the stand-in
# stubs/report_http_server.sh of the project folder the program runs in).
set -e
dir=$(dirname "$0")
sh "${REPORT_HTTP_SERVER:-stubs/report_http_server.sh}" "$dir/$5" "$1/$2/$4/$5"
rm "$dir/$5"
