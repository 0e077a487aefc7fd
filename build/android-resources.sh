#!/usr/bin/env bash
# What the Android Gradle plugin would do, for Maven: unpacks the AARs that maven-dependency-plugin
# copied (classes into target/classes, test-only ones into target/test-classes), makes R and the
# resource apk with Debian's aapt, and writes the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
pkg=voicerecording.livehearing.hearingamplifier
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=() extra=()
for f in "$t"/aars/all/*.aar; do
  n=$(basename "$f" .aar) d=$t/aar/$n
  out=$t/test-classes
  [ -f "$t/aars/main/$n.aar" ] && out=$t/classes
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
    # aapt 10 rejects the <id name="x"/> shorthand.
    [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
  fi
  [ "$out" = "$t/classes" ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

# core >= 1.7 uses android:lStar (API 31), which the API-29 framework-res.apk lacks.
l=$t/lstar
if [ ! -f "$l/lstar.apk" ]; then
  mkdir -p "$l/res/values"
  echo '<manifest package="android"/>' > "$l/AndroidManifest.xml"
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > "$l/res/values/attrs.xml"
  aapt package -f -x -M "$l/AndroidManifest.xml" -S "$l/res" -F "$l/lstar.apk"
fi

# The API-29 framework-res.apk knows no foregroundServiceType "microphone" (API 30): aapt gets the
# manifest without it, Robolectric reads the whole one.
mkdir -p "$t/manifest"
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > "$t/manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$t/manifest/AndroidManifest.xml" -I "$fw" -I "$l/lstar.apk" \
  -A src/main/assets -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -S src/main/res "${res[@]}" 2>&1 \
  | { grep -v 'entryCount' || true; }

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS
