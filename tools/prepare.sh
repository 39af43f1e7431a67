#!/usr/bin/env bash
# Build step: unpacks the support aars' classes, runs aapt (resources apk + R) and makes the
# self-signed certificate and trust store for the server stand-in's host names.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
ex=$target/aar-exploded
mkdir -p "$ex" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
pkgs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$ex/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    # androidx.test classes are needed by Robolectric only, on the test classpath
    case $name in
        androidx.*) out=$target/test-classes ;;
        *) out=$target/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    case $name in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$target/resources.apk"

tls=$target/tls
if [ ! -f "$tls/trust.p12" ]; then
    mkdir -p "$tls"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=sdk.api.gamesdk.example \
        -ext SAN=dns:sdk.api.gamesdk.example,dns:pay.api.gamesdk.example,dns:localhost,ip:127.0.0.1 \
        -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias server -keystore "$tls/server.p12" -storepass changeit -rfc -file "$tls/server.crt"
    keytool -importcert -noprompt -alias server -file "$tls/server.crt" \
        -keystore "$tls/trust.p12" -storetype PKCS12 -storepass changeit
fi
