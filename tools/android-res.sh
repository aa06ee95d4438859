#!/usr/bin/env bash
# usage: android-res.sh <basedir> <builddir>      (run by exec-maven-plugin at generate-sources)
# Unzips the AARs that maven-dependency-plugin copied to <builddir>/aar-files, puts their classes on
# the class path (<builddir>/aar-classes, copied into <builddir>/classes), links the app's and the AARs'
# resources with Debian's aapt into R.java (app + library packages) and <builddir>/resources.ap_,
# and writes Robolectric's com/android/tools/test_config.properties into <builddir>/test-classes.
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
BUILD=$(mkdir -p "$2" && cd "$2" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
AARS="$BUILD/aars" AAR_CLASSES="$BUILD/aar-classes" GEN="$BUILD/generated-sources/r" APK="$BUILD/resources.ap_"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PACKAGE=$(manifest_package "$MANIFEST")

res_args=(-S "$BASEDIR/src/main/res")   # the app's own resources first: they win over the libraries'
extra_packages=()
rm -rf "$AARS" "$AAR_CLASSES" "$GEN" && mkdir -p "$AARS" "$AAR_CLASSES" "$GEN" "$BUILD/classes"
for f in $(ls "$BUILD"/aar-files/*.aar 2>/dev/null | LC_ALL=C sort); do
  aar="$AARS/$(basename "$f" .aar)"
  mkdir -p "$aar" && unzip -qo "$f" -d "$aar"
  # classes.jar and libs/*.jar; META-INF/*.kotlin_module stays (kotlinc needs it for top-level
  # functions of Kotlin AARs such as core-ktx's bundleOf)
  for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$AAR_CLASSES"; fi
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt v1 knows <item type="id" name="x"/>, not <id name="x"/> (savedstate 1.1, lifecycle 2.3)
    find "$aar/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$aar/res")
  fi
  # an R class for every library that has symbols of its own
  if [ -s "$aar/R.txt" ] && [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(manifest_package "$aar/AndroidManifest.xml")
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then extra_packages+=("$pkg"); fi
  fi
done
rm -f "$AAR_CLASSES/META-INF/MANIFEST.MF"
chmod -R u+rwX,go+rX "$AAR_CLASSES"        # some classes.jar entries carry mode 000
# javac and surefire find them in target/classes; kotlinc gets target/aar-classes on its own -classpath
cp -r "$AAR_CLASSES/." "$BUILD/classes/"

args=(package -f -m --auto-add-overlay -M "$MANIFEST" "${res_args[@]}" -I "$FRAMEWORK"
      -J "$GEN" -F "$APK" --output-text-symbols "$BUILD")
if [ -d "$BASEDIR/src/main/assets" ]; then args+=(-A "$BASEDIR/src/main/assets"); fi
if [ ${#extra_packages[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${extra_packages[*]}")"); fi
printf '%q ' aapt "${args[@]}" > "$BUILD/aapt-command.txt"
aapt "${args[@]}"

# Robolectric (binary resources mode) loads the app's resources through this file
mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOP
echo "android-res: R for $APP_PACKAGE + ${#extra_packages[@]} library packages, $(( ${#res_args[@]} / 2 )) res dirs -> $APK"
