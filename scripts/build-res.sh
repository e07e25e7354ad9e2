#!/usr/bin/env bash
# Unpacks the support library's AARs (classes onto the class path, res/ to aapt), makes R with aapt
# and writes the test_config.properties through which Robolectric finds the app's resources.
# Called by the pom in generate-sources with the build directory as $1.
set -euo pipefail
out=$1
res=()
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
for a in "$out"/aar/*.aar; do
  d="$out/aar/$(basename "$a" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.mediacompat:android.support.v7.recyclerview:android.support.transition:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.graphics.drawable \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lorrovik.car\n' \
  "$out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$out/test-classes/com/android/tools/test_config.properties"
