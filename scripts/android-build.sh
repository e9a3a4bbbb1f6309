#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that dependency:copy left in target/aar
# (their classes into target/classes, test ones into target/test-classes), then runs Debian's aapt
# once over the app's resources and theirs, writing the R classes and the resource package that
# Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
res_dirs=()
unpack() {
    local aar=$1 classes=$2 dir
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir" "$classes"
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ]; then res_dirs+=(-S "$dir/res"); fi
}
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do unpack "$aar" "$target/test-classes"; done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_dirs[@]}" \
    --extra-packages android.support.v7.appcompat:com.akexorcist.roundcornerprogressbar \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
