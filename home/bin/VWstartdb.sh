#!/bin/bash
# Stand-in for the high-performance engine's start script (the engine is an outside database server
# that can't run here): marks the engine as started for VWstatus.sh and VWstopdb.sh. The engine's
# databases are kept by the local PostgreSQL (see VWcreatedb.sh, VW_load.sh). Run from server.home/bin.
mkdir -p ../tmp && touch ../tmp/VWengine.started && echo "HighPerf engine stand-in started"
