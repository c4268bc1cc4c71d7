#!/bin/bash
# Puts the AARs that Maven resolved on the class paths and links their resources with the app's:
# each AAR's classes.jar is unzipped into target/classes (test AARs into target/test-classes),
# and Debian's aapt makes R (app and library packages) and the resource apk Robolectric loads.
# Usage: android-res.sh <framework-res.apk> <build directory>; run by Maven in generate-sources.
set -e
cd "$(dirname "$0")/.."
T="$2"
STAMP=$T/aar/.stamp
if [ -f "$STAMP" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets $T/aar-*.txt -newer "$STAMP" 2>/dev/null)" ]; then
    exit 0
fi
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=() PKGS=() n=0
unpack() {  # <aar list file> <classes dir>
    while IFS= read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        n=$((n + 1)); d=$T/aar/$n
        unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d "$2" || [ $? = 11 ]; }
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            RES+=(-S "$d/res")
            PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done < <(tr ':' '\n' < "$1")
}
unpack $T/aar-compile.txt $T/classes
unpack $T/aar-test.txt $T/test-classes
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${RES[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" "${ASSETS[@]}" \
    -J $T/generated-sources/r -F $T/resources.ap_
echo "${RES[*]} --extra-packages $(IFS=:; echo "${PKGS[*]}")" > "$T/aar/res-args.txt"
touch "$STAMP"
