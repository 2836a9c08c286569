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

# public.xml pins each resource that src/main/res ships, and every id (declared in ids.xml), to
# its id in the R.java files
mkdir -p "$target/public/values"
python3 - "$base" "$target/public/values/public.xml" <<'PY'
import os, re, sys
base, out = sys.argv[1], sys.argv[2]
res = os.path.join(base, "src/main/res")
shipped = set()
for folder in os.listdir(res):
    for name in os.listdir(os.path.join(res, folder)):
        if folder.startswith("values"):
            text = open(os.path.join(res, folder, name), encoding="utf-8").read()
            for kind, item in re.findall(r'<(string|color|dimen|style|attr)\s+name="([^"]+)"', text):
                shipped.add((kind, item))
        else:
            shipped.add((folder.split("-")[0], name.split(".")[0]))
entries = {}
for r in ("com/fpt/fci/ekycfull/R.java", "com/fpt/fci/ekybfull/R.java"):
    kind = None
    for line in open(os.path.join(base, "src/main/java", r), encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
        if m and kind != "styleable" and (kind == "id" or (kind, m.group(1)) in shipped):
            entries[(kind, m.group(1))] = int(m.group(2))
with open(out, "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (kind, name), value in sorted(entries.items()):
        f.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, value))
    f.write("</resources>\n")
with open(os.path.join(os.path.dirname(out), "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, name in sorted(entries):
        if kind == "id":
            f.write('    <item type="id" name="%s" />\n' % name)
    f.write("</resources>\n")
PY

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$target/public" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the SDK's own R classes are the given R.java files
rm -rf "$target/generated-sources/r/com/fpt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.fpt.fci.ekycfull
PROPS
