#!/usr/bin/env bash
# Android steps of the Maven build, run by exec-maven-plugin (see pom.xml).
#   resources (generate-sources): jetify the support-library AARs, unzip the AARs that maven-dependency-plugin
#       copied to target/aar/{main,test}, put their classes in target/android/aar-classes, run ONE aapt2 link over
#       app res + every AAR's res (R.java for the app and every library package, resources.ap_),
#       write test_config.properties.
#   classes (compile, after kotlinc, before javac): copy the AAR classes into target/classes.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}" "${FRAMEWORK_RES:?}" "${GEN_DIR:?}"
MIN_SDK=${MIN_SDK:-21}
TARGET_SDK=${TARGET_SDK:-29}
OUT=$TARGET/android
shopt -s nullglob

if [ "${1:-}" = classes ]; then
  mkdir -p "$TARGET/classes"
  cp -R "$OUT/aar-classes/." "$OUT/aar-test-classes/." "$TARGET/classes/"
  exit 0
fi

SRC_JAVA=$BASEDIR/src/main/java
RES=$BASEDIR/src/main/res
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
ASSETS=$BASEDIR/src/main/assets
CFG_DIR=$TARGET/generated-test-resources/android/com/android/tools

command -v aapt2 >/dev/null && command -v unzip >/dev/null ||
  { echo "ERROR: need aapt2 and unzip: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "ERROR: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$GEN_DIR" "$OUT" "$CFG_DIR"
mkdir -p "$GEN_DIR" "$OUT/assets" "$OUT/aar-classes" "$OUT/aar-test-classes" "$OUT/flat" "$CFG_DIR"

# --- Album is built on the old support library: rewrite it to androidx with jetifier (once; cached in target/jetifier)
for a in "$TARGET/aar/main"/album-*.aar; do
  j=$TARGET/jetifier/$(basename "$a")
  if [ ! -s "$j" ]; then
    mkdir -p "$TARGET/jetifier"
    mvn -B -q -ntp -f "$BASEDIR/scripts/jetify-pom.xml" dependency:build-classpath -Dmdep.outputFile="$TARGET/jetifier/cp.txt"
    java -cp "$(cat "$TARGET/jetifier/cp.txt")" "$BASEDIR/scripts/Jetify.java" "$a" "$j"
  fi
  cp "$j" "$a"
done

# --- unzip each AAR into target/android/aar/{main,test}/<artifact-version>/
for scope in main test; do
  for a in "$TARGET/aar/$scope"/*.aar; do
    d="$OUT/aar/$scope/$(basename "$a" .aar)"
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
  done
done

# --- classes.jar + libs/*.jar of every AAR
put_classes() { # $1 = unzipped aar, $2 = destination directory
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  rm -f "$2/META-INF/MANIFEST.MF"
}

res_args=()
declare -A seen=() committed=()
extra=()
for d in "$OUT"/aar/main/*/; do
  d=${d%/}
  put_classes "$d" "$OUT/aar-classes"
  [ -d "$d/assets" ] && cp -R "$d/assets/." "$OUT/assets/"
  has_res=; [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && has_res=1
  if [ -n "$has_res" ]; then
    aapt2 compile --dir "$d/res" -o "$OUT/flat/$(basename "$d").flata"
    res_args+=(-R "$OUT/flat/$(basename "$d").flata")
  fi
  # a library needs its R class when it has res/ or its R.txt lists symbols (resources of its dependencies)
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # skip the app package, duplicates, and packages whose R.java is committed under src/main/java
    if [ -f "$SRC_JAVA/${pkg//.//}/R.java" ]; then committed[$pkg]=1
    elif [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ -z "${seen[$pkg]:-}" ]; then
      seen[$pkg]=1; extra+=("$pkg")
    fi
  fi
done
for d in "$OUT"/aar/test/*/; do put_classes "${d%/}" "$OUT/aar-test-classes"; done
# androidx.test:monitor 1.8 ships Kotlin 1.9 module metadata that kotlinc 1.7 cannot parse (protobuf error)
rm -f "$OUT"/aar-test-classes/META-INF/*.kotlin_module
[ -d "$ASSETS" ] && cp -R "$ASSETS/." "$OUT/assets/"

# app res last: it overrides library res
aapt2 compile --dir "$RES" -o "$OUT/flat/app.flata"
res_args+=(-R "$OUT/flat/app.flata")

# --- manifest for aapt2 and Robolectric: the app's, with <uses-sdk> added when it has none
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
grep -q '<uses-sdk' "$OUT/AndroidManifest.xml" || perl -0pi -e \
  's{(<manifest\b[^>]*>)}{$1\n    <uses-sdk android:minSdkVersion="'"$MIN_SDK"'" android:targetSdkVersion="'"$TARGET_SDK"'" />}s' \
  "$OUT/AndroidManifest.xml"

# --- the committed library R classes (androidx.cardview.R) hold final ids: pin exactly those ids in the table
ids=$OUT/stable-ids.txt; : > "$ids"
for pkg in "${!committed[@]}"; do
  # (a style named A.B stands as A_B in R)
  perl -ne 'BEGIN{$p=shift @ARGV} $t=$1 if /class (\w+)\s*\{/;
    if($t ne "styleable" && /int (\w+)\s*=\s*(\d+)\s*;/){($n,$v)=($1,$2); $n=~tr/_/./ if $t eq "style";
      printf "%s:%s/%s = 0x%08x\n", $p, $t, $n, $v}' \
    "$APP_PACKAGE" "$SRC_JAVA/${pkg//.//}/R.java" >> "$ids"
done

# --- one aapt2 link: app res + all AAR res -> R.java for app + libraries, resources.ap_
asset_args=(); [ -n "$(ls -A "$OUT/assets")" ] && asset_args=(-A "$OUT/assets")
extra_joined=$(IFS=:; echo "${extra[*]}")
aapt2 link -I "$FRAMEWORK_RES" --manifest "$OUT/AndroidManifest.xml" --auto-add-overlay --no-version-vectors \
  "${res_args[@]}" "${asset_args[@]}" --stable-ids "$ids" \
  --java "$GEN_DIR" --extra-packages "$extra_joined" --output-text-symbols "$OUT/R.txt" \
  -o "$OUT/resources.ap_"
# committed library R.java files (skipped above) must carry the ids aapt2 just assigned, or the library
# reads wrong/missing resources at run time (Resources$NotFoundException): fail when they differ
for pkg in "${!committed[@]}"; do
  perl -ne 'BEGIN{open(T,"<",$ARGV[0]) or die; while(<T>){$v{"$1 $2"}=$3 if /^int (\S+) (\S+) (\S+)$/} shift @ARGV}
    $t=$1 if /class (\w+)\s*\{/; if($t ne "styleable" && /int (\w+)\s*=\s*(\d+)\s*;/){$n++; $want=$v{"$t $1"};
      if(!defined $want || hex($want)!=$2){$bad++; push @ex,"$t.$1" if @ex<4}}
    END{if($bad){printf STDERR "ERROR: %s: %d of %d ids differ from aapt2 (e.g. %s)\n",$ARGV,$bad,$n,join(",",@ex); exit 1}}' \
    "$OUT/R.txt" "$SRC_JAVA/${pkg//.//}/R.java"
done

# aapt2's R.java is mostly javadoc: strip it, kotlinc and javac parse every one
find "$GEN_DIR" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*\*.*?\*/\s*}{}gs'

# --- Robolectric binary-resources config, on the test class path (pom: testResources)
cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_resources=$RES
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "android-build: aapt2 linked $(( ${#res_args[@]} / 2 - 1 )) AAR res dirs; R.java for $APP_PACKAGE + ${#extra[@]} library packages"
