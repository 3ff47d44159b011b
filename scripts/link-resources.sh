#!/usr/bin/env bash
# Unpacks the support library AARs (Maven puts no AAR on a class path) and links the app's
# resources with Debian's aapt: R.java for the app and for each library, and the resource apk
# that Robolectric reads. Run by maven-antrun-plugin in generate-sources.
set -euo pipefail
base=$1
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
    echo "aapt or $fw is missing: apt-get install aapt android-framework-res" >&2
    exit 1
fi
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
unpack() { # aar, class folder
    local d=$t/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    if [ -n "$(unzip -Z1 "$d/classes.jar" '*.class' 2>/dev/null)" ]; then
        unzip -qo "$d/classes.jar" -d "$2"
    fi
    for j in "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}
for a in "$t"/aars/main/*.aar; do
    unpack "$a" "$t/classes"
    d=$t/aar/$(basename "$a" .aar)
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
for a in "$t"/aars/test/*.aar; do
    [ -f "$t/aars/main/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -I "$fw" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
