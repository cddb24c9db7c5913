#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of each AAR on the class path,
# and those of the test AARs on the test class path, makes R and the resource package with Debian's aapt, tells Robolectric where they are,
# and makes the certificate of the stand-in server when it is missing.
set -e
shopt -s nullglob
cd "$(dirname "$0")"
T=$(realpath -m "${2:-target}")
mkdir -p $T/classes $T/generated-sources/r $T/aar-res $T/test-classes/com/android/tools
res_args=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d "$T/aar-res/$name" 2>/dev/null || true
  [ -f "$T/aar-res/$name/classes.jar" ] && unzip -qo "$T/aar-res/$name/classes.jar" -d $T/classes
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' -d "$T/aar-res/$name"
    res_args+=(-S "$T/aar-res/$name/res")
  fi
done
for aar in $T/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > $T/aar-test/classes.jar && unzip -qo $T/aar-test/classes.jar -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages androidx.recyclerview:pl.droidsonroids.gif \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jaldeto.xz.admin
PROPS
if [ ! -f $T/server.p12 ]; then
  hosts=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/hosts)
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=${hosts%,}" -keystore $T/server.p12 -storetype PKCS12 -storepass "$1" -keypass "$1" >/dev/null
fi
