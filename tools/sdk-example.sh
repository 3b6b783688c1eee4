#!/usr/bin/env bash
# The README's SDK example: the ad SDK's host part (src/test/java/sg/vallavio/laylio2/start/SdkExample.java),
# built and run as the start command is, reading stream metadata and live reporting from standard input.
START_MAIN=sg.vallavio.laylio2.start.SdkExample exec bash "$(dirname "$0")/start.sh" "$@"
