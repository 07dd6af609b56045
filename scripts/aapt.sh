#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied every AAR
# dependency to target/aar/.
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) goes into target/classes
#  2. Debian's aapt v1 compiles src/main/res and every AAR's res/ into target/resources.apk (read by
#     Robolectric) and writes R.java with final ids for the app, for each AAR package whose classes
#     read their own R, and for the barcode scanner plugin whose R.string.cancel the code uses.
#     Robolectric reads the manifest inside that apk, so the apk is the example host app's: its
#     manifest is the plugin's src/main/AndroidManifest.xml merged with the app's activity.
set -e
T=target
EXTRA="barcodescanner.xservices.nl.barcodescanner"
GEN=$T/generated-sources/r
mkdir -p $T/classes
RES=""; PKGS="$EXTRA"
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -f "$d"/.unpacked ]; then
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
    done
    if [ -d "$d"/res ]; then
      # aapt v1 against AGP-built AARs: <id name="x"/>; android: attrs declared again with a format;
      # layouts that use @id/x above the line that declares @+id/x
      find "$d"/res -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d"/res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d"/.unpacked
  fi
  [ -d "$d"/res ] && RES="$RES -S $d/res"
  p=$(tr '\n' ' ' < "$d"/AndroidManifest.xml | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -n "$p" ] && [ -f "$d"/classes.jar ] &&
     unzip -p "$d"/classes.jar | grep -aq "$(echo "$p" | tr . /)/R\\$"; then
    PKGS="$PKGS:$p"
  fi
done
# nothing changed since the last run: keep R.java as it is, so javac stays incremental
if [ -f $T/resources.apk ] && [ -d "$GEN" ] &&
   [ -z "$(find src/main/res example/AndroidManifest.xml $T/aar -newer $T/resources.apk | head -1)" ]; then
  exit 0
fi
rm -rf "$GEN"; mkdir -p "$GEN"
exec aapt package -f -m --auto-add-overlay \
  -M example/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J "$GEN" -F $T/resources.apk
