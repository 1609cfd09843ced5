#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of each AAR in target/aars into target/classes,
# builds R and target/resources.ap_ with aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=fr.castorflex.android.circularprogressbar
for a in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$t/classes" && jar xf "$j"); fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.tubemusic.youtubeenka\n' \
    "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
