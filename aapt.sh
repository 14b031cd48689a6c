#!/usr/bin/env bash
# The Android build's resource step, run by Maven: unpacks each AAR and puts its classes on the class
# path (the test-only ones on the test class path), has Debian's aapt make R.java for the app and
# every library package and the resources apk, and tells Robolectric where they are.
set -e
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
rm -rf "$t/splash-res"
cp -r node_modules/react-native-splash-screen/android/src/main/res "$t/splash-res"
# Its refs.xml aliases layout/launch_screen, which the app's own layout provides.
rm "$t/splash-res/values/refs.xml"
res=(-S src/main/res -S "$t/splash-res")
pkgs=org.devio.rn.splashscreen
for f in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  a=${f%.aar}
  rm -rf "$a" && mkdir "$a" && (cd "$a" && jar xf "$f")
  case $f in */aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ -f "$a/classes.jar" ] && (cd "$out" && jar xf "$a/classes.jar")
  [ -d "$a/res" ] && res+=(-S "$a/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.calrafen.cashier
END
