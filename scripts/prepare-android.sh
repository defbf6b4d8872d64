#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path, compiles the
# resources with Debian's aapt 1 into R classes and the apk Robolectric reads, and builds the
# native stand-in library. Args: <target dir> <java.home>
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r" "$target/native"
IFS=: read -r -a main_aars < "$target/aars-main.txt" || true
IFS=: read -r -a test_aars < "$target/aars-test.txt" || true

# Unzips an AAR's classes.jar and libs/*.jar into a class folder; with a package name, succeeds
# only when those classes use that package's R.
unpack_classes() {
    local aar=$1 out=$2 pkg=${3:-} tmp found=1
    tmp=$(mktemp -d)
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [[ -f $jar ]] || continue
        unzip -qo "$jar" -d "$out"
        [[ -n $pkg ]] && unzip -p "$jar" | grep -a "${pkg//.//}/R\\$" >/dev/null && found=0
    done
    rm -rf "$tmp"
    return $found
}

res_args=()
packages=com.pelvevex.ninexgenlibs
for aar in "${main_aars[@]}"; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview's R is the first commit's own src/main/java/androidx/cardview/R.java.
    if unpack_classes "$aar" "$target/classes" "$pkg" && [[ $pkg != androidx.cardview ]]; then
        packages+=":$pkg"
    fi
done
for aar in "${test_aars[@]}"; do
    [[ " ${main_aars[*]} " == *" $aar "* ]] || unpack_classes "$aar" "$target/test-classes" || true
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.pelvevex.voice.changer
EOF

jdk=$java_home
[[ -d $jdk/include ]] || jdk=$(dirname "$java_home")
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libSuperpoweredExample.so" "$base/stubs/native/SuperpoweredExample.c" -lpthread
