#!/bin/bash
# Build step (run by Maven in initialize): unpacks the AARs that Maven copied to target/aars and
# target/test-aars, puts their classes on the class path, and makes R and resources.ap_ with aapt.
set -e
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
packages=eu.soltavia.androidinbackground
for a in $t/aars/*.aar $t/test-aars/*.aar; do
  name=$(basename "$a" .aar)
  out=$t/classes
  if [[ $a == $t/test-aars/* ]]; then
    [ -e "$t/aars/$name.aar" ] && continue
    out=$t/test-classes
  fi
  d=$t/aar/$name
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && unzip -qo "$j" -d $out
  done
  if [ -n "$(ls "$d"/res 2>/dev/null)" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on android: attributes
    find "$d"/res -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    res+=(-S "$d"/res)
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages $packages -F $t/resources.ap_
cp src/main/AndroidManifest.xml $t/AndroidManifest.xml
