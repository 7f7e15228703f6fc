#!/usr/bin/env bash
# Runs the SCAR example (ScarExample.java beside this file): builds the project, then plays the Unity Ads host's
# part for one SCAR adapter under Robolectric. Argument: talnenor (default), scar or unity.
set -e
cd "$(dirname "$0")/../../.."
out="${BUILD_DIR:-$PWD/target}"
mvn -q -B test-compile dependency:build-classpath -DbuildDir="$out" -Dmdep.outputFile="$out/console.cp" -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
  -cp "$out/classes:$out/test-classes:$out/aar/monitor/classes.jar:$(cat "$out/console.cp")" standin.examples.ScarExample "$@"
