#!/usr/bin/env bash
# Runs tests with Maven, one run at a time on this machine (they share target/ and the stand-in
# server's ports). Usage: build/test.sh [TEST-PATTERN]   e.g. build/test.sh 'PsdLogin*'
cd "$(dirname "$0")/.."
exec flock /tmp/peltevel-mvn.lock mvn -B test ${1:+-Dtest="$1"} -Dsurefire.failIfNoSpecifiedTests=false
