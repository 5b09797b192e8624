#!/usr/bin/env bash
# Starts the app in its host, Robolectric, with the news server stand-in running on the data folder.
# Usage: scripts/start.sh [--data DIR] [--forecast-data DIR] [--weather-data DIR] [--no-server] [--launch ACTIVITY|DEEPLINK] [--out DIR] [--qualifiers Q] [ACTION ...]
# ACTION: tap:ID[:INDEX]  type:ID=TEXT  menu:ID  swipe:ID  pull:ID  back  server:stop  server:start  relaunch  shot:NAME
#         location:LAT,LON (the device's next fix)  marker:TITLE (a map marker)  infowindow  seek:ID=VALUE (a slider)
#         push:FILE (a push message in DIR)  notification (tap the newest); --launch none starts no activity
#         restart: the app started anew as after its process ended (files, preferences, database kept), then the launcher
# The final screen goes to OUT/screen.png and OUT/screen.txt, the app's log to OUT/log.txt (OUT defaults to target/screen).
set -euo pipefail
cd "$(dirname "$0")/.."
data=stubs/news-data forecast_data=stubs/forecast-data weather_data=stubs/weather-data server=on launch="" out=target/screen actions="" qualifiers=""
while [ $# -gt 0 ]; do
  case "$1" in
    --data) data=$2; shift 2 ;;
    --forecast-data) forecast_data=$2; shift 2 ;;
    --weather-data) weather_data=$2; shift 2 ;;
    --no-server) server=off; shift ;;
    --launch) launch=$2; shift 2 ;;
    --out) out=$2; shift 2 ;;
    --qualifiers) qualifiers=$2; shift 2 ;;
    *) actions+="$1"$'\n'; shift ;;
  esac
done
mvn -B -q test-compile
rm -rf "$out" && mkdir -p "$out"
mvn -B -q surefire:test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.logging="$(pwd)/$out/log.txt" \
  -Dhost.data="$data" -Dhost.forecastData="$forecast_data" -Dhost.weatherData="$weather_data" -Dhost.server="$server" -Dhost.launch="$launch" -Dhost.actions="$actions" -Dhost.out="$(pwd)/$out" -Dhost.qualifiers="$qualifiers" \
  || { cat target/surefire-reports/com.calvabex.AppHost-output.txt 2>/dev/null | tail -40; exit 1; }
cat "$out/screen.txt"
grep -h '^host: sent' target/surefire-reports/com.calvabex.AppHost-output.txt || true
