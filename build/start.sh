#!/usr/bin/env bash
# Starts the app from its launcher in Robolectric, its host here, against the server at $1
# (default http://127.0.0.1:8080/shev); prints each screen reached and its texts, and on x86_64
# draws them to target/screens/ with Robolectric's native graphics.
set -euo pipefail
cd "$(dirname "$0")/.."
server=${1:-http://127.0.0.1:8080/shev}
graphics=()
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
exec mvn -q -B -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dserver="$server" "${graphics[@]}"
