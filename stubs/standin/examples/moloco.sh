#!/usr/bin/env bash
# Runs the Moloco mediation-adapter example (stubs/standin/examples/MolocoExample.java) under Robolectric:
# it plays the AppLovin MAX host's part and prints each adapter listener call.
# JAVA_OPTS=-DOFFICIAL_ADAPTER=true runs the adapter's official-MAX path (bid token first).
set -e
cd "$(dirname "$0")/../../.."
out="${BUILD_DIR:-$PWD/target}"
mvn -q -B test-compile dependency:build-classpath -DbuildDir="$out" -Dmdep.outputFile="$out/console.cp" -Dmdep.includeScope=test </dev/null >&2
exec java $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
  -cp "$out/classes:$out/test-classes:$out/aar/monitor/classes.jar:$(cat "$out/console.cp")" standin.examples.MolocoExample
