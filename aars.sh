#!/bin/sh
# Run by the pom: the AARs Maven copied go onto the class path; Debian's aapt makes R.
set -e
cd target && mkdir -p aar classes generated-sources/r
for a in aars/*.aar; do unzip -qo "$a" -d "aar/$(basename "$a" .aar)"; done
for j in aar/*/classes.jar aar/*/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi; done
# aapt 1 knows neither aapt2's <id name=""/> nor API 31's android:lStar.
sed -i -E 's#<id name=("[^"]+") */>#<item type="id" name=\1/>#g; s#"android:lStar" */>#"android_lStar" format="float"/>#g' aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res \
  $(for r in aar/*/res; do [ -d "$r" ] && echo "-S $r"; done) \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)" \
  -J generated-sources/r -F resources.ap_
javac -nowarn -d classes $(find generated-sources/r -name '*.java')
