#!/usr/bin/env bash
# Builds the stand-in server and the plug-in and runs every test. The MySQL backend's tests need a
# MariaDB server on this machine: it is installed from Debian's packages where missing and started
# where it isn't running, with the database and user the tests use (see MysqlStorageTest).
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld
    chown mysql:mysql /run/mysqld
    (mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
    for _ in $(seq 60); do
        mariadb-admin ping >/dev/null 2>&1 && break
        sleep 1
    done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS clanforge_test;
    CREATE USER IF NOT EXISTS 'clanforge'@'127.0.0.1' IDENTIFIED BY 'clanforge';
    GRANT ALL ON clanforge_test.* TO 'clanforge'@'127.0.0.1';"

mvn -B verify
