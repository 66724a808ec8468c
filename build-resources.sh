#!/usr/bin/env bash
# Unpacks the AndroidX AARs into target/classes, makes R with Debian's aapt and tells Robolectric
# where the manifest and the packaged resources are. Called by Maven: $1 target dir, $2 java.home.
set -euo pipefail
target=$1 jdk=$2 base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $framework ] ||
    { echo "aapt and $framework are needed: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes" "$target/r" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && "$jdk/bin/jar" xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && "$jdk/bin/jar" xf "$jar")
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF"
manifest=$base/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res[@]}" -I $framework \
    -J "$target/r" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
"$jdk/bin/javac" -nowarn -d "$target/classes" $(find "$target/r" -name R.java)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.pelnenix.bearing
PROPS
