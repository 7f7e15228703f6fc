#!/usr/bin/env bash
# Starts the program: builds it, then runs the app under Robolectric with the engine stand-in's console
# (stubs/org/cocos2dx/lib/Console.java), which reads one bridge call per line from standard input.
# With arguments, runs the given main class instead (the examples in stubs/standin/examples), passing it the rest;
# JAVA_OPTS adds JVM options.
set -e
cd "$(dirname "$0")/.."
out="${BUILD_DIR:-$PWD/target}"
mvn -q -B test-compile dependency:build-classpath -DbuildDir="$out" -Dmdep.outputFile="$out/console.cp" -Dmdep.includeScope=test </dev/null >&2
# The emulated device's data partition (android.os.Environment.getDataDirectory, whose free space the
# app's device check reads) is the build folder; the default /data does not exist on the host.
export ANDROID_DATA="$out"
main="${1:-org.cocos2dx.lib.Console}"
[ $# -gt 0 ] && shift
exec java $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
  -cp "$out/classes:$out/test-classes:$out/aar/monitor/classes.jar:$(cat "$out/console.cp")" "$main" "$@"
