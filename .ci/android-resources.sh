#!/usr/bin/env bash
# Maven's generate-sources step: puts each AAR's classes on the class path (target/classes, test-only AARs in
# target/test-classes), compiles every library's resources and the app's own with aapt2, and links them into
# target/resources.ap_ with R for the app and each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r

runtime=$(tr ":" "\n" < $T/aars.txt; echo; ls $T/extra-aars/*.aar)
testonly=$(tr ':' '\n' < $T/test-aars.txt | grep -vxF -f <(echo "$runtime") || true)

links=()
packages=()
for aar in $runtime $testonly; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/AndroidManifest.xml" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    out=$T/classes
    if echo "$testonly" | grep -qxF "$aar"; then out=$T/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$dir/res.zip" ] || aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        links+=(-R "$dir/res.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt2 compile --dir src/main/res -o $T/app-res.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
    --min-sdk-version 21 --target-sdk-version 34 --auto-add-overlay "${links[@]}" -R $T/app-res.zip \
    --java $T/generated-sources/r --extra-packages "$extra"
