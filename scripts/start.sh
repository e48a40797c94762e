#!/usr/bin/env bash
# Starts the Neptune server on http://127.0.0.1:${NEPTUNE_PORT:-8080}/portal/ (and /provider/):
# prepares the machine (scripts/setup.sh), builds, then runs the start class in the install directory.
# 'exec' makes the JVM replace this shell, so stopping the pid you started stops the server.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
"$ROOT/scripts/setup.sh"
cd "$ROOT"
rm -rf target/lib   # copy-dependencies never deletes: a changed version would leave two jars
mvn -B -q -DskipTests package
cd "$ROOT/install"
exec java --patch-module=java.base="$ROOT/target/acl-shim" --add-exports=java.base/java.security.acl=ALL-UNNAMED \
  --add-opens=java.base/java.lang=ALL-UNNAMED --add-opens=java.base/java.util=ALL-UNNAMED -Djdk.attach.allowAttachSelf=true \
  -Dcom.sysavio.cms.product.dir="$ROOT/install" \
  -Djava.security.auth.login.config="$ROOT/install/conf/jaas.conf" \
  -Djavax.net.ssl.trustStore="$ROOT/install/conf/truststore.p12" -Djavax.net.ssl.trustStorePassword=neptune \
  -Dneptune.http.port="${NEPTUNE_PORT:-8080}" \
  -Dneptune.webapp.dir="$ROOT/target/portal" \
  -Dneptune.provider.dir="$ROOT/017_neptune/src/main/webapp" \
  -Dneptune.work.dir="$ROOT/target/tomee-work" \
  ${JAVA_OPTS:-} -cp "$ROOT/target/classes:$ROOT/target/lib/*" com.sysavio.neptune.server.NeptuneServer
