#!/usr/bin/env bash
# Runs the given command with the replacement API server (stubs/server) started on 127.0.0.1:80
# and :443, and stops the server after it. The server's TLS key pair is made on the first run.
set -e
cd "$(dirname "$0")/.."
keystore=stubs/server/api.p12
if [ ! -f "$keystore" ]; then
    keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.railtimer.example \
        -ext SAN=dns:api.railtimer.example,dns:api.stationdata.example,dns:api.railtimes.example,dns:localhost \
        -storetype PKCS12 -keystore "$keystore" -storepass changeit -keypass changeit
fi
java stubs/server/ApiServer.java stubs/server/timetable.txt "$keystore" changeit &
pid=$!
trap 'kill $pid' EXIT
for i in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    kill -0 $pid
    sleep 0.2
done
"$@"
