#!/bin/sh
# Starts the game under Robolectric (its host here) from the manifest's launcher activity and prints
# the game screen; on x86_64, where Robolectric's native graphics run, also saves target/screen.png.
cd "$(dirname "$0")" || exit 1
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec mvn -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false -Dstart.graphics=$mode "$@"
