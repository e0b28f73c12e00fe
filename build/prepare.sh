#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, makes R and BuildConfig with aapt,
# copies the sources less the pending ones, and writes Robolectric's test config.
# Argument 1: the server address the app is pointed at (empty keeps the code's hosts).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
server=${1:-}
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p src/main/assets "$t/classes" "$t/aars" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

# AARs: classes (and their libs/) into target/classes, res kept for aapt
pkgs=()
res=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aars/$name
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/MANIFEST.MF'; done
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    [ -n "$p" ] && pkgs+=("$p")
  fi
done

# the project's own R packages beside the app's
own=com.dradario.custompromos:com.dradario.moreapps.android:com.dradario.ads3:com.dradario.inapplibrary:com.dradario.pagerbanner:com.dradario.exit_dialog:com.dradario.beat.maker.star.dancing.rhythm.game.module
extra=$(IFS=:; echo "${pkgs[*]}"):$own
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -0 ogg -0 mp3 -0 wav -I "$fw" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

app=com.dradario.beat.maker.star.dancing.rhythm.game
mkdir -p "$t/generated-sources/r/${app//.//}"
cat > "$t/generated-sources/r/${app//.//}/BuildConfig.java" <<JAVA
package $app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  /** Where the app's servers are, for runs and tests; empty keeps the hosts the code names. */
  public static final String SERVER_URL = "$server";
}
JAVA

# sources less the pending ones
rm -rf "$t/src-main"; mkdir -p "$t/src-main"
cp -r src/main/java/. "$t/src-main/"
{ grep -v '^#' build/pending 2>/dev/null || true; } | while read -r f; do [ -n "$f" ] && rm -f "$t/src-main/$f"; done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=$app
PROPS
