#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes to the class paths, res/ to aapt) and runs Debian's aapt:
# R for the app, for each AAR's package and for the other R packages the code imports,
# and the resource apk that Robolectric loads (target/resources.ap_, found through test_config.properties).
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
packages="com.lm.android.utils:com.hyphenate.easeui:com.shanbay.mock.api:omrecorder"
res_args=()
for aar in "$T"/aars/all/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  if [ -e "$T/aars/compile/$name.aar" ]; then classes="$T/classes"; else classes="$T/test-classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -e "$T/aars/compile/$name.aar" ]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" "${asset_args[@]}" -J "$T/generated-sources/r" \
  --extra-packages "$packages" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.torlanex.android.zuoyejun.shev
PROPS
