#!/bin/bash
# Stand-in for the high-performance engine's stop script: exit 1 when the stand-in was not started.
[ -f ../tmp/VWengine.started ] || { echo "HighPerf engine stand-in is not running"; exit 1; }
rm -f ../tmp/VWengine.started && echo "HighPerf engine stand-in stopped"
