#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks each AAR that Maven copied into target/aar,
# puts its classes on the class path (target/classes, or target/test-classes for test-only AARs),
# makes R and the resource apk with Debian's aapt, and tells Robolectric where they are.
# Usage: resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$(cd "$1" && pwd)
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # AAR CLASSES_FOLDER: the AAR into a folder of its name, its classes into CLASSES_FOLDER
    rm -rf "${1%.aar}" && mkdir -p "${1%.aar}" "$2"
    (cd "${1%.aar}" && jar xf "$1")
    for jar in "${1%.aar}"/classes.jar "${1%.aar}"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar" && rm -rf META-INF)
    done
    return 0
}

overlays=()
packages=()
for file in "$target"/aar/main/*.aar; do
    unpack "$file" "$target/classes"
    aar=${file%.aar}
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        overlays+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
for file in "$target"/aar/test/*.aar; do
    unpack "$file" "$target/test-classes"
done

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -I "$framework" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${overlays[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.elrato.textscanner
EOF
