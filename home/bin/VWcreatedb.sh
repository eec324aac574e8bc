#!/bin/bash
# Stand-in for the high-performance engine's create-database script: creates database $1 in the
# PostgreSQL that VW_HOST, VW_PORT, VW_USERNAME and VW_PWD (conf/netflow/nfa.properties) name, and in
# it the schema vw that keeps the engine's tables, with the engine's catalog view iitables.
p() { sed -n "s/^[[:space:]]*$1[[:space:]]*=[[:space:]]*//p" ../conf/netflow/nfa.properties 2>/dev/null | tr -d '\r' | tail -n 1; }
[ -n "$(p VW_HOST)" ] && export PGHOST=$(p VW_HOST)
[ -n "$(p VW_PORT)" ] && export PGPORT=$(p VW_PORT)
[ -n "$(p VW_USERNAME)" ] && export PGUSER=$(p VW_USERNAME)
[ -n "$(p VW_PWD)" ] && export PGPASSWORD=$(p VW_PWD | base64 -d)
psql -d postgres -tAc "select 1 from pg_database where datname = lower('$1')" | grep -q 1 || createdb "$1"
psql -v ON_ERROR_STOP=1 -q -d "$1" -c "create schema if not exists vw" \
    -c "create or replace view vw.iitables as select lower(relname)::varchar(256) as table_name, n_live_tup as num_rows from pg_stat_user_tables where schemaname = 'vw'"
