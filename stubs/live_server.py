"""Stand-in for the live server, which can't be reached here.

python3 stubs/live_server.py PORT listens on 127.0.0.1:PORT. A POST to /weblive/live/live.do
takes the URL-encoded JSON that Utils.httpRequest sends, prints it, and answers in the format
documented above LiveService.getLiveData from catalogue.json beside this file, leaving out each
resource whose resourceId is in "install" or whose packName is in appInfo.packName. A GET of
/icons/<resourceId>.png answers a small solid-colour PNG: plain placeholder art.
"""
import json
import os
import struct
import sys
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LIVE_PATH = "/weblive/live/live.do"
CATALOGUE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalogue.json")
COLOURS = [(0xE5, 0x39, 0x35), (0x1E, 0x88, 0xE5), (0x43, 0xA0, 0x47), (0xFB, 0x8C, 0x00)]


def load_catalogue():
    with open(CATALOGUE, encoding="utf-8") as f:
        return json.load(f)


def png(rgb, size=48):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))
    header = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header)
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class LiveHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if urllib.parse.urlsplit(self.path).path != LIVE_PATH:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        request = json.loads(urllib.parse.unquote_plus(body))
        print(json.dumps(request, sort_keys=True), flush=True)

        installed_ids = set(request.get("install", []))
        packages = set(request.get("appInfo", {}).get("packName", "").split(",")) - {""}
        base = "http://%s:%d" % self.server.server_address
        resources = []
        for item in load_catalogue():
            if int(item["resourceId"]) in installed_ids or item["packName"] in packages:
                continue
            item = dict(item, iconUrl=base + item["iconUrl"], downUrl=base + item["downUrl"])
            resources.append(item)
        self.answer("application/json", json.dumps(
            {"liveOpen": {"open": 1}, "resourceList": resources}).encode("utf-8"))

    def do_GET(self):
        path = urllib.parse.urlsplit(self.path).path
        for index, item in enumerate(load_catalogue()):
            if path == item["iconUrl"]:
                self.answer("image/png", png(COLOURS[index % len(COLOURS)]))
                return
        self.send_error(404)

    def answer(self, content_type, data):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), LiveHandler)
    print("live server on %s:%d" % server.server_address, flush=True)
    server.serve_forever()
