#!/usr/bin/env bash
# Puts the classes of each AAR on the class path and links all resources with Debian's aapt2:
# target/classes (main AARs), target/test-classes (test AARs), target/generated-sources/r (R) and
# target/resources.ap_ (what Robolectric loads).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aapt
mkdir -p "$work/lib" "$target/classes" "$target/test-classes" "$target/tmp" "$target/no-implicit-sources"
# R packages that the code imports besides the app's own
extra=res:app.res:resources:com.prisario.adv:com.prisario.photoeditor:com.google.firebase:com.prisario.crop
libs=()
for aar in "$target"/aar/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/lib/$name
  case "$name" in
    monitor-*|espresso-*|runner-*|junit-*|ext-*) classes=$target/test-classes ;;
    *) classes=$target/classes ;;
  esac
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir/x"
    [ -f "$dir/x/classes.jar" ] && unzip -qq -o "$dir/x/classes.jar" -d "$classes" -x 'META-INF/*'
    for jar in "$dir"/x/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*'; done
    if [ -d "$dir/x/res" ] && [ -n "$(ls -A "$dir/x/res")" ] && [ "$classes" = "$target/classes" ]; then
      aapt2 compile --dir "$dir/x/res" -o "$dir/res.flata"
    fi
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/x/AndroidManifest.xml" | head -1 > "$dir/package"
    touch "$dir/.done"
  fi
  if [ -f "$dir/res.flata" ]; then
    libs+=(-R "$dir/res.flata")
    extra="$extra:$(cat "$dir/package")"
  fi
done
rm -rf "$work/app.flata" "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
appres=()
if [ -d "$base/src/main/res" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$work/app.flata"
  appres=(-R "$work/app.flata")
fi
# numeric ids that the code writes as literals keep their values
stable=()
if ls "$base"/build/stable-ids/*.txt >/dev/null 2>&1; then
  cat "$base"/build/stable-ids/*.txt | grep -v '^#' | sort -u > "$work/stable-ids.txt"
  stable=(--stable-ids "$work/stable-ids.txt")
fi
# files under src/main/assets go into the linked resources (what the code opens through getAssets())
assets=()
if [ -d "$base/src/main/assets" ]; then
  assets=(-A "$base/src/main/assets")
fi
aapt2 link --auto-add-overlay -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  "${libs[@]}" "${appres[@]}" "${assets[@]}" "${stable[@]}" --extra-packages "$extra" \
  --java "$target/generated-sources/r" -o "$target/resources.ap_"
