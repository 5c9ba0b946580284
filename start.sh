#!/usr/bin/env bash
# Starts the game app: builds, then runs host.StartHost (publisher-server stand-in on 127.0.0.1,
# MainActivity under Robolectric, the LayaAir console reading stdin). See README.md.
set -e
cd "$(dirname "$0")"
MVN=${MVN:-mvn}
BUILD_DIR=${BUILD_DIR:-$PWD/target}
$MVN -q -B process-test-classes dependency:build-classpath -Dmdep.outputFile="$BUILD_DIR/start.classpath" >&2
exec java $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "$BUILD_DIR/test-classes:$BUILD_DIR/classes:$BUILD_DIR/monitor/classes.jar:$(cat "$BUILD_DIR/start.classpath")" \
  org.junit.runner.JUnitCore host.StartHost
