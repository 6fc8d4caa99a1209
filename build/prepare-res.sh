#!/usr/bin/env bash
# Build step (called from pom.xml): unpacks the .aar dependencies (their classes.jar for the compilers and
# Robolectric, their res/ for aapt), mends the two constructs aapt1 rejects in them, then compiles
# src/main/res with Debian's aapt into R classes (the app's and every library's) and the resource apk
# that Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1 aars=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/aar-res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
resargs=() pkgs=()
IFS=: read -ra list <<< "$aars"
for aar in "${list[@]}"; do
  name=$(basename "$aar" .aar)
  d=$target/aar-res/$name
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && cp "$d/classes.jar" "$target/aar/$name.jar"
    if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do cp "$j" "$target/aar/$name-$(basename "$j")"; done; fi
    if [ -d "$d/res" ]; then
      grep -rlE '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
      grep -rl 'android:lStar' "$d/res" | xargs -r sed -i '/<attr name="android:lStar"/d' || true
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${resargs[@]}" -I "$fw" -F "$target/resources.ap_" -J "$target/generated-sources/r" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralnotor.test
PROPS
