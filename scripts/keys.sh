#!/usr/bin/env bash
# Makes the backend stand-in's TLS key (SANs = the hosts in stubs/hosts) and the trust store the tests use.
set -euo pipefail
cd "$(dirname "$0")/.."
k=target/keys
[ -f $k/trust.jks ] && [ $k/trust.jks -nt stubs/hosts ] && exit 0
rm -rf $k && mkdir -p $k
san=$(awk '!/^#/ && NF > 1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
keytool -genkeypair -keystore $k/server.jks -storepass changeit -keypass changeit -alias server \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san,ip:127.0.0.1" >/dev/null 2>&1
keytool -exportcert -keystore $k/server.jks -storepass changeit -alias server -file $k/server.cer >/dev/null 2>&1
keytool -importcert -noprompt -keystore $k/trust.jks -storepass changeit -alias server -file $k/server.cer >/dev/null 2>&1
