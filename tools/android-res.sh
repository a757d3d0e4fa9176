#!/usr/bin/env bash
# Unpacks the androidx AARs that Maven copied to target/aars, puts their classes on the class
# path (target/classes), and lets Debian's aapt make R and the resource package from the app's
# res and the AARs' res. Robolectric finds both through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_dirs=(-S src/main/res)
packages=com.lorrilix.yourstock.yoo:app:com.lorrilix.yourstock.alphabet
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -qq -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$T/classes"
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes"; done
    if [ -d "$d/res" ]; then
        # aapt v1 knows the API 29 framework only: rename android:lStar, write ids as items,
        # and drop formats on redeclared android: attributes.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
        res_dirs+=(-S "$d/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        [ -s "$d/R.txt" ] && packages="$packages:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${res_dirs[@]}" --extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
