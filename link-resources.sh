#!/bin/sh
# Links the app's resources with Debian's aapt, as the Android build would: unpacks each library AAR
# that Maven copied to target/aar, adds its res/ to the link and its classes to target/classes, and
# generates R for the app and for each library package that has resources.
set -e
cd "$(dirname "$0")"
top=$(pwd)
out=target
rm -rf "$out/aar-unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar-unpacked" "$out/generated-sources/r" "$out/classes"
res=""
packages=""
for aar in "$out"/aar/*.aar; do
    dir="$out/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out/classes" && jar xf "$top/$jar"); fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$package"
    fi
done
assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $res \
    $assets -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
