#!/usr/bin/env bash
# Makes R and the resource apk with Debian's aapt: unpacks the AARs that Maven copied to
# target/aar, puts their classes.jar and libs/*.jar contents in target/classes, compiles src/main/res with each
# AAR's res and src/main/assets over Android's framework, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=(com.valdavio.littleant com.photoselector com.lantavel.view org.webrtc touchvg.core com.pili.pldroid.playerdemo it.liuting.imagetrans)
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$t/aar-unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$t/classes" || [ $? -eq 11 ]; fi
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$t/resources.apk"
cp src/main/AndroidManifest.xml "$t/AndroidManifest.xml"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.apk
android_merged_manifest=$PWD/$t/AndroidManifest.xml
android_custom_package=com.valdavio.littleant.student
PROPS
