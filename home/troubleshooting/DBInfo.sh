#!/bin/sh
# Writes the database counts and queries to troubleshooting/Info.log: runs the DBInfo tool from
# server.home/bin. Its classes come from CLASSPATH, else from the build of the repository this
# server.home lies in (target/classes and the dependency list target/cp.txt, as the README builds them).
cd "$(dirname "$0")/../bin" || exit 1
[ -n "$CLASSPATH" ] || CLASSPATH="../../target/classes:$(cat ../../target/cp.txt)"
export CLASSPATH
exec java -Dserver.home=.. com.adventnet.netflow.dbutils.DBInfo
