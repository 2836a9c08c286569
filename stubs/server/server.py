#!/usr/bin/env python3
"""Stand-in for the verification server that the SDK calls (the hosts in ApiServiceFactory.kt and
ServiceFactory.kt). Serves HTTPS for every environment's base URL; each answer is computed from
the request:

- init_session: the licence gate. It always refuses (HTTP 403); no key opens it.
- ocr: each uploaded image goes through tesseract; every "Label: value" line becomes a data entry.
- face/liveness, face/matching: the face part is live when it is not empty; the similarity is the
  overlap of the byte histograms of the two files.
- check_chip: valid when every chip file (com, sod, dg1, dg2, dg13) is non-empty Base64.
- kyb/extract: the pages' "Label: value" lines, and one table row per page (name and size).

A call without a session id, or with a missing or empty file part, is refused.
"""
import base64
import binascii
import email.parser
import email.policy
import json
import os
import re
import ssl
import subprocess
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PREFIXES = ("/api/v1/", "/vision/ekyc-be/")
LABEL_LINE = re.compile(r"^\s*([^:]{1,40}?)\s*:\s*(.+?)\s*$")


def parts(headers, body):
    """The multipart form fields as (name, bytes) pairs, in request order."""
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + headers.get("Content-Type", "").encode() + b"\r\n\r\n" + body)
    if not message.is_multipart():
        return []
    return [(part.get_param("name", header="content-disposition"), part.get_payload(decode=True) or b"")
            for part in message.iter_parts()]


def read_text(image):
    """What tesseract reads in an image; empty when it reads nothing."""
    with tempfile.NamedTemporaryFile(suffix=".img") as file:
        file.write(image)
        file.flush()
        result = subprocess.run(["tesseract", file.name, "stdout"], capture_output=True, timeout=60)
    return result.stdout.decode("utf-8", "replace")


def labelled_values(text):
    entries = []
    for line in text.splitlines():
        match = LABEL_LINE.match(line)
        if match:
            label, value = match.groups()
            entries.append({"key": label, "name": label, "value": value})
    return entries


def similarity(first, second):
    """Percentage overlap of the two files' byte histograms."""
    def histogram(data):
        counts = [0] * 256
        for byte in data:
            counts[byte] += 1
        return [count / len(data) for count in counts]
    return round(100 * sum(map(min, histogram(first), histogram(second))), 2)


def ocr(files):
    if not files or any(not data for _, data in files):
        return 400, {"errorCode": "400", "errorMessage": "An image is missing or empty"}
    entries = [entry for _, data in files for entry in labelled_values(read_text(data))]
    if not entries:
        return 200, {"errorCode": "1", "errorMessage": "No text could be read from the document"}
    return 200, {"errorCode": "0", "errorMessage": "", "data": entries}


def liveness(face, compared):
    if not face:
        return 400, {"code": "400", "message": "The face video or photo is missing or empty"}
    answer = {"code": "200", "message": "Live face",
              "liveness": {"code": "200", "is_live": "true", "spoof_prob": "0.0", "message": "Live face"}}
    if compared:
        score = similarity(face, compared)
        answer["face_match"] = {"code": "200", "isMatch": str(score >= 50).lower(), "similarity": str(score),
                                "message": "Faces compared"}
    return 200, answer


def check_chip(body):
    try:
        request = json.loads(body or b"{}")
        valid = all(base64.b64decode(request.get(name) or "", validate=True)
                    for name in ("com", "sod", "dg1", "dg2", "dg13"))
    except (ValueError, binascii.Error):
        valid = False
    return (200 if valid else 400), {"valid": valid}


def kyb(files):
    if not files or any(not data for _, data in files):
        return 400, {"errorCode": "400", "errorMessage": "A page is missing or empty"}
    entries = [entry for _, data in files for entry in labelled_values(read_text(data))]
    rows = [[{"key": "page", "name": "Page", "value": str(index + 1)},
             {"key": "size", "name": "Size", "value": str(len(data))}] for index, (_, data) in enumerate(files)]
    return 200, {"errorCode": "0", "errorMessage": "", "data": entries,
                 "list_tables": [{"title_key": "pages", "title_name": "Pages", "data": rows}]}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        path = next((self.path[len(p):] for p in PREFIXES if self.path.startswith(p)), None)
        if path == "init_session":
            status, answer = 403, {"code": "403", "message": "The API key is not licensed"}
        elif path not in ("ocr", "face/liveness", "face/matching", "check_chip", "kyb/extract"):
            status, answer = 404, {"code": "404", "message": "No such service"}
        elif not self.headers.get("session-id") and path != "face/matching":
            status, answer = 403, {"code": "403", "errorCode": "403", "message": "No session",
                                   "errorMessage": "No session"}
        elif path == "ocr":
            status, answer = ocr([p for p in parts(self.headers, body) if p[0] == "files"])
        elif path == "face/liveness":
            fields = dict(parts(self.headers, body))
            status, answer = liveness(fields.get("video"), fields.get("cmnd"))
        elif path == "face/matching":
            files = [data for name, data in parts(self.headers, body) if name == "file[]"]
            status, answer = liveness(files[-1] if files else None, files[0] if len(files) > 1 else None)
        elif path == "check_chip":
            status, answer = check_chip(body)
        else:
            status, answer = kyb([p for p in parts(self.headers, body) if p[0] == "files"])
        data = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    cert, key = sys.argv[1], sys.argv[2]
    port = int(sys.argv[3]) if len(sys.argv) > 3 else 443
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
