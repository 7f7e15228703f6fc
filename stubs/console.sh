#!/usr/bin/env bash
# Starts the program: builds it, then runs the app under Robolectric with the engine stand-in's console
# (stubs/org/cocos2dx/lib/Console.java), which reads one bridge call per line from standard input.
set -e
cd "$(dirname "$0")/.."
out="${BUILD_DIR:-$PWD/target}"
mvn -q -B test-compile dependency:build-classpath -DbuildDir="$out" -Dmdep.outputFile="$out/console.cp" -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
  -cp "$out/classes:$out/test-classes:$out/aar/monitor/classes.jar:$(cat "$out/console.cp")" org.cocos2dx.lib.Console
