#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin): unpacks the AARs Maven copied,
# puts their classes on the class paths, runs aapt for R.java and the resource package, and writes
# the test_config.properties Robolectric reads to find the app.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
android=$target/android
mkdir -p "$android/exploded" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
packages=()
res=()
for kind in aar test-aar; do
  [ -d "$android/$kind" ] || continue
  [ "$kind" = aar ] && classes=$target/classes || classes=$target/test-classes
  for aar in "$android/$kind"/*.aar; do
    dir=$android/exploded/$(basename "$aar" .aar)
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -x "META-INF/*" -d "$classes" || [ $? = 11 ]; fi
    done
    [ "$kind" = aar ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 24 --target-sdk-version 25 \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" -S "$base/stubs/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$android/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$android/resources.ap_
android_custom_package=walking.nackon.com.superalarmmanager
PROPS
