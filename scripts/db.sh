#!/usr/bin/env bash
# Installs (when missing) and starts the MariaDB server the program uses, then loads src/main/resources/sql/.
# Usage: scripts/db.sh start | stop | load.  Running it twice is harmless.
set -euo pipefail
cd "$(dirname "$0")/.."
DATA_DIR=${JES_DB_DIR:-/var/tmp/jes-mariadb}
PORT=${JES_DB_PORT:-3306}
SOCK="$DATA_DIR/mariadb.sock"

client() { mariadb --protocol=socket -S "$SOCK" -uroot "$@"; }

install_server() {
    if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
        export DEBIAN_FRONTEND=noninteractive
        apt-get update -qq
        apt-get install -y -qq mariadb-server mariadb-client >/dev/null
    fi
}

start() {
    install_server
    if [ -S "$SOCK" ] && client -e 'select 1' >/dev/null 2>&1; then
        echo "MariaDB already running on port $PORT"
    else
        mkdir -p "$DATA_DIR"
        cat > "$DATA_DIR/my.cnf" <<EOF
[mariadbd]
datadir=$DATA_DIR/data
socket=$SOCK
port=$PORT
bind-address=127.0.0.1
lower_case_table_names=1
character-set-server=utf8mb4
collation-server=utf8mb4_general_ci
pid-file=$DATA_DIR/mariadb.pid
log-error=$DATA_DIR/error.log
EOF
        if [ ! -d "$DATA_DIR/data/mysql" ]; then
            mariadb-install-db --defaults-file="$DATA_DIR/my.cnf" --user=root --auth-root-authentication-method=socket >/dev/null
        fi
        (/usr/sbin/mariadbd --defaults-file="$DATA_DIR/my.cnf" --user=root >/dev/null 2>&1 &)
        for _ in $(seq 1 60); do
            client -e 'select 1' >/dev/null 2>&1 && break
            sleep 1
        done
        client -e 'select 1' >/dev/null
        echo "MariaDB started on 127.0.0.1:$PORT"
    fi
    load
}

load() {
    client <<'EOF'
CREATE DATABASE IF NOT EXISTS jes CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'jes'@'localhost' IDENTIFIED BY 'jes';
CREATE USER IF NOT EXISTS 'jes'@'127.0.0.1' IDENTIFIED BY 'jes';
GRANT ALL PRIVILEGES ON *.* TO 'jes'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'jes'@'127.0.0.1';
EOF
    for f in src/main/resources/sql/*.sql; do
        client --default-character-set=utf8mb4 --init-command="SET SESSION sql_mode='ORACLE'" jes < "$f"
    done
    echo "schema and seed loaded into database jes"
}

stop() {
    [ -f "$DATA_DIR/mariadb.pid" ] && kill "$(cat "$DATA_DIR/mariadb.pid")" 2>/dev/null || true
}

case "${1:-start}" in
    start) start ;;
    load) load ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop|load" >&2; exit 2 ;;
esac
