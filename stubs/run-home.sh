#!/bin/bash
# Starts the app's launcher, FinishHomeactivity, under Robolectric (its host here) against the
# replacement server of stubs/ serving the sample catalogue, prints what the statistics lists
# show and saves the screen as target/home.png.
# Usage: bash stubs/run-home.sh [latitude longitude]   (default: near the catalogue's cluster)
set -e
cd "$(dirname "$0")/.."
log=$(mktemp)
java stubs/server/quake/QuakeServer.java stubs/catalogue.geojson 0 > "$log" &
server=$!
trap 'kill $server; rm -f "$log"' EXIT
for _ in $(seq 100); do grep -q listening "$log" && break; sleep 0.2; done
port=$(sed -n 's/.*127\.0\.0\.1:\([0-9]*\).*/\1/p' "$log")
echo "replacement server on port $port"
mvn -B -q test -Dtest=HomeLaunch -Dsurefire.failIfNoSpecifiedTests=false \
    -Dquake.server="http://127.0.0.1:$port" -Dlat="${1:-34.05}" -Dlng="${2:--118.25}"
