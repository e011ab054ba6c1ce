#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the served AARs' classes on the class paths,
# makes R and the resource APK with Debian's aapt, and tells Robolectric where that APK is.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
# AARs whose resources the app or library code reads at run time; androidx core's resources
# also stand for the support library's (same names), whose own copy aapt can't merge with them.
res_aars="core-1.3.2 fragment-1.2.5 biometric-1.1.0 recyclerview-v7-28.0.0 play-services-base-17.0.0
  play-services-basement-17.0.0 firebase-messaging-22.0.0 HockeySDK-5.2.0"
packages="android.support.compat:android.support.design"

for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # exit code 11: a jar that holds nothing but META-INF (support-v4's)
    unzip -qq -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
done

res_args=()
for name in $res_aars; do
  res_args+=(-S "$t/aar/$name/res")
  packages="$packages:$(grep -o 'package="[^"]*"' "$t/aar/$name/AndroidManifest.xml" | cut -d'"' -f2)"
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" -F "$t/resources.apk"

config=$t/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.honeywell.galaxyapp
PROPS
