# Run by pom.xml (generate-sources); $1 = every AAR, ':'-separated, Maven order. apt: aapt android-framework-res unzip
set -e
mkdir -p target && cd target
rm -rf classes r app && mkdir r app && cp -r ../src/main/res app
S= P=
for f in ${1//:/ }; do
  d=${f##*/}
  unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res" P="$P `grep -o 'package="[^"]*' $d/AndroidManifest.xml|cut -c10-`"
done
# aapt2-era syntax aapt v1 rejects: <id name=x/>, format= on android: attrs, forward @id/ references
sed -i 's/<id /<item type="id" /;s/ format="[^"]*" name="android:/ name="android:/g;s|="@id/|="@+id/|g' */res/*/*.xml
aapt p -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S app/res $S -J r -F r.ap_
# library R classes extend the app's (the JVM resolves static fields through superclasses)
n=`sed -n 's/static final class \(\w*\).*/static class \1 extends co.april2019.slep.R.\1{}/p' r/R.java`
sed -i 's/static final class/static class/' r/R.java
for p in $P; do mkdir -p r/$p; echo "package $p;public class R{$n}" >r/$p/R.java; done
javac -d classes r/R.java r/*/R.java
