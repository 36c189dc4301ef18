#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, takes SplashScreen.java and its res from the
# npm package, makes R and the resource APK with aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p $t/gen $t/classes $t/test-classes/com/android/tools
res="-S src/main/res" pkgs=org.devio.rn.splashscreen
for a in $t/aar/*.aar; do
  d=${a%.aar}; n=$(basename $d)
  mkdir -p $d && (cd $d && jar xf $a)
  case $n in monitor-*|espresso-*) out=test-classes;; *) out=classes;; esac
  [ -f $d/classes.jar ] && (cd $t/$out && jar xf $d/classes.jar)
  # aapt 1 reads no <id name="x"/>
  [ -f $d/res/values/values.xml ] && sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' $d/res/values/values.xml
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
if [ ! -d $t/splash ]; then
  mkdir -p $t/splash && (cd $t/splash && npm pack -q react-native-splash-screen@3.3.0 >/dev/null && tar xzf *.tgz)
  # its alias of layout/launch_screen clashes with ours in aapt 1
  rm $t/splash/package/android/src/main/res/values/refs.xml
fi
s=$t/splash/package/android/src/main
mkdir -p $t/gen/org/devio/rn/splashscreen && cp $s/java/org/devio/rn/splashscreen/SplashScreen.java $_
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -S $s/res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/res.ap_ --extra-packages $pkgs
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $PWD/src/main/AndroidManifest.xml $t/res.ap_ \
  > $t/test-classes/com/android/tools/test_config.properties
