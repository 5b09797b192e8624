#!/usr/bin/env bash
# Starts the app in its host, Robolectric, with the news server stand-in running on the data folder.
# Usage: scripts/start.sh [--data DIR] [--no-server] [--launch ACTIVITY|DEEPLINK] [--out DIR] [ACTION ...]
# ACTION: tap:ID[:INDEX]  type:ID=TEXT  back  wait  shot:NAME
# The final screen goes to OUT/screen.png and OUT/screen.txt (OUT defaults to target/screen).
set -euo pipefail
cd "$(dirname "$0")/.."
data=stubs/news-data server=1 launch="" out=target/screen actions=""
while [ $# -gt 0 ]; do
  case "$1" in
    --data) data=$2; shift 2 ;;
    --no-server) server=0; shift ;;
    --launch) launch=$2; shift 2 ;;
    --out) out=$2; shift 2 ;;
    *) actions+="$1"$'\n'; shift ;;
  esac
done
mvn -B -q test-compile
if [ "$server" = 1 ]; then
  port=$(sed -n 's#.*name="news_server_url">[a-z]*://[^:/]*:\([0-9]*\).*#\1#p' src/main/res/values/config.xml)
  java -cp "target/classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar" \
    com.calvabex.newsserver.NewsServer "$data" "$port" &
  trap 'kill $!' EXIT
fi
rm -rf "$out"
mvn -B -q surefire:test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dhost.launch="$launch" -Dhost.actions="$actions" -Dhost.out="$(pwd)/$out" \
  || { cat target/surefire-reports/com.calvabex.AppHost-output.txt 2>/dev/null | tail -40; exit 1; }
cat "$out/screen.txt"
