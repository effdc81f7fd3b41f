#!/bin/sh
# Makes R.java for com.ws.WinCam and for every AAR library package with Debian's aapt, and the
# resource APK that Robolectric loads; unpacks the AARs' classes.jar into target/classes.
# Usage: sh scripts/resources.sh <target dir>   (run by Maven in generate-sources)
set -e
target=$1
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res=""
packages=""
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar"
    unzip -qqo "$file" 'classes.jar' 'res/*' AndroidManifest.xml -d "$aar" || true
    if [ -d "$aar/res" ]; then
        # aapt 1 and the Android 10 framework know neither lStar nor the short <id/> form.
        find "$aar/res" -path '*/values*/*.xml' -exec sed -i \
            -e '/<attr name="android:lStar"\/>/d' \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res="$res -S $aar/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
    if [ -f "$aar/classes.jar" ]; then
        unzip -qqo "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I "$framework" -J "$gen" --extra-packages "${packages#:}" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ws.WinCam
EOF
