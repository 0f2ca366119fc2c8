#!/usr/bin/env bash
# Android build step, run by Maven (exec-maven-plugin) in generate-sources, after
# dependency:copy-dependencies has put the AARs in target/aar. It unpacks each AAR's classes into
# target/classes, compiles the app's and the libraries' resources with aapt into R sources and a
# resources .ap_, writes Robolectric's test config and builds the native-lib stand-in.
# Argument: the JDK's java.home (for the JNI headers).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/native"

res=(-S src/main/res)
packages=()
for aar in "$t"/aar/*.aar; do
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows only the long form of an id item.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
    fi
done
# copy-dependencies leaves old versions behind: the next build copies the AARs anew.
rm -rf "$t/aar"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.norvonix.battery.alarm.vs
PROPS

gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" stubs/native-lib.c -o "$t/native/libnative-lib.so"
