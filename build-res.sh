#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the support library AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path (target/classes;
# the test AARs' into target/test-classes), makes the R classes of the app and the libraries with
# aapt, and writes the resource package and the test_config.properties that Robolectric reads.
set -e
T=$1
FRAMEWORK_RES=$2
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/gen"
res=()
for f in "$T"/aar/*.aar; do
  d=$T/aar-unpacked/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  out=$T/classes
  case $f in *androidx.test*) out=$T/test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$FRAMEWORK_RES" -J "$T/gen" -F "$T/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.alex.mynotes\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
