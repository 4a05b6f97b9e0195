# Unpacks every AAR that Maven copied here: its classes join target/classes, and its res is compiled
# with src/main/res into one resource table, with an R class for each package.
S= P=
for f in *.aar; do
  d=${f%.aar}
  mkdir -p "$d" ../classes && (cd "$d" && jar xf "../$f") && (cd ../classes && jar xf "../aar/$d/classes.jar")
  [ -d "$d/res" ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
exec aapt package -f -m --auto-add-overlay -M "$1/src/main/AndroidManifest.xml" -S "$1/src/main/res" -A "$1/src/main/assets" $S \
  -I /usr/share/android-framework-res/framework-res.apk -J ../generated-sources/r --extra-packages "${P#:}:com.qk.lib.common:com.qk.audiotool:com.mic.etoast2:com.mobile.auth" -F ../resources.ap_
