#!/bin/sh
# Stand-in backend setup: a JVM hosts file and a self-signed certificate for every name in stubs/backend/hosts.
# Usage: setup.sh <state-dir> <ip>
set -e
dir=$1
ip=$2
names=$(dirname "$0")/hosts
mkdir -p "$dir"
hosts=$(grep -v '^[[:space:]]*$' "$names")
printf "$ip %s\n" $hosts > "$dir/hosts.new"
if cmp -s "$dir/hosts.new" "$dir/hosts"; then rm "$dir/hosts.new"; else mv "$dir/hosts.new" "$dir/hosts"; fi
if [ -f "$dir/server.pem" ] && [ -f "$dir/trust.p12" ] && [ ! "$names" -nt "$dir/server.pem" ]; then
  exit 0
fi
san=$(printf 'DNS:%s,' $hosts)
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=stand-in backend" \
  -addext "subjectAltName=${san%,}" -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
cat "$dir/key.pem" "$dir/cert.pem" > "$dir/server.pem"
rm -f "$dir/key.pem" "$dir/trust.p12"
keytool -importcert -noprompt -alias backend -file "$dir/cert.pem" -keystore "$dir/trust.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null
