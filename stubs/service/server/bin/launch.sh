#!/bin/sh
# Stand-in for the native service's launcher, not the real service. NativeServiceManager starts it
# with USRDIR set and --logfile=PATH; it runs bin/lamda, whose command line holds the word that the
# service scripts look for in /proc.
exec sh "$(dirname "$0")/lamda" "$@"
