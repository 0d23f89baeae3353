#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, puts their classes in target/classes, runs aapt over the app's resources and the
# AARs' resources (R.java for the app and each library, and target/resources.ap_), and writes
# Robolectric's test config. Argument: the framework-res.apk that aapt links against.
set -euo pipefail
framework=$1
target=target
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -n 1)" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -F "$target/resources.ap_" \
    -M src/main/AndroidManifest.xml -A src/main/assets -I "$framework" \
    --extra-packages "$extra" -S src/main/res "${res_args[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=eg.edu.mans.ibnsina.reservationpatient
EOF
