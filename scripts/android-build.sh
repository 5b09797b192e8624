#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin at generate-sources):
# unpacks the AARs that Maven copied, puts their classes on the class path (the build's classes folder), then one aapt
# run over src/main/res and every AAR's res makes all R classes and the resource apk that
# Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$here/target}
aars=$target/aars
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools"

app_package=com.calvabex
# R packages the code imports besides the manifest's own.
packages=(com.calvabex.mflib_common com.calvabex.wsimapsdk com.sybemex.forecastsdk com.bradanor.velocityweather)
res_args=(-S "$here/src/main/res")

for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  stamp=$dir/.unpacked
  if [ ! -f "$stamp" ] || [ "$dir/classes.jar" -nt "$stamp" ] || [ ! -d "$classes/androidx" ]; then
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    # Debian's aapt wants <item type="id"> where some AARs write <id>.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$stamp"
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

[ -d "$here/src/main/assets" ] && res_args+=(-A "$here/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -J "$gen" -M "$here/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_" >/dev/null

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF
