#!/bin/bash
# Starts the app as a user would: builds it, brings up the stand-in backend (stubs/server) and
# launches MainActivity in Robolectric through the launcher intent; prints the screen in front
# and writes its picture to target/screens/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
