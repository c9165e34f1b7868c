# Unpacks the AARs that Maven copied into target/, puts their classes on the class paths and
# compiles the app's and the libraries' resources with Debian's aapt (R sources and resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x generated-sources/r && mkdir -p aar-x classes test-classes generated-sources/r
res=() packages=()
for aar in aar/*.aar aar-test/*.aar; do
  name=$(basename "$aar" .aar) && dir=aar-x/$name && mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$aar")
  into=classes && [[ $aar == aar-test/* ]] && into=test-classes
  [ -f "$dir/classes.jar" ] && (cd "$into" && jar xf "../$dir/classes.jar")
  if [ -d "$dir/res" ] && [[ $aar == aar/* ]]; then
    # aapt v1 reads neither a format on a redefined android: attr nor a bare <id> tag.
    find "$dir/res" -name '*.xml' -path '*values*' -exec perl -pi -e \
      's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g; s/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
# Layouts in the libraries refer to ids ahead of their declaration: declare them all first.
mkdir -p aar-x/ids/values
{ echo '<resources>'; cat aar-x/*/R.txt | awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' | sort -u; echo '</resources>'; } > aar-x/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" -S aar-x/ids \
  -J generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
