#!/bin/bash
# Stand-in for the high-performance engine's status script: exit 0 while the stand-in is started.
[ -f ../tmp/VWengine.started ]
