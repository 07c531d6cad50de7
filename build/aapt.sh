#!/usr/bin/env bash
# Resource table and R classes by Debian's aapt, run by pom.xml at generate-sources (android-build.md):
# the app's resources with every unpacked AAR's, whose R classes the libraries read.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/res" "$t/generated-sources/r"
mkdir -p "$t/aar/res" "$t/generated-sources/r"
libs=() pkgs=()
for d in "$t"/aar/x/*/*/; do
    n=$(basename "$d")
    if [ -d "$d/res" ]; then cp -r "$d/res" "$t/aar/res/$n"; libs+=(-S "$t/aar/res/$n"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
# Debian's aapt (v1) knows neither <id name=".."/> nor the API 31 attribute android:lStar.
find "$t/aar/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The app's own R.java, with its fixed ids, stays in src/main/java.
rm -f "$t/generated-sources/r/live/lifedice/app/R.java"
