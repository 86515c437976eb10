#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (called by pom.xml in generate-sources):
# unpacks the AARs that copy-dependencies left in target/aars, puts their classes on the class
# paths, builds R and target/resources.ap_ with Debian's aapt, and makes the stand-ins' TLS key.
# Usage: android.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3

unpack() { # <aar folder> <classes folder>
    local aar dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
mkdir -p "$target/classes" "$target/test-classes" "$target/tmp" "$target/generated-sources/aapt"
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# The app's res first: the leftmost -S wins. R classes for every library that has resources.
res=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/main/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" -J "$target/generated-sources/aapt" --extra-packages "$extra" -F "$target/resources.ap_"

# The backend stand-in's key pair; the tests and the start command trust it (pom.xml, standins).
if [ ! -f "$target/standin.jks" ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=standin -ext SAN=dns:api.example,dns:talkingcar.example,dns:backend.example,dns:localhost,ip:127.0.0.1 \
        -keystore "$target/standin.jks" -storepass standin -keypass standin -storetype JKS >/dev/null 2>&1
fi
