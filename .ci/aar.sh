#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks the AARs that Maven resolved, their classes into the class
# folders and their resources for aapt, then runs Debian's aapt once to write R into the app's packages and
# every library package, and the resource APK that Robolectric loads.
set -euo pipefail
target=$1
packages=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/aapt"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" "$target/aapt"

res_args=(-S "$base/src/main/res")
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
extra=$packages

unpack() { # $1 aar, $2 class folder
  local dir
  dir=$aars/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
  for jar in "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  echo "$dir"
}

IFS=: read -r -a app_aars < "$target/aars.txt" || true
for aar in "${app_aars[@]}"; do
  dir=$(unpack "$aar" "$target/classes")
  if [ -d "$dir/res" ]; then
    # aapt 1 does not read three aapt2 constructs
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
  if [ -s "$dir/R.txt" ]; then
    extra=$extra:$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

if [ -s "$target/test-aars.txt" ]; then
  IFS=: read -r -a test_aars < "$target/test-aars.txt" || true
  for aar in "${test_aars[@]}"; do unpack "$aar" "$target/test-classes" > /dev/null; done
fi

rm -f "$target/aapt/resources.ap_"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$target/generated-sources/aapt" --extra-packages "$extra" \
  -F "$target/aapt/resources.ap_" 2>&1 | grep -v 'Invalid ID 0x00000000' || true
test -f "$target/aapt/resources.ap_"
