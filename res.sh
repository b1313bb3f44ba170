#!/bin/sh
# Puts the classes of the AARs that Maven copied to target/aar on the class path (target/classes),
# then makes the R classes and the resources apk that Robolectric reads with Debian's aapt.
set -e
cd target
mkdir -p classes gen
res="" pkgs=""
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  [ ! -d "$d/res" ] || res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# Forms of the newer library resources that Debian's aapt does not read
find aar -path '*/res/*.xml' | xargs sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/"@id\//"@+id\//g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.apk --extra-packages "${pkgs#:}"
javac -nowarn -d classes $(find gen -name R.java)
