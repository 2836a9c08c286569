#!/usr/bin/env bash
# Unpacks the AARs that the build copied to target/aar-files and compiles src/main/res with their
# resources into a resource APK (Debian's aapt v1), puts the AARs' classes on the compile classpath (target/classes) and names the APK
# for Robolectric. Called by the build (pom.xml, generate-sources) with the project's base folder.
set -euo pipefail
base=$1
target=$base/target
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

extra=()
res=()
for file in "$target"/aar-files/*.aar; do
  aar=$aars/$(basename "$file" .aar)
  if [ ! -e "$aar/.prepared" ]; then
    rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    # aapt v1 reads these AARs only without a format on android: attrs, with ids declared as
    # items and with @+id in layouts
    if [ -d "$aar/res" ]; then
      find "$aar/res" -path '*/values*/*.xml' -exec perl -0pi -e \
        's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g; s/<id name=/<item type="id" name=/g' {} +
      find "$aar/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    touch "$aar/.prepared"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the SDK's own R classes are the given R.java files
rm -rf "$target/generated-sources/r/com/fpt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.fpt.fci.ekycfull
PROPS
