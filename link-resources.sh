#!/usr/bin/env bash
# Build step run by Maven (generate-sources): links the app's resources with those of its androidx
# libraries by Debian's aapt2 against framework-res.apk into target/app.ap_, writes R.java, and
# unpacks the classes of each .aar, the app's into target/classes and the tests' into
# target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar flat generated-sources/r
mkdir -p aar flat generated-sources/r classes test-classes

for aar in aars/test/*.aar; do
  [ -e "aars/main/${aar##*/}" ] && continue
  unzip -p "$aar" classes.jar > aar/classes.jar
  unzip -qo aar/classes.jar -d test-classes
done

overlays=()
packages=()
for aar in aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "aar/$name"
  unzip -qo "aar/$name/classes.jar" -d classes
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml")")
  if [ -d "aar/$name/res" ]; then
    aapt2 compile --dir "aar/$name/res" -o "flat/$name.zip"
    overlays+=(-R "flat/$name.zip")
  fi
done

aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link -o app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest ../src/main/AndroidManifest.xml "${overlays[@]}" -R flat/app.zip --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --java generated-sources/r
