#!/usr/bin/env bash
# Prepares this machine for the Neptune server: the local PostgreSQL with the project's user, database and schema,
# the install directory at /opt/sysavio/cms, and the host names the code uses resolving to 127.0.0.1.
# Installs PostgreSQL with apt-get where it is missing. Safe to run again.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DB_NAME="${NEPTUNE_DB_NAME:-neptune}"
DB_USER="${NEPTUNE_DB_USER:-neptune}"
DB_PASSWORD="${NEPTUNE_DB_PASSWORD:-neptune}"

if ! command -v pg_lsclusters >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
read -r PG_VERSION PG_CLUSTER _ < <(pg_lsclusters -h | head -1)
pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start >/dev/null 2>&1 || true
pg_isready -q -h 127.0.0.1 -t 30

psql_admin() { runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 "$@"; }
if [ -z "$(psql_admin -tAc "SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'")" ]; then
  psql_admin -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASSWORD'"
fi
if [ -z "$(psql_admin -tAc "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" ]; then
  psql_admin -c "CREATE DATABASE $DB_NAME OWNER $DB_USER"
fi
psql_admin -d "$DB_NAME" -c "SET client_min_messages = warning; CREATE SCHEMA IF NOT EXISTS wfs AUTHORIZATION $DB_USER"
psql_admin -c "ALTER ROLE $DB_USER SET search_path = wfs"
# the tables and the seed data, once
psql_app() { PGPASSWORD="$DB_PASSWORD" psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U "$DB_USER" -d "$DB_NAME" "$@"; }
if [ -z "$(psql_app -tAc "SELECT 1 FROM information_schema.tables WHERE table_schema = 'wfs' AND table_name = 'cms_user'")" ]; then
  psql_app -1 -f "$ROOT/install/sql/schema.sql" -f "$ROOT/install/sql/seed.sql"
fi

# the code reads its install directory at /opt/sysavio/cms
if [ "$(readlink -f /opt/sysavio/cms 2>/dev/null)" != "$ROOT/install" ]; then
  mkdir -p /opt/sysavio
  rm -rf /opt/sysavio/cms
  ln -s "$ROOT/install" /opt/sysavio/cms
fi

# host names the code fixes: the workflow server, Consul and the cluster members are on this machine
for name in app app-nodes.service; do
  getent hosts "$name" >/dev/null || echo "127.0.0.1 $name" >> /etc/hosts || echo "cannot add $name to /etc/hosts" >&2
done
