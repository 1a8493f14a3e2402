#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin listed, puts their
# classes on the class paths (target/classes, target/test-classes) and links the app's res with
# theirs through aapt, which writes com.mivitra.xcar.R and the libraries' R classes.
set -euo pipefail
target=$1
rdir=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# unpack <aar> <classes dir>; prints the folder it unpacked into
unpack() {
  local aar=$1 classes=$2 rel name dir
  rel=${aar#*/repository/}
  # group/artifact/version/file.aar -> group.artifact.version
  name=$(dirname "$rel" | tr '/' '.')
  dir=$target/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    mkdir -p "$classes"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
    rm -rf "$classes/META-INF"
    touch "$dir/.done"
  fi
  echo "$dir"
}

res_args=()
packages=()
IFS=: read -r -a aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar" "$target/classes")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
IFS=: read -r -a test_aars < "$target/test-aars.txt" || true
for aar in "${test_aars[@]}"; do
  case "$aar" in *.aar) unpack "$aar" "$target/test-classes" > /dev/null;; esac
done

mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$rdir" -F "$target/app.ap_"
