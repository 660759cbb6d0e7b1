#!/usr/bin/env bash
# Run by the build in target/: unpacks the AARs that the dependency plugin copied to aar/, puts their
# classes into classes/, and compiles the res of the support library and Play services with the app's own
# into R and app.apk, which Robolectric finds through test_config.properties. $1 is the project's folder.
set -e
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=; pkgs=
for a in aar/*.aar; do
    d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f $j ] && unzip -qo $j -d classes
    done
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    case $a in aar/com.android.support.*|aar/android.arch.*|aar/com.google.*) [ -d $d/res ] && res="$res -S $d/res";; esac
done
aapt package -f -m --auto-add-overlay -M $1/src/main/AndroidManifest.xml -S $1/src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -J generated-sources/r -F app.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $PWD/app.apk $1/src/main/AndroidManifest.xml \
    > test-classes/com/android/tools/test_config.properties
