#!/bin/sh
# moveContentRegressionTestReport.sh <product> <region> <work schema> <report name> <quarter>: moves
# the content-regression report beside this script to the report HTTP server, as
# <product>/<region>/<quarter>/<report name>, through the upload command REPORT_HTTP_SERVER
# (default: the stand-in stubs/report_http_server.sh of the project folder the program runs in).
set -e
dir=$(dirname "$0")
sh "${REPORT_HTTP_SERVER:-stubs/report_http_server.sh}" "$dir/$4" "$1/$2/$5/$4"
rm "$dir/$4"
