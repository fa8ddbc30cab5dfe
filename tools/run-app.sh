#!/usr/bin/env bash
# Starts the app the way its host would (Robolectric, with the replacement server of stubs/server on
# 127.0.0.1) and does the actions of the given file, or of standard input, one a line (see README).
# Screens are written to target/screens/NNN.png.
set -euo pipefail
cd "$(dirname "$0")/.."
input=$(mktemp)
if [ $# -gt 0 ]; then cp "$1" "$input"; else cat > "$input"; fi
# the server's data folder: a fresh one, with what RUNNER_DATA holds (users.txt, offers/) copied in
data=$(mktemp -d)
if [ -n "${RUNNER_DATA:-}" ]; then cp -r "$RUNNER_DATA"/. "$data"; fi
mvn -B -q -ntp test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false \
    -DtrimStackTrace=false -Drunner.input="$input" -Drunner.data="$data" -Drunner.port="${RUNNER_PORT:-18080}" -Drunner.shots="$PWD/target/screens" \
    -Dsurefire.useFile=false -DredirectTestOutputToFile=false
rm -rf "$input" "$data"
