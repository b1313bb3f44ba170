#!/usr/bin/env python3
# Stand-in for the app's playlist server, which can't be had here: in memory, on this machine.
# Usage: python3 stubs/server.py [port]   (8765 by default, as Constants.BASE_URL)
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlparse, parse_qs

tracks = [{"trackUid": "t1", "name": "Morning Song"}, {"trackUid": "t2", "name": "Evening Song"}]
playlists = {}  # id -> {"id", "name", "token", "tracks"}


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def request_parts(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
        return url.path.strip("/").split("/"), query, body

    def playlist(self, path, query, token):
        # The playlist of the query's id, when it is the token's own
        playlist = playlists.get(int(query.get("id", "0"))) if path == ["playlists"] else None
        if playlist is None or playlist["token"] != token:
            self.answer(404, {"statusAction": False})
        return playlist

    def do_GET(self):
        path, query, _ = self.request_parts()
        if path == ["tracks"]:
            self.answer(200, tracks)
        elif path == ["playlists"]:
            self.answer(200, [p for p in playlists.values() if p["token"] == query.get("token")])
        else:
            self.answer(404, {"statusAction": False})

    def do_POST(self):
        path, _, body = self.request_parts()
        if path != ["playlists"]:
            return self.answer(404, {"statusAction": False})
        if any(p["name"] == body["name"] and p["token"] == body["token"] for p in playlists.values()):
            return self.answer(200, {"statusAction": False})
        playlist_id = max(playlists, default=0) + 1
        playlists[playlist_id] = {"id": playlist_id, "name": body["name"], "token": body["token"],
                                  "tracks": [body["trackUid"]]}
        self.answer(200, {"statusAction": True})

    def do_PUT(self):
        path, query, body = self.request_parts()
        playlist = self.playlist(path, query, body.get("token"))
        if playlist:
            playlist["name"] = body["name"]
            playlist["tracks"] = [t for t in playlist["tracks"] + body["addTracks"] if t not in body["removeTracks"]]
            self.answer(200, {"statusAction": True})

    def do_DELETE(self):
        path, query, _ = self.request_parts()
        if self.playlist(path, query, query.get("token")):
            del playlists[int(query["id"])]
            self.answer(200, {"statusAction": True})


HTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()
