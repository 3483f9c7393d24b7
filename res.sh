#!/bin/bash
# Run by the build: unpacks the AARs' classes, and links all resources into target/app.apk for
# Robolectric, with R classes for Capacitor and the AARs. The app's names keep R.java's ids.
set -e
cd "$(dirname "$0")"
cap=node_modules/@capacitor/android/capacitor/src/main
t=target/res
rm -rf $t target/gen && mkdir -p $t/lstar/res/values target/classes target/gen
aapt2 compile --dir $cap/res -o $t/capacitor.zip
aapt2 compile --dir src/main/res -o $t/app.zip
pkgs=
for aar in target/aar/*.aar; do
  d=$t/$(basename $aar .aar)
  unzip -qo $aar -d $d
  unzip -qo $d/classes.jar -d target/classes
  if [ -d $d/res ]; then
    aapt2 compile --dir $d/res -o $d.zip
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  fi
done
# androidx.core uses android:attr/lStar (API 31), which Debian's framework-res.apk (API 29) lacks.
echo '<manifest package="android"/>' > $t/lstar/AndroidManifest.xml
echo '<resources><public type="attr" name="lStar" id="0x01010647"/><attr name="lStar" format="float"/></resources>' \
  > $t/lstar/res/values/attrs.xml
aapt package -f -x -M $t/lstar/AndroidManifest.xml -S $t/lstar/res -F $t/lstar.apk
awk '/ class /{type=$5} /static int/{name=$4; if (type == "style") gsub("_", ".", name);
  printf "com.garremex.pocket:%s/%s = 0x%x\n", type, name, $6}' src/main/java/com/garremex/pocket/R.java > $t/ids.txt
aapt2 link -o target/app.apk --manifest src/main/AndroidManifest.xml -A $cap/assets \
  -I /usr/share/android-framework-res/framework-res.apk -I $t/lstar.apk --stable-ids $t/ids.txt \
  --java target/gen --custom-package com.getcapacitor.android --extra-packages ${pkgs#:} --auto-add-overlay \
  $t/*.zip -R $t/app.zip
