#!/usr/bin/env bash
# Android resource + AAR step of the Maven build (run by exec-maven-plugin in generate-sources,
# from the project directory). Can also be run by hand after `mvn initialize`.
#  1. installs Debian's aapt + android-framework-res (+ unzip) if missing;
#  2. unpacks classes.jar of every AAR that maven-dependency-plugin copied to target/androidx/{main,test}
#     into target/classes (main) or target/test-classes (test), plain jars likewise;
#  3. runs aapt over src/main/res + the AARs' res: target/generated-sources/r/**/R.java (ours and the
#     androidx libraries' R classes, via --extra-packages) and target/resources.ap_;
#  4. writes target/test-classes/com/android/tools/test_config.properties so Robolectric loads that
#     resources.ap_ and src/main/AndroidManifest.xml.
set -euo pipefail
base=$(pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f "$fw" ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
  export DEBIAN_FRONTEND=noninteractive
  mkdir -p "$t"
  echo "android-res.sh: installing ${need[*]} (log: target/apt.log)"
  { $sudo apt-get install -y -q "${need[@]}" ||
    { $sudo apt-get update -q && $sudo apt-get install -y -q "${need[@]}"; }; } >"$t/apt.log" 2>&1 ||
    { cat "$t/apt.log"; exit 1; }
fi

# 2. classes out of AARs / jars
x=$t/androidx/x
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unpack() { # $1 = aar|jar, $2 = classes dir
  case $1 in
    *.jar) unzip -q -o "$1" -d "$2" && rm -rf "$2/module-info.class" "$2/META-INF/versions" ;;
    *.aar) local d=$x/$(basename "$1" .aar)
           unzip -q -o "$1" -d "$d"
           for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unpack "$j" "$2"; done; : ;;
  esac
}
for f in "$t"/androidx/main/*; do unpack "$f" "$t/classes"; done
for f in "$t"/androidx/test/*; do [ -e "$f" ] && unpack "$f" "$t/test-classes"; done

# 3. aapt. AAPT1 predates two things AAR resources use: the <id name=".."/> shorthand and
#    android:lStar (API 31; Debian's framework-res.apk is API 29).
res=(-S "$base/src/main/res")
pkgs=()
for d in "$x"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  grep -q 'package="androidx.test' "$d/AndroidManifest.xml" && continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/name="android:lStar"/d' {} +
    res+=(-S "$d/res")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" "${assets[@]}" \
  -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

# 4. Robolectric's build-system API (binary resources from the .ap_, activities from the manifest)
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
cat >"$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
EOF
