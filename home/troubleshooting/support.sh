#!/bin/sh
# Writes the facts of this system to troubleshooting/sysinfo.log, for the support zip.
cd "$(dirname "$0")" || exit 1
{
  date
  uname -a
  echo "Processors: $(nproc)"
  free -m
  df -h ..
  java -version
} > sysinfo.log 2>&1
