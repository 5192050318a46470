#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, makes R with Debian's aapt,
# writes Robolectric's test_config.properties, and compiles the MakSekure stand-in with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aars
mkdir -p $target/classes $target/generated-sources/r $target/test-classes/com/android/tools $target/native

res_args=()
packages=()
for aar in $aars/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d $target/classes -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r -F $target/resources.ap_

here=$(pwd)
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$target/resources.ap_
android_custom_package=mix.player.video.iwasp
PROPS

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o $target/native/libMakSekure.so stubs/native/MakSekure.c
