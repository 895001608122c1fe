#!/usr/bin/env bash
# Stand-in for the SSO partner: encrypts each argument with the DESede key shared with the
# program (desede.key of config.properties), 3DES ECB with PKCS5 padding, Base64 - what the SSO
# login (verifyType 2) decrypts.
# Usage: stubs/sso-partner.sh TEXT...   e.g. stubs/sso-partner.sh admin "$(curl -s -b c -c c localhost:8080/sso.jsp)"
set -euo pipefail
conf="$(dirname "$0")/../src/main/resources/config.properties"
key=$(sed -n 's/^desede\.key=//p' "$conf" | tr -d '\r')
hexkey=$(printf '%s' "$key" | od -An -tx1 | tr -d ' \n')
for text in "$@"; do
	printf '%s' "$text" | openssl enc -des-ede3 -K "$hexkey" -nosalt -base64 -A
	echo
done
