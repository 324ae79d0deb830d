#!/usr/bin/env bash
# Called by the Maven build (generate-sources): puts the classes of the unpacked AARs on the class
# paths and has Debian's aapt make R (for the app and each AAR package) and the resource APK.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes target/generated-sources/r
for aar in $(find target/aars target/test-aars -name '*.aar'); do
  dir="${aar%.aar}"; mkdir -p "$dir"; (cd "$dir" && jar xf "$OLDPWD/$aar")
done
for jar in $(find target/aars -name classes.jar); do (cd target/classes && jar xf "$OLDPWD/$jar"); done
for jar in $(find target/test-aars -name classes.jar); do (cd target/test-classes && jar xf "$OLDPWD/$jar"); done
res="" packages=""
for manifest in $(find target/aars -name AndroidManifest.xml | sort); do
  dir=$(dirname "$manifest")
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ -A assets --extra-packages "${packages#:}"
