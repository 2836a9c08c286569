#!/usr/bin/env bash
# Starts the stand-in verification server (server.py) on https://127.0.0.1:443 for the host names
# that the SDK's code calls. Makes, under target/stand-in: a self-signed certificate for those names,
# a trust store holding it (javax.net.ssl.trustStore) and a hosts file mapping the names to
# 127.0.0.1 (jdk.net.hosts.file); pom.xml hands both to the JVM that runs the SDK. Run as root.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
out=$base/target/stand-in
hosts=(ekyc.example ekyc-dev.example api.service.example dev.service.example uat.service.example)
command -v tesseract >/dev/null && command -v openssl >/dev/null || {
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq tesseract-ocr tesseract-ocr-eng openssl >/dev/null
}
mkdir -p "$out"
if [ ! -f "$out/truststore.p12" ]; then
  san=$(printf 'DNS:%s,' "${hosts[@]}")
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=${hosts[0]}" \
    -addext "subjectAltName=${san%,}" -keyout "$out/key.pem" -out "$out/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias stand-in -file "$out/cert.pem" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
printf '127.0.0.1 %s\n' "${hosts[@]}" > "$out/hosts"
if ! (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
  nohup python3 "$base/stubs/server/server.py" "$out/cert.pem" "$out/key.pem" > "$out/server.log" 2>&1 &
  for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.2; done
fi
echo "stand-in server on https://127.0.0.1:443 for ${hosts[*]}"
