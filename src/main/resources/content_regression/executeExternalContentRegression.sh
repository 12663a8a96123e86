#!/bin/sh
# executeExternalContentRegression.sh <product> <region> <current schema> <reference schema>
# <report name> <quarter> <filter> <run cases>: runs the external content regression of the
# current schema against the reference schema (start_content_regression.sh), its report going
# beside this script, and fails when no report was written.
set -e
dir=$(dirname "$0")
sh "$dir/start_content_regression.sh" "$3" "$4" "$7" "$8" "$dir/$5"
test -s "$dir/$5"
