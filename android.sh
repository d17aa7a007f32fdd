set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""; PKGS=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -d $d/res ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${PKGS#:} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.briravel.fortunasaber
P
