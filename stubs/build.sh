#!/usr/bin/env bash
# Builds the three libraries that SdkNative loads into target/native: the C++ runtime and Crypto++
# as links to the machine's own (served packages), and the stand-in for the native token library.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out="$root/target/native"
: "${JAVA_HOME:=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
ln -sf "$(readlink -f "$(g++ -print-file-name=libstdc++.so.6)")" "$out/libstlport_shared.so"
ln -sf "$(readlink -f "$(g++ -print-file-name=libcryptopp.so)")" "$out/libcryptopp_shared.so"
g++ -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    "$root/stubs/token.cpp" -o "$out/libKeypassSoftTokenSdk-1.3.3.so" -lcryptopp
