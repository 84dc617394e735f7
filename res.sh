set -e
cd target
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res" P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
sed -i 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' dependency/*/res/values*/*.xml
mkdir -p r
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
javac -d classes $(find r -name R.java)
# the stand-in server's key, trusted by the tests (see README)
[ -f stub.p12 ] || keytool -genkeypair -keystore stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit -alias stub \
  -keyalg RSA -dname CN=stub -ext SAN=dns:www.app-portal.example,dns:www.upload-portal.example,dns:localhost -validity 3650
