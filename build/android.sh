#!/bin/bash
# Android part of the Maven build (run by the pom in generate-sources): unpacks the AARs that
# dependency:copy put into target/aar, merges their classes into target/aar-classes.jar, and runs
# Debian's aapt over src/main/res and the AARs' res: R.java for framework.base and for every library
# package, and the resource apk with the config Robolectric reads.
set -e
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
aar=$target/aar
merged=$target/aar-merged

for f in "$aar"/*.aar; do
    d=${f%.aar}
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
        rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$f")
        # aapt v1 refuses a format on android: attributes inside a declare-styleable
        [ -f "$d/res/values/values.xml" ] && sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g' "$d/res/values/values.xml"
        rm -f "$target/aar-classes.jar"
    fi
done

if [ ! -f "$target/aar-classes.jar" ]; then
    rm -rf "$merged" && mkdir -p "$merged"
    for d in "$aar"/*/; do
        for j in "$d"classes.jar "$d"libs/*.jar; do
            [ -f "$j" ] && (cd "$merged" && jar xf "$j")
        done
    done
    rm -rf "$merged/META-INF"
    jar cf "$target/aar-classes.jar" -C "$merged" .
fi

res=() packages=()
for d in "$aar"/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=framework.base
PROPS
