#!/bin/bash
# Run by Maven at generate-sources: puts the classes of the AARs that Maven copied on the class
# path, links the resources with aapt (R.java and resources.ap_), tells Robolectric where they are,
# and makes the key store of the stand-in server's https.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
pkgs=()
unpack() { # unpack <aar> <class dir> [res]
	local d=$T/aar/$(basename "$1" .aar)
	rm -rf "$d"
	unzip -qo "$1" -d "$d"
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || true; }
	done
	if [ -n "$3" ]; then
		[ -d "$d/res" ] && res+=(-S "$d/res")
		[ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
	return 0
}
for a in $T/aar-runtime/*.aar; do unpack "$a" $T/classes res; done
for a in $T/aar-test/*.aar; do
	[ -f "$T/aar-runtime/$(basename "$a")" ] || unpack "$a" $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brivolix.major
PROPS
hosts=$(grep -o '[a-z.-]*\.example' stubs/hosts | sed 's/^/dns:/' | paste -sd,)
[ -f $T/standin.p12 ] || keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
	-storetype PKCS12 -keystore $T/standin.p12 -storepass standin -keypass standin -dname CN=standin \
	-ext "SAN=$hosts,dns:localhost,ip:127.0.0.1" 2>/dev/null
