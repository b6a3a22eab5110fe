#!/bin/sh
# android-aar.sh TARGET_DIR APP_PACKAGE  (run by exec-maven-plugin in generate-sources)
# Needs target/aars-main.txt and target/aars-test.txt (maven-dependency-plugin build-classpath).
#  - unpacks every AAR; its classes.jar (+ libs/*.jar) go into target/classes
#    (test-scope-only AARs into target/test-classes), where javac and surefire see them
#  - one aapt run over app res + all AAR res -> target/resources.ap_ + R.java for the app
#    package and every AAR package that has resources (--extra-packages); R is compiled here
#  - writes Robolectric's com/android/tools/test_config.properties onto the test class path
set -eu
T=$1 APP_PKG=$2
BASE=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
MAIN=":$(cat "$T/aars-main.txt"):"
RES="" PKGS=""
for f in $(tr ':' ' ' < "$T/aars-test.txt"); do
  d=$T/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  case $MAIN in *":$f:"*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # androidx.cardview keeps its own R in src/main/java, with the ids it was given
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then PKGS="$PKGS:$pkg"; fi
done
ASSETS=""
if [ -d "$BASE/src/main/assets" ]; then ASSETS="-A $BASE/src/main/assets"; fi
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" $RES $ASSETS \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_" --extra-packages "${PKGS#:}"
find "$GEN" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 11 -d "$T/classes" "@$T/r-sources.txt"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
