#!/bin/bash
# Puts the androidx AARs that Maven copied to target/aar/{main,test} on the class paths (their
# classes.jar unzipped into target/classes and target/test-classes) and makes R for the app and for
# every main AAR's package with Debian's aapt, linked against its framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
for kind in main test; do
  dest=$t/classes
  [ $kind = test ] && dest=$t/test-classes
  mkdir -p $dest
  for aar in $t/aar/$kind/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $dest
    done
  done
done

res=() pkgs=()
for d in $t/aar/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
# aapt (v1) refuses <id name="x"/> and the API 31 attribute android:lStar in the AARs' values.
sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
  -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' \
  $t/aar/main/*/res/values*/*.xml
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $t/generated-sources/r -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
