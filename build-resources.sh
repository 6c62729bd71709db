#!/usr/bin/env bash
# Called by Maven (generate-sources) with the build folder. Puts the classes of every unpacked AAR
# on the class path, builds R for the app, the help component and the AAR packages with Debian's
# aapt, and writes the resource package and config that Robolectric loads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
[ -d "$root/src/main/assets" ] && res_args+=(-A "$root/src/main/assets")
packages=com.melvinia.beacon.ui
while IFS= read -r file; do
  aar=${file%.aar}
  [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  manifest=$aar/AndroidManifest.xml
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  [ -d "$aar/res" ] || continue
  # aapt 1 reads neither <id name="x"/> nor a format on an android: attribute, both aapt2 forms.
  find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  res_args+=(-S "$aar/res")
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
done < <(find "$target/aars" -name '*.aar' 2>/dev/null | sort)

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=io.belvetia
EOF
