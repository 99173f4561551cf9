#!/bin/sh
# Builds the library, starts the stand-in endpoint from stubs/ on port 8089 and runs the example
# against it, posting the name=value pairs given (a=1 b=2 when none are).
set -e
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" endpoint.EndpointServer 8089 &
trap 'kill $!' EXIT
sleep 1
[ $# -gt 0 ] || set -- a=1 b=2
java -cp "$CP" example/Example.java example/root "$@"
