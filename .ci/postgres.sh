#!/usr/bin/env bash
# Starts the PostgreSQL server the JDBC tests use: 127.0.0.1:55432, password authentication,
# role rql (password rql) owning database rql. Installs Debian's postgresql if missing; a server
# not running already gets a new cluster in /tmp/rql-postgres. Run as root; idempotent.
set -euo pipefail
PORT=55432
DATA=/tmp/rql-postgres
if ! ls /usr/lib/postgresql/*/bin/initdb > /dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as_postgres() { runuser -u postgres -- "$@"; }
if ! as_postgres "$BIN/pg_isready" -q -h 127.0.0.1 -p $PORT; then
    rm -rf $DATA
    mkdir -p $DATA
    chown postgres:postgres $DATA
    as_postgres "$BIN/initdb" -D $DATA -U postgres --auth-local=trust --auth-host=scram-sha-256 > /dev/null
    as_postgres "$BIN/pg_ctl" -D $DATA -l $DATA/server.log -w -o "-h 127.0.0.1 -p $PORT -k $DATA" start
fi
psql() { as_postgres "$BIN/psql" -h $DATA -p $PORT -U postgres -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(psql -c "SELECT 1 FROM pg_roles WHERE rolname = 'rql'")" = 1 ] || psql -c "CREATE ROLE rql LOGIN PASSWORD 'rql'"
[ "$(psql -c "SELECT 1 FROM pg_database WHERE datname = 'rql'")" = 1 ] || psql -c "CREATE DATABASE rql OWNER rql"
