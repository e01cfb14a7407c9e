#!/usr/bin/env bash
# Starts the SQL Server stand-in (H2 in SQL Server mode, seeded with seed.sql) on 127.0.0.1.
# Usage: stubs/sqlserver.sh [PORT] [DATABASE]   (defaults: 1433 sellenor; user sa, password sellenor)
cd "$(dirname "$0")/.." && mvn -q test-compile exec:java -Dexec.classpathScope=test \
    -Dexec.mainClass=com.sellenor.stubs.SqlServerStandIn -Dexec.args="${1:-1433} ${2:-sellenor}"
