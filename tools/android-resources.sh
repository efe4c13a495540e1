#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
# 1. unpacks each AAR that copy-dependencies put in target/aars: its classes.jar (and libs/*.jar) into
#    target/classes (compile scope) or target/test-classes (test scope), its assets beside the app's;
# 2. compiles the res of the app and of every compile-scope AAR with aapt2 and links them against
#    Debian's framework-res.apk, writing the R classes (final fields) and the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-exploded" "$T/android" "$T/generated-sources/r"
mkdir -p "$T/aar-exploded" "$T/android/flat" "$T/android/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

packages=()
flats=()
for scope in compile test; do
  [ -d "$T/aars/$scope" ] || continue
  [ $scope = compile ] && out="$PWD/$T/classes" || out="$PWD/$T/test-classes"
  for aar in "$T"/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-exploded/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
    done
    [ $scope = compile ] || continue
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/android/assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/android/flat/$name.zip"
      flats+=(-R "$T/android/flat/$name.zip")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

[ -d src/main/assets ] && cp -r src/main/assets/. "$T/android/assets/"
aapt2 compile --dir src/main/res -o "$T/android/flat/app.zip"
extra=$(IFS=:; echo "ca.solredor.creaservice${packages[*]:+:${packages[*]}}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --extra-packages "$extra" --java "$T/generated-sources/r" -A "$T/android/assets" \
  -o "$T/android/resources.apk" "${flats[@]}" -R "$T/android/flat/app.zip"
