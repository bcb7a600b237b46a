#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
# Usage: build-res.sh <project.basedir> <project.build.directory> <framework apk or android-all jar for aapt -I>
# In:  target/aars/main/*.aar, target/aars/test/*.aar  (copied there by maven-dependency-plugin)
# Out: AAR classes -> target/classes (main) / target/test-classes (test),
#      R.java for the app and every library package -> target/generated-sources/r,
#      compiled resources + manifest + assets -> target/app.ap_
set -euo pipefail
BASE=$1; OUT=$2; FW=$3
X=$OUT/aar-unpacked; GEN=$OUT/generated-sources/r
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$OUT/classes" "$OUT/test-classes"
RES=(); ASSETS=(); PKGS=()
for scope in main test; do
  dest=$OUT/classes; [ $scope = test ] && dest=$OUT/test-classes
  for aar in "$OUT"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$scope/$(basename "$aar" .aar); mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # AAR code: classes.jar plus any libs/*.jar (emoji2 has libs/repackaged.jar)
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; rm -f "$dest/META-INF/MANIFEST.MF"
    done
    [ $scope = main ] || continue           # test AARs (androidx.test:monitor ...) give code only
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    # the support library's res repeats androidx core's with older attr formats: androidx's serve both R classes
    case $(basename "$d") in com.android.support.*|android.arch.*) ;; *) [ -d "$d/res" ] && RES+=(-S "$d/res") ;; esac
    if [ -d "$d/res" ]; then
      # aapt v1 does not know aapt2's short form <id name="x"/> (lifecycle, savedstate, activity)
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
  done
done
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets" "${ASSETS[@]}")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# app res first (wins), library res as overlays; one R.java per package, same ids
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$OUT/app.ap_"
echo "build-res: $(find "$GEN" -name R.java | wc -l) R.java files, $(unzip -l "$OUT/app.ap_" | tail -1 | awk '{print $2}') entries in app.ap_"
