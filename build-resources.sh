#!/usr/bin/env bash
# Puts the AARs' classes on the class path, compiles the app's resources with aapt2 (Debian's aapt package) into target/resources.ap_,
# writes the libraries' R classes, and tells Robolectric where the resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r target/aar-x
res_zips=(); pkgs=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=target/aar-x/$name
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d target/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir.zip"; res_zips+=("$dir.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in target/test-aar/*.aar; do
  dir=target/aar-x/test-$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d "$dir" && unzip -qo "$dir/classes.jar" -d target/test-classes
done
rm -rf target/classes/META-INF target/test-classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt2 compile --dir src/main/res -o target/aar-x/app.zip
aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay "${res_zips[@]}" -R target/aar-x/app.zip \
  --java target/generated-sources/r --custom-package "${pkgs[0]}" ${extra:+--extra-packages "$extra"}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.vallevan.player\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
