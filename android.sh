#!/usr/bin/env bash
# Build step, run by Maven in generate-sources after it copies the AARs to target/aars:
# unpacks each AAR, puts its classes on the class path (androidx.test's on the test one),
# compiles res/ with every AAR's res/ as overlays into R.java and a resource apk with aapt,
# and writes the file that points Robolectric at the manifest and that apk.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=com.weldanix.clientlib
for aar in $(find $t/aars -name '*.aar' | sort); do
    d=$t/aar/${aar#$t/aars/}
    d=${d%.aar}
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    case "$aar" in */androidx/test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ]; then pkgs+=":$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.langsungtembusaman.bestBTSmusicnew
END
