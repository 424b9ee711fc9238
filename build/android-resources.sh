#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, makes R for the app and every library with
# Debian's aapt, and tells Robolectric where the manifest and the resource package are.
# Usage: android-resources.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()

# unpack AAR DESTINATION_FOR_CLASSES
unpack() {
  local aar=$1 classes=$2 dir
  dir=$work/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$classes"
  for jar in "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -d "$classes"
  done
  if [[ -d $dir/res ]] && [[ -s $dir/R.txt ]]; then
    # aapt 1 does not read three forms that aapt2 writes; rewrite this unpacked copy only.
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
       s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
       s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g;
       s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}

for aar in "$target"/aars/main/*.aar; do
  unpack "$aar" "$target/classes"
done
for aar in "$target"/aars/test/*.aar; do
  [[ -f $target/aars/main/$(basename "$aar") ]] || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"

mkdir -p "$target/assets"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.belvera.lifesaver
EOF
