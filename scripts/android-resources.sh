#!/usr/bin/env bash
# What Android's Gradle build would do before compiling, for the Maven build (pom.xml,
# generate-sources): unpacks each AAR's classes onto the class path, relocates the synthetic-views
# compiler plugin to kotlinc's unshaded names, and makes R and the resource apk with Debian's aapt.
# R is made for co.valmera.app, for the other R packages the code names (co.valmera.kconcept,
# com.facebook) and for each AAR's package. Robolectric finds the apk through
# com/android/tools/test_config.properties.
set -euo pipefail
target=$(realpath "$1")
base=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar-unpacked"
rm -rf "$unpacked" && mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"

res_args=()
packages=(co.valmera.kconcept com.facebook)
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip exits 11 when a jar has no META-INF to leave out
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]
        # Kotlin finds a library's top-level functions (lifecycleScope) through its module file
        unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" >/dev/null 2>&1 || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt1 does not read aapt2's <id name=".."/> in values
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=co.valmera.app
EOF

plugin="$target/android-extensions.jar"
if [ ! -f "$plugin" ]; then
    echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$target/tools/rules.txt"
    java -cp "$target/tools/*" org.pantsbuild.jarjar.Main process "$target/tools/rules.txt" \
        "$target/tools/kotlin-android-extensions-"*.jar "$plugin"
fi
