#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that pom.xml copied into target/, puts their
# classes on the class paths and makes R and target/resources.ap_ (resources and assets) with
# Debian's aapt (packages aapt and android-framework-res).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes generated-sources/r
res=() packages=()
for a in test-aars/*.aar; do
    name=$(basename "$a" .aar)
    dir=aar/$name
    unzip -qo "$a" -d "$dir"
    # Runtime AARs go to the main classes, test-only ones (androidx.test) to the test classes.
    if [ -f "aars/$name.aar" ]; then out=classes; else out=test-classes; fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ "$out" = classes ] && [ -d "$dir/res" ]; then
        # aapt 1 does not read the <id name="x"/> shorthand.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res "${res[@]}" -A ../src/main/assets \
    -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
