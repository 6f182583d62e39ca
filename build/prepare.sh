#!/usr/bin/env bash
# Joins the unpacked AARs into the build (Maven puts no AAR on a class path): their classes go into
# target/classes (test AARs into target/test-classes), and Debian's aapt compiles src/main/res with every
# AAR's res into R for the app and each library package, and into target/resources.ap_ for Robolectric.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # folder of .aar files, folder of unpacked AARs
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
  done
}
unpack "$T/aar-files" "$T/aars"
unpack "$T/test-aar-files" "$T/test-aars"

join_classes() { # folder of unpacked AARs, destination
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    [ -f "$d/.joined" ] && continue
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
    done
    touch "$d/.joined"
  done
}
join_classes "$T/aars" "$T/classes"
[ -d "$T/test-aars" ] && join_classes "$T/test-aars" "$T/test-classes"

res_args=()
packages=()
for d in "$T"/aars/*/; do
  [ -d "$d/res" ] || continue
  # aapt v1 does not know <id name="x"/>
  grep -rlE '<id name=' "$d/res" --include='*.xml' | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
  res_args+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res_args[@]}" \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
