#!/usr/bin/env bash
# The Android part of the Maven build (no Android Gradle plugin here); the pom runs it in
# generate-sources with the local repository as $1.
#  1. copies the libraries of tools/android-libs.txt (one group:artifact:version[:aar] a line, flat:
#     Google's POMs don't resolve transitively in Maven) with a throwaway pom, and unpacks their
#     classes into target/android/classes (kotlinc and kapt read it), hard-linked into target/classes;
#  2. patches the libraries' res/ so that Debian's aapt (v1) links them against API 29;
#  3. runs aapt over src/main/res and the libraries' res/ -> target/android/resources.ap_ and R;
#  4. compiles app.taltavan.R, and for app.wclbr and each library package a small R whose inner
#     classes extend the app's;
#  5. writes com/android/tools/test_config.properties, where Robolectric finds the resources.
# Needs aapt and /usr/share/android-framework-res/framework-res.apk (apt-get install aapt android-framework-res).
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."

T=target
A=$T/android
CLASSES=$A/classes
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
APP_PKG=$(grep -o 'package="[^"]*"' $MANIFEST | head -1 | cut -d'"' -f2)
EXTRA_PKGS=app.wclbr

command -v aapt >/dev/null && [ -f $FRAMEWORK ] || {
  echo "android-res.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
  exit 1
}

# 1. copy the libraries (again only when the list changed), unpack their classes --------------------
if [ ! -f $T/libs/.done ] || [ tools/android-libs.txt -nt $T/libs/.done ]; then
  rm -rf $T/libs && mkdir -p $T/libs
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-jar}</type>"
      echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
    done < tools/android-libs.txt
    echo '</dependencies></project>'
  } > $T/libs/pom.xml
  mvn -q -B -f $T/libs/pom.xml ${1:+-Dmaven.repo.local=$1} \
    org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=files
  touch $T/libs/.done
fi

rm -rf $A
mkdir -p $A/aar $A/gen $CLASSES $T/classes $T/test-classes/com/android/tools
for f in $T/libs/files/*.jar; do unzip -q -o "$f" -d $CLASSES; done
for f in $T/libs/files/*.aar; do
  d=$A/aar/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $CLASSES; done
done
rm -rf $CLASSES/META-INF/MANIFEST.MF $CLASSES/META-INF/versions

# 2. make the libraries' res/ (built for aapt2 and API 34+) acceptable to aapt v1 and API 29 ---------
aapt dump resources $FRAMEWORK | grep -o 'spec resource 0x0101[0-9a-f]* android:attr/[A-Za-z0-9_]*' \
  | sed 's#.*/##' | sort -u > $A/framework-attrs.txt

