#!/bin/sh
# Run by pom.xml before compiling: unpacks the AARs that target/aar holds, puts their classes into
# target/classes, and links the app's resources with theirs into target/resources.ap_ and the R
# classes in target/gen (aapt v1 against Debian's framework-res.apk).
set -e
cd target
mkdir -p gen classes
S="" P=""
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d classes; done
  [ -d "$d/res" ] || continue
  # aapt v1 reads neither <id name>, format= on a redeclared android: attr, nor forward @id/ references.
  find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g;
    s/(<attr name="android:[^"]*") format="[^"]*"/\1/g;
    s/<attr format="[^"]*" (name="android:)/<attr \1/g; s/"@id\//"@+id\//g' {} +
  S="$S -S $d/res"
  [ ! -s "$d/R.txt" ] || P="$P:$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $S \
  --extra-packages "${P#:}" -J gen -F resources.ap_
