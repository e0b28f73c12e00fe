#!/usr/bin/env bash
# Build step run by Maven (generate-sources) for the game screen: compiles the JNI resampler
# (src/main/jni) for this machine into target/native/libresampler.so, and zips the Pd patch
# (src/main/pd/drumpads.pd) into the asset src/main/assets/drumpads.zip.
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=${1:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
mkdir -p target/native src/main/assets
gcc -O2 -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  -o target/native/libresampler.so src/main/jni/resampler.c -lm
rm -f src/main/assets/drumpads.zip
(cd src/main/pd && jar cfM ../../../src/main/assets/drumpads.zip drumpads.pd)
