#!/usr/bin/env bash
# Builds the app and starts it in Robolectric with the game page's and the sign-in's stand-ins
# (PageStandIn); the page's actions come from standard input, one a line.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -Djavax.net.ssl.trustStore=stubs/localhost.p12 -Djavax.net.ssl.trustStorePassword=localhost \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.galnetra.famistamo.PageStandIn
