#!/usr/bin/env bash
# Starts the server stand-in and runs the app in its host, Robolectric, from the launcher on (AppStart).
# Optional steps a user would take: bash start.sh "click:id type:id=text ..."
cd "$(dirname "$0")"
exec mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "-Dstart.steps=${1:-}" \
    -Dsurefire.useFile=false -DtrimStackTrace=false
