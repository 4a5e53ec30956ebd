#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes into target/classes, makes R for the
# app's two packages and every AAR with resources (Debian's aapt), writes Robolectric's
# test_config.properties, and makes the stand-in server's self-signed certificate and trust store.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"

res=(-S "$base/src/main/res")
packages=com.cesudashi.jinli
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt reads neither <id name=".."/> nor the android:lStar attribute.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" -J "$target/generated-sources/r" -F "$target/resources.apk" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$target/assets
android_custom_package=com.dorrivik.myapplication
EOF

if [ ! -f "$target/truststore.p12" ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$target/standin.p12" -storepass changeit -dname CN=standin \
        -ext SAN=dns:apk.host-one.example,dns:apk.host-two.example,dns:apk.host-three.example,dns:files.example,ip:127.0.0.1
    keytool -exportcert -alias standin -keystore "$target/standin.p12" -storepass changeit -file "$target/standin.cer"
    keytool -importcert -noprompt -alias standin -file "$target/standin.cer" -storetype PKCS12 \
        -keystore "$target/truststore.p12" -storepass changeit
fi
