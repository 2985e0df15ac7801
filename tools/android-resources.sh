#!/bin/bash
# Android resource step of the Maven build (run by maven-antrun-plugin in generate-sources,
# from the project directory, with the paths of all resolved AAR dependencies as arguments).
#  1. unpacks each AAR under target/aar/<name>/ and puts the contents of its classes.jar
#     (and libs/*.jar) into target/classes (javac, kotlinc and surefire all
#     have that directory on their class paths; Maven itself puts no AAR on a class path);
#  2. links src/main/res with the AARs' res/ using Debian's aapt (v1) into target/resources.ap_
#     and writes R.java for the app and, with --extra-packages, for the libraries whose classes
#     read their own R;
#  3. writes com/android/tools/test_config.properties, from which Robolectric takes the
#     resource apk, the manifest and the R package.
set -euo pipefail
out=target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "needs Debian's aapt and android-framework-res: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in "$@"; do
  dir="$out/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  # an R class for each library whose classes read their own R (androidx.cardview keeps its
  # committed fixed R)
  pkg=$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$dir/AndroidManifest.xml")
  if [ "$pkg" != androidx.cardview ] && [ -f "$dir/classes.jar" ] &&
     unzip -p "$dir/classes.jar" | grep -a "${pkg//.//}/R\\\$" >/dev/null; then
    pkgs+=("$pkg")
  fi
done

aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=org.calvatix.nasa_tlx
PROPS
