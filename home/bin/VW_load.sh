#!/bin/bash
# Stand-in for the high-performance engine's bulk load (VW_load.sh table database file): copies the
# comma-separated file $3 into table $1 of database $2 (its schema vw, see VWcreatedb.sh) in the
# PostgreSQL that VW_HOST, VW_PORT, VW_USERNAME and VW_PWD (conf/netflow/nfa.properties) name.
p() { sed -n "s/^[[:space:]]*$1[[:space:]]*=[[:space:]]*//p" ../conf/netflow/nfa.properties 2>/dev/null | tr -d '\r' | tail -n 1; }
[ -n "$(p VW_HOST)" ] && export PGHOST=$(p VW_HOST)
[ -n "$(p VW_PORT)" ] && export PGPORT=$(p VW_PORT)
[ -n "$(p VW_USERNAME)" ] && export PGUSER=$(p VW_USERNAME)
[ -n "$(p VW_PWD)" ] && export PGPASSWORD=$(p VW_PWD | base64 -d)
PGOPTIONS="-c search_path=vw" psql -v ON_ERROR_STOP=1 -d "$2" -c "\\copy $1 from '$3' with (delimiter ',')"
