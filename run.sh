#!/usr/bin/env bash
# Starts the program with its plugins on the stand-in core and archive (see README). Arguments pass through.
here=$(cd "$(dirname "$0")" && pwd)
exec java -javaagent:"$here/target/lib/core-standin-1.0.jar" \
	-XX:SoftRefLRUPolicyMSPerMB=0 \
	-Dmerlin.archive="${MERLIN_ARCHIVE:-$here/stubs/core/sample-archive}" \
	-Dmerlin.appsupport="$here/stubs/core/appsupport" \
	--add-exports java.desktop/sun.awt.dnd=ALL-UNNAMED \
	--add-opens java.desktop/javax.swing.text=ALL-UNNAMED \
	--add-opens java.desktop/javax.swing.text.html=ALL-UNNAMED \
	--add-opens java.desktop/javax.swing=ALL-UNNAMED \
	--add-opens java.desktop/javax.swing.plaf.basic=ALL-UNNAMED \
	--add-opens java.desktop/java.awt=ALL-UNNAMED \
	--add-opens java.prefs/java.util.prefs=ALL-UNNAMED \
	-cp "$here/target/lib/*" Merlin --with-plugin-dir "$here/target/plugins" "$@"
