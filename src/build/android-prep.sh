#!/bin/bash
# Runs in generate-sources. Inputs: target/aar-files/*.aar (main), target/test-aar-files/*.aar (test),
# copied there by maven-dependency-plugin:copy-dependencies (plexus has no 'aar' unarchiver, so no unpack-dependencies).
# 1. unpack each AAR to target/aars/<name>/ ; its classes.jar + libs/*.jar -> target/classes (test AARs -> target/test-classes)
# 2. aapt (Debian, v1) : app res + all AAR res -> R.java (app + --extra-packages) + target/resources.ap_
# 3. data-binding classes from the tagged layouts (BindingGen.java)
# 4. Robolectric's com/android/tools/test_config.properties
set -euo pipefail
BASE=${1:?basedir}
OUT=$BASE/target
AAPT=${AAPT:-aapt}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.cszshide.great
EXTRA=(com.cssq.base com.cssq.ad com.qq.e)   # other R packages the app code uses

unpack() { # $1 aar-dir  $2 unpack-root  $3 classes-dest
  mkdir -p "$2" "$3"
  shopt -s nullglob
  for f in "$1"/*.aar; do
    local d="$2/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/MANIFEST.MF' -d "$3"
    done
  done
  shopt -u nullglob
}
# android.support.* -> androidx.* (SmartRefreshLayout is published un-jetified); AndroidX-referencing libs are copied as-is
if [ ! -d "$OUT/aar-files-jetified" ] || [ -n "$(find "$OUT/aar-files" -newer "$OUT/aar-files-jetified" -name '*.aar')" ]; then
  rm -rf "$OUT/aar-files-jetified"
  java -cp "$OUT/jetifier-lib/*" "$BASE/src/build/Jetify.java" "$OUT/aar-files" "$OUT/aar-files-jetified"
fi
unpack "$OUT/aar-files-jetified" "$OUT/aars" "$OUT/classes"
unpack "$OUT/test-aar-files" "$OUT/test-aars" "$OUT/test-aar-classes"
# classes that library binaries reference but that a generator would normally emit (compiled before kotlinc)
javac --release 8 -nowarn -d "$OUT/classes" $(find "$BASE/src/build/prebuilt-java" -name '*.java')
# framework-res is API 29: resources qualified -v30 and up (e.g. values-v31 using @android:color/system_*) cannot link
find "$OUT/aars" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -print -exec rm -rf {} + | sed 's/^/dropped: /'
"$AAPT" dump resources "$FW" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$OUT/framework-attrs.txt"
java -Dfwattrs="$OUT/framework-attrs.txt" "$BASE/src/build/FixAarRes.java" "$OUT/generated-res/values/ids.xml" "$OUT/aars" "$BASE/src/main/res"

RES_ARGS=(-S "$BASE/src/main/res" -S "$OUT/generated-res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
for d in "$OUT"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && EXTRA+=("$pkg")
done
extra=$(printf '%s\n' "${EXTRA[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
rm -rf "$OUT/generated-sources/aapt"; mkdir -p "$OUT/generated-sources/aapt"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FW" -J "$OUT/generated-sources/aapt" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
# R.Styleable_android_X aliases for attrs renamed fwcompat_X by FixAarRes (library bytecode references the android_ name)
{ grep -rl '_fwcompat_' "$OUT/generated-sources/aapt" || true; } | xargs -r sed -i -E 's/^( *public static final int )([A-Za-z0-9_]+)_fwcompat_([A-Za-z0-9_]+)( *= *[0-9]+;)$/&\n\1\2_android_\3\4/'

rm -rf "$OUT/generated-sources/databinding"
java "$BASE/src/build/BindingGen.java" "$BASE/src/main/res" "$OUT/generated-sources/databinding" \
  com.telravio.privacy.databinding "$APP_PKG" com.telravio.privacy.DataBinderMapperImpl

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
