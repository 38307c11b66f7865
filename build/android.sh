#!/usr/bin/env bash
# Android part of the Maven build: Debian's aapt merges the app's resources with those of the
# unpacked AARs into R classes and target/resources.ap_, the AARs' classes go on the class path,
# and Robolectric is told where the resources are.
set -euo pipefail
T="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
RES="$T/aar-res"
GEN="$T/generated-sources/r"
rm -rf "$RES" "$GEN"
mkdir -p "$RES" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
libs=()
pkgs=()
rm -rf "$T/aars"
tr ':' '\n' < "$T/aars.txt" | while read -r a || [ -n "$a" ]; do
  n="$(basename "$(dirname "$(dirname "$a")")")"
  mkdir -p "$T/aars/$n" && unzip -qo "$a" -d "$T/aars/$n"
done
for d in "$T"/aars/*/; do
  n="$(basename "$d")"
  dest="$T/classes"
  [[ "$n" == monitor || "$n" == espresso* ]] && dest="$T/test-classes"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$RES/$n"
    # aapt v1 reads these only in its older forms.
    find "$RES/$n" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's/<id\s+name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
       s/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/$1/g;
       s/(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")/$1$2/g' {} +
    find "$RES/$n" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    libs+=(-S "$RES/$n")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m -J "$GEN" -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${libs[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$BASE/src/main/assets" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.data.rabbit.two
PROPS
