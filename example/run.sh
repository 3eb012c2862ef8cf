#!/usr/bin/env bash
# Runs an example against the stand-ins it needs, then stops them. Usage: example/run.sh JOB
#   fs-local   list and read the sample files in example/files
#   fs-s3      the same on S3, served by s3rver (npm ci --prefix stubs/s3 first)
#   fs-gcs     the same on GCS, served by the stand-in in stubs (binds 127.0.0.1:443, so run as root)
#   denodo     the Denodo connector, found through pf4j, on the sample catalog example/denodo-catalog.json
#   powerbi    the Power BI connector, found through pf4j, on the sample tenant example/powerbi-tenant.json
set -euo pipefail
cd "$(dirname "$0")/.."
job=${1:?usage: example/run.sh fs-local|fs-s3|fs-gcs|denodo|powerbi}

mvn -B -q install -DskipTests
mvn -B -q -pl example dependency:build-classpath -Dmdep.outputFile=target/classpath
cp="example/target/classes:$(cat example/target/classpath)"
tmp=$(mktemp -d)
pids=()
cleanup() { for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done; rm -rf "$tmp"; }
trap cleanup EXIT

wait_port() { for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0; sleep 0.2; done; echo "nothing on port $1" >&2; exit 1; }

case "$job" in
  fs-local)
    java -cp "$cp" example.FsExample "file://$PWD/example/files" example/files.properties
    ;;
  fs-s3)
    stubs/s3/node_modules/.bin/s3rver -d "$tmp/s3" -a 127.0.0.1 -p 4568 --silent --configure-bucket samples &
    pids+=($!)
    wait_port 4568
    (cd example/files && find . -type f | while read -r f; do
      curl -sf -X PUT --data-binary "@$f" "http://127.0.0.1:4568/samples/${f#./}" >/dev/null; done)
    java -cp "$cp" example.FsExample s3://samples example/files.properties
    ;;
  fs-gcs)
    mkdir -p "$tmp/gcs" && cp -r example/files "$tmp/gcs/samples"
    java -cp "$cp" standin.gcs.GcsServer --folder "$tmp/gcs" --key-file "$tmp/key.json" --tls-store "$tmp/tls.p12" &
    pids+=($!)
    wait_port 443
    for _ in $(seq 50); do [ -s "$tmp/key.json" ] && break; sleep 0.2; done
    { cat example/files.properties; echo "gcp.json_key = file://$tmp/key.json"; } > "$tmp/settings.properties"
    printf '127.0.0.1 storage.googleapis.com\n127.0.0.1 localhost\n' > "$tmp/hosts"
    java -Djdk.net.hosts.file="$tmp/hosts" -Djavax.net.ssl.trustStore="$tmp/tls.p12" \
      -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12 \
      -cp "$cp" example.FsExample gs://samples "$tmp/settings.properties"
    ;;
  denodo)
    java -cp "$cp" standin.denodo.DenodoServer --catalog example/denodo-catalog.json --port 9090 &
    pids+=($!)
    wait_port 9090
    java -cp "$cp" example.DenodoHost example/denodo.properties
    ;;
  powerbi)
    java -cp "$cp" standin.powerbi.PowerBiServer --tenant example/powerbi-tenant.json --port 9091 &
    pids+=($!)
    wait_port 9091
    java -cp "$cp" example.PowerBiHost example/powerbi.properties
    ;;
  *)
    echo "unknown job: $job" >&2; exit 2
    ;;
esac
