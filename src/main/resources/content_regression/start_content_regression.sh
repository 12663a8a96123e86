#!/bin/sh
# start_content_regression.sh <current schema> <reference schema> <filter> <run cases> <report file>:
# starts the external content-regression tool CONTENT_REGRESSION_TOOL (default: the stand-in
# stubs/content_regression_tool.sh of the project folder the program runs in).
exec sh "${CONTENT_REGRESSION_TOOL:-stubs/content_regression_tool.sh}" "$@"
