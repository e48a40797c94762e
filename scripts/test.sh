#!/usr/bin/env bash
# Builds the program and runs all its tests against the local PostgreSQL (prepared by scripts/setup.sh).
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
"$ROOT/scripts/setup.sh"
cd "$ROOT"
mvn -B verify
