#!/usr/bin/env bash
# Starts the program: builds if needed, starts the stand-in server, then the app under
# Robolectric (StartApp), which prints each screen it reaches and saves screenshots in target/start.
# Usage: ./start.sh [-Dstart.user=PHONE -Dstart.password=PWD -Dstart.screen=CLASS -Dstart.extras=k=v,...]
set -euo pipefail
cd "$(dirname "$0")"
exec 9>/tmp/peltevel-mvn.lock
flock 9
mvn -q -B test-compile
cp=$(mvn -q -B dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=/dev/stdout)
java -Djdk.net.hosts.file=stubs/stubserver/hosts -cp "target/classes:$cp" stubserver.Server &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 2
mvn -B surefire:test -Dtest=StartApp -DtrimStackTrace=false "$@" | grep -v '^\[INFO\] \(Download\|Build\)'