patch_res() {  # $1 = a library's res/ directory
  local res=$1 q v f values
  # (a) no qualifier folders newer than API 29
  for q in "$res"/*-v[0-9]*; do
    v=${q##*-v}
    [[ $v =~ ^[0-9]+$ ]] && [ "$v" -gt 29 ] && rm -rf "$q"
  done
  values=("$res"/values*/*.xml)
  # (b) <id name> -> <item type="id">; (c) no format on android: attrs in styleables; (d) fractions as
  # <item type="dimen">; (e) android: attrs that API 29 lacks: a local attr in styleables, dropped in styles
  for f in "${values[@]}"; do
    perl -0pi -e '
      BEGIN { local $/ = "\n"; open my $h, "<", "'$A'/framework-attrs.txt"; %fw = map { chomp; ($_ => 1) } <$h>;
              open $new, ">>", "'$A'/renamed-attrs.txt"; }
      s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
      s#<id name="([^"]+)">\s*</id>#<item type="id" name="$1"/>#g;
      s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g;
      s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g;
      s#<dimen name="([^"]+)">([0-9.]+%p?)</dimen>#<item name="$1" type="dimen">$2</item>#g;
      s{<attr name="android:(\w+)"\s*/>}{ $fw{$1} ? $& : do { print $new "$1\n"; "<attr name=\"android_$1\"/>" } }ge;
      s{\s*<item name="android:(\w+)"[^>]*>[^<]*</item>}{ $fw{$1} ? $& : "" }ge;
    ' "$f"
  done
  # (f) inline aapt2 <macro>s
  if [ ${#values[@]} -gt 0 ] && grep -qs '<macro ' "${values[@]}"; then
    perl -e '
      my $res = shift; my %m;
      for my $f (glob("$res/values*/*.xml")) { local $/; open my $h, "<", $f; my $s = <$h>;
        $m{$1} = $2 while $s =~ m#<macro name="([^"]+)">(.*?)</macro>#sg; }
      for (1..5) { s#\@macro/([\w.]+)#$m{$1} // "\@macro/$1"#ge for values %m; }
      for my $f (glob("$res/*/*.xml")) { local $/; open my $h, "<", $f; my $s = <$h>; close $h; my $o = $s;
        $s =~ s#\s*<macro name="[^"]+">.*?</macro>##sg;
        $s =~ s#\@macro/([\w.]+)#$m{$1} // die "unknown macro $1 in $f\n"#ge;
        if ($s ne $o) { open my $w, ">", $f; print $w $s; close $w; } }
    ' "$res"
  fi
  # (g) forward @id/ in layouts -> @+id/; (h) android:X attributes that API 29 lacks, outside values: dropped
  local others=() layouts=("$res"/layout*/*.xml)
  for f in "$res"/*/*.xml; do case $f in */values*) ;; *) others+=("$f") ;; esac; done
  [ ${#layouts[@]} -gt 0 ] && sed -i 's#"@id/#"@+id/#g' "${layouts[@]}"
  [ ${#others[@]} -gt 0 ] && perl -0pi -e '
      BEGIN { local $/ = "\n"; open my $h, "<", "'$A'/framework-attrs.txt"; %fw = map { chomp; ($_ => 1) } <$h>; }
      s{\s+android:(\w+)="[^"]*"}{ $fw{$1} ? $& : "" }ge;' "${others[@]}"
  return 0
}

# 3. aapt: the app's res first (it wins), then each library's as an overlay ---------------------------
res_args=(-S src/main/res)
lib_pkgs=($EXTRA_PKGS)
for d in $A/aar/*; do
  if [ -d "$d/res" ]; then
    patch_res "$d/res"
    res_args+=(-S "$d/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && lib_pkgs+=("$p")
done
mkdir -p $A/extra-res/values
{
  echo '<resources>'
  sort -u $A/renamed-attrs.txt 2>/dev/null | while read -r x; do
    echo "  <attr name=\"android_$x\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
  done
  echo '</resources>'
} > $A/extra-res/values/renamed-attrs.xml
res_args+=(-S $A/extra-res)
[ -d src/main/assets ] && res_args+=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors -M $MANIFEST -I $FRAMEWORK \
  "${res_args[@]}" -J $A/gen -F $A/resources.ap_ 2>&1 \
  | { grep -v -e "has no default translation" -e "nothing matches overlay file" || true; }

# 4. R: the app's in full with non-final inner classes, the others extending it --------------------
APP_R=$A/gen/${APP_PKG//.//}/R.java
sed -i 's/public static final class /public static class /' $APP_R
inner=$(grep -o 'public static class [A-Za-z_]*' $APP_R | awk '{print $4}')
for p in $(printf '%s\n' "${lib_pkgs[@]}" | sort -u); do
  mkdir -p $A/gen/${p//.//}
  {
    echo "package $p;"
    echo "public final class R {"
    echo "  private R() {}"
    for c in $inner; do echo "  public static class $c extends $APP_PKG.R.$c {}"; done
    echo "}"
  } > $A/gen/${p//.//}/R.java
done
find $A/gen -name R.java > $A/r-sources.txt
"$JAVAC" -nowarn -encoding UTF-8 --release 8 -d $CLASSES @$A/r-sources.txt 2>&1 | { grep -v '^Note:' || true; }

cp -alf $CLASSES/. $T/classes/

# 5. Robolectric reads the resources from here ------------------------------------------------------
echo "android_resource_apk=$PWD/$A/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
