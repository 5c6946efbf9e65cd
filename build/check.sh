#!/usr/bin/env bash
# Quick compile check without Maven, in a folder of its own, so that several can run at once.
# Usage: build/check.sh NAME [REGEX]   (NAME: any word; REGEX filters the error lines shown)
# Prints the errors whose file matches REGEX (all if none) to /tmp/check-NAME/errors and
# their count, then the total. Needs one `mvn -B generate-sources` first (AARs, class path).
set -uo pipefail
cd "$(dirname "$0")/.."
name=${1:-all}; filt=${2:-.}
w=/tmp/check-$name
rm -rf "$w"; mkdir -p "$w/r" "$w/classes"
[ -s target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/cp.txt >/dev/null
R_OUT=$w/r AP_OUT=$w/resources.ap_ bash build/aar.sh > "$w/aapt.log" 2>&1 || { cat "$w/aapt.log"; echo "aapt failed"; exit 1; }
find src/main/java stubs "$w/r" -name '*.java' 2>/dev/null > "$w/sources"
cp="$(cat target/cp.txt):$(ls target/aar-x/*/classes.jar target/aar-x/*/libs/*.jar 2>/dev/null | grep -v androidx.test | tr '\n' :)"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -Xlint:none -proc:none \
  -d "$w/classes" -cp "$cp" @"$w/sources" > "$w/log" 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error' "$w/log" | grep -E "$filt" > "$w/errors"
echo "errors in $filt: $(wc -l < "$w/errors")   (details: $w/log, list: $w/errors)"
echo "javac errors, all: $(grep -cE '^[^ ].*\.java:[0-9]+: error' "$w/log")"
