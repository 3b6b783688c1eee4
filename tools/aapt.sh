#!/usr/bin/env bash
# Does, inside the Maven build, what Android's build tools would do for this app:
# puts the classes of every .aar (copied to target/aars, target/test-aars) on the class path, and runs
# Debian's aapt over the app's and the libraries' resources and merged manifest to make R (final ids) for the app and for
# each library, and the resource package that Robolectric reads (named in test_config.properties).
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(dirname "$target")
framework=/usr/share/android-framework-res/framework-res.apk

for dir in aars test-aars; do
  for aar in "$target/$dir"/*.aar; do
    rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
  done
done
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for jar in "$target"/aars/*/classes.jar "$target"/aars/*/libs/*.jar; do
  [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
done
for jar in "$target"/test-aars/*/classes.jar; do
  [ -f "$jar" ] && unzip -qo "$jar" -d "$target/test-classes"
done

res=()
packages=()
rm -rf "$target/aar-res"
for aar in "$target"/aars/*/; do
  name=$(basename "$aar")
  if [ -d "$aar/res" ]; then
    cp -r "$aar/res" "$target/aar-res-$name.tmp"
    mkdir -p "$target/aar-res"
    mv "$target/aar-res-$name.tmp" "$target/aar-res/$name"
    # aapt reads ids in values only as <item type="id"/>
    find "$target/aar-res/$name" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$target/aar-res/$name")
  fi
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done

python3 "$base/tools/merge_manifest.py" "$base/src/main/AndroidManifest.xml" "$target/AndroidManifest.xml" \
  "$target"/aars/*/AndroidManifest.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$target/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=sg.vallavio.laylio2
PROPS
