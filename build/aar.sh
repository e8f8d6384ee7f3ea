#!/usr/bin/env bash
# Run by Maven in generate-sources: merges the classes of every copied AAR into
# .deps/aar-classes.jar (a system-scope dependency) and links the app's and the AARs'
# resources with Debian's aapt, writing R and the resource table Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
extra=com.zennoza.captcha:com.zennoza.push_common
res=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # Debian's aapt rejects <id name="x"/> in values files.
    if [ -d "$dir/res" ]; then
      { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    fi
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is a source file of the project.
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then extra="$extra:$pkg"; fi
  fi
done
if [ ! -s .deps/aar-classes.jar ] || [ -n "$(find $T/aars build/aar.sh -newer .deps/aar-classes.jar)" ] \
   || [ "$(unzip -l .deps/aar-classes.jar | tail -1 | awk '{print $2}')" -lt 10 ]; then
  rm -rf $T/aar-classes && mkdir -p $T/aar-classes
  for dir in $T/aar/*; do
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $T/aar-classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' >/dev/null; fi
    done
  done
  jar cf .deps/aar-classes.jar -C $T/aar-classes .
fi
extra=$(echo "$extra" | tr ':' '\n' | sort -u | paste -sd:)
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --custom-package com.prirator.dobadirect --extra-packages "$extra"
base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.prirator.dobadirect
PROPS
