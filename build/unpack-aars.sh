#!/usr/bin/env bash
# Takes classes.jar out of each AAR that Maven copied to target/aars/{main,test}
# and unpacks it into target/classes (main) or target/test-classes (test).
# The resources of the app's AARs (main) are taken out too, into target/aars/res/<aar>, and
# target/aars/aapt-args gets aapt's options for them: each one's res folder (-S, after the app's
# own) and its package, so that aapt also emits the R class that the AAR's code reads. The
# packages given as $2 (colon-separated) are emitted as well.
set -euo pipefail
target="$1"
packages="${2:-}"
sdirs=""
for scope in main test; do
  dest="$target/classes"; [ "$scope" = test ] && dest="$target/test-classes"
  mkdir -p "$dest" "$target/aars/jars"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ "$scope" = main ]; then
      res="$target/aars/res/$name"
      if [ ! -e "$res.done" ] || [ "$aar" -nt "$res.done" ]; then
        rm -rf "$res"; mkdir -p "$res"
        (cd "$res" && jar xf "$aar" res AndroidManifest.xml 2>/dev/null || true)
        touch "$res.done"
      fi
      if [ -n "$(ls -A "$res/res" 2>/dev/null)" ]; then
        sdirs="$sdirs -S $res/res"
        pkg=$(grep -o 'package="[^"]*"' "$res/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        packages="${packages:+$packages:}$pkg"
      fi
    fi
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
printf "%s" "${packages:+--extra-packages $packages}$sdirs" > "$target/aars/aapt-args"
