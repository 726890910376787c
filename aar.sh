#!/bin/sh
# Called by the pom (generate-sources) with every resolved AAR. Unpacks each one, puts its classes
# into target/classes, and runs aapt over the app's res/ and the AARs' res/ to make R.java for each
# package (target/gen) and the resource APK Robolectric reads (target/resources.ap_).
set -e
rm -rf target/aar target/gen
mkdir -p target/aar target/classes target/gen
RES= PKGS=
for aar; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ]; then RES="$RES -S $dir/res"; fi
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J target/gen -F target/resources.ap_
