#!/usr/bin/env bash
# Takes classes.jar out of each AAR that Maven copied to target/aars/{main,test}
# and unpacks it into target/classes (main) or target/test-classes (test).
set -euo pipefail
target="$1"
for scope in main test; do
  dest="$target/classes"; [ "$scope" = test ] && dest="$target/test-classes"
  mkdir -p "$dest" "$target/aars/jars"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    stamp="$target/aars/jars/$name.done"
    [ -e "$stamp" ] && [ -e "$dest" ] && [ "$stamp" -nt "$aar" ] && continue
    work="$target/aars/jars/$name"
    rm -rf "$work"; mkdir -p "$work"
    (cd "$work" && jar xf "$aar" classes.jar 2>/dev/null || true)
    if [ -e "$work/classes.jar" ]; then (cd "$dest" && jar xf "$work/classes.jar"); fi
    rm -rf "$dest/META-INF/MANIFEST.MF"
    touch "$stamp"
  done
done
