#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied, compiles src/main/res with the libraries' resources
# through aapt into R classes and a resource package, and tells Robolectric where that package is.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes/com/android/tools $T/test-classes
res=(-S src/main/res); pkgs=(com.belronor.android.framework)
unpack() { # $1 aar, $2 where its classes go
  local d=${1%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; rm -rf "$2/META-INF"; fi
}
for a in $T/aars/*.aar; do
  unpack "$a" $T/classes; d=${a%.aar}
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-classes; done
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package com.belronor.android.weather \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
# aapt writes a Manifest.java beside each R; the project's own weather/Manifest.java is the one kept.
find $T/generated-sources/r -name Manifest.java -delete
# The manifest itself too, so that Robolectric registers its receivers.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.belronor.android.weather\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $T/classes/com/android/tools/test_config.properties
