#!/usr/bin/env bash
# The README's start command: builds, then runs the app from its launcher in Robolectric
# (src/test/java/sg/vallavio/laylio2/start/StartCommand.java), reading commands from standard input.
# START_MAIN names another main class to run the same way (tools/sdk-example.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" "${START_MAIN:-sg.vallavio.laylio2.start.StartCommand}"
