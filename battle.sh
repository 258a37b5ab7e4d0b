#!/bin/sh
# Builds fcr.First and runs first.battle in Robocode; arguments (e.g. -nodisplay) pass on.
set -e
cd "$(dirname "$0")"
mvn -q -B compile
mkdir -p target/robocode/config
echo "robocode.options.development.path=/usr/share/games/robocode/robots,$PWD/target/classes" \
  > target/robocode/config/robocode.properties
exec java --add-opens java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-exports java.desktop/sun.awt=ALL-UNNAMED \
  -DWORKINGDIRECTORY="$PWD/target/robocode" -cp /usr/share/java/robocode.jar \
  robocode.Robocode -battle "$PWD/first.battle" "$@"
