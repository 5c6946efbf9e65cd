#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (classes into
# target/classes, or target/test-classes for androidx.test), then makes R and the
# resource package with Debian's aapt from the manifest, src/main/res and each AAR's res.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rdir=${R_OUT:-$t/generated-sources/r}
apk=${AP_OUT:-$t/resources.ap_}
rm -rf "$rdir"
mkdir -p $t/classes $t/test-classes $t/aar-x "$rdir"
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  x=$t/aar-x/$name
  case "$name" in androidx.test.*) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
  if [ ! -e "$x/.done" ] || [ "$aar" -nt "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    for j in "$x/classes.jar" "$x"/libs/*.jar; do
      [ -e "$j" ] && { unzip -q -o "$j" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$x/.done"
  fi
  case "$name" in androidx.test.*) continue ;; esac
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$apk"
