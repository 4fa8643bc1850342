"""Stand-in for the app's web API (com.helper.Constant), for tests and the start command only.

Serves the category lists of data.json with like and view counts kept in memory, the pictures
in images/ and the audio in mp3/. Files go out at a phone-like rate and a Range request gets the
rest of the file (206), so a download can be paused and resumed. Run: python3 stubs/server.py
"""
import json
import os
import re
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HOST, PORT = "127.0.0.1", 8642
HERE = os.path.dirname(os.path.abspath(__file__))
BYTES_PER_SECOND = 40 * 1024
CHUNK = 4096

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    CATEGORIES = json.load(f)


def find_item(webid):
    for items in CATEGORIES.values():
        for item in items:
            if str(item["id"]) == webid:
                return item
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/getsite":
            self.send_json({"site": "http://%s:%d/" % (HOST, PORT)})
        elif url.path == "/list":
            self.send_json({"Mola Ali": CATEGORIES.get(query.get("cat_id"), [])})
        elif url.path in ("/rate", "/unrate", "/view"):
            item = find_item(query.get("id", ""))
            if item is None:
                return self.send_error(404)
            field, step = {"/rate": ("rate", 1), "/unrate": ("rate", -1), "/view": ("viewed", 1)}[url.path]
            item[field] = max(0, item[field] + step)
            self.send_json({"success": 1, field: item[field]})
        elif re.fullmatch(r"/(images|mp3)/[\w.-]+", url.path):
            self.send_file(os.path.join(HERE, url.path.lstrip("/")))
        else:
            self.send_error(404)

    def send_json(self, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_file(self, path):
        if not os.path.isfile(path):
            return self.send_error(404)
        size = os.path.getsize(path)
        start = 0
        match = re.fullmatch(r"bytes=(\d+)-", self.headers.get("Range", ""))
        if match and int(match.group(1)) < size:
            start = int(match.group(1))
            self.send_response(206)
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, size - 1, size))
        else:
            self.send_response(200)
        self.send_header("Content-Length", str(size - start))
        self.end_headers()
        with open(path, "rb") as f:
            f.seek(start)
            try:
                while True:
                    chunk = f.read(CHUNK)
                    if not chunk:
                        break
                    self.wfile.write(chunk)
                    self.wfile.flush()
                    time.sleep(len(chunk) / BYTES_PER_SECOND)
            except (BrokenPipeError, ConnectionResetError):
                pass


if __name__ == "__main__":
    ThreadingHTTPServer((HOST, PORT), Handler).serve_forever()
