#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory,
# after maven-dependency-plugin wrote target/aars.txt: the AAR files, ':'-separated,
# in dependency order. For each AAR: unzip it under target/aar/, copy the classes of
# its classes.jar into target/classes (so javac, kotlinc and Surefire see them) and
# add its res/ to the aapt command. aapt then writes target/generated-sources/r/**/R.java
# (com.ixtetix.apk plus each library package that has an R class) and
# target/resources.ap_, the resource APK that Robolectric loads
# (src/test/resources/com/android/tools/test_config.properties).
# Needs: apt-get install -y aapt android-framework-res unzip
set -eu
command -v aapt >/dev/null || { echo "android-res.sh: apt-get install -y aapt android-framework-res" >&2; exit 1; }
out=target
rm -rf $out/aar $out/generated-sources/r
mkdir -p $out/aar $out/classes $out/generated-sources/r
res="-S src/main/res"   # for a resource defined twice, the first -S wins
pkgs=""
for aar in $(tr ':' ' ' < $out/aars.txt); do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d $out/classes
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  if [ -s "$dir/R.txt" ]; then   # the library's code uses its own R class
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r --extra-packages "${pkgs#:}" \
  -F $out/resources.ap_
