#!/bin/bash
# Android resources + AAR classes for a plain Maven build (no AGP, no SDK). Runs in generate-sources;
# maven-dependency-plugin has already listed the AARs (all scopes, transitive) in target/aars.txt.
#  1. unzips each AAR to target/aar/<name>/ and its classes.jar into target/classes (Maven keeps AARs off the class path)
#  2. aapt (v1, Debian package aapt) compiles app + AAR resources to target/resources.ap_ and the app's R.java
#  3. writes an R.java per library package holding just the symbols in that AAR's R.txt (values from the app's R.txt)
#  4. writes Robolectric's com/android/tools/test_config.properties (binary resources mode)
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
T=${T:-$PWD/target}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
RES=(-S src/main/res) LIBS=()
for a in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    # aapt v1 lacks aapt2's <id name=".."/>, rejects a format on android: attrs in a declare-styleable,
    # and wants @+id/ where an id is referenced before it is declared; framework-res.apk is API 29, so
    # resources for API 30+ (values-v31 etc.) cannot link: drop them (the base ones are used instead)
    if [ -d "$d/res" ]; then
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
  fi
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && LIBS+=("$d")
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
# re-run aapt only when something changed, so R.java keeps its timestamp and javac/kotlinc stay incremental
if [ ! -f $T/resources.ap_ ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aars.txt -newer $T/resources.ap_ 2>/dev/null | head -1)" ]; then
  aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --output-text-symbols $T -F $T/resources.ap_
  for d in "${LIBS[@]}"; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    mkdir -p $T/generated-sources/r/${pkg//.//}
    sort -s -k2,2 "$d/R.txt" | awk -v pkg="$pkg" '
      BEGIN { print "package " pkg ";\npublic final class R {" }
      NR == FNR { v[$2 " " $3] = $0; next }
      ($2 " " $3) in v {
        if ($2 != cls) { if (cls) print "  }"; cls = $2; print "  public static final class " cls " {" }
        val = v[$2 " " $3]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
        print "    public static final " $1 " " $3 " = " val ";"
      }
      END { if (cls) print "  }"; print "}" }' $T/R.txt - > $T/generated-sources/r/${pkg//.//}/R.java
  done
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PKG
PROPS
