#!/usr/bin/env python3
"""Stand-in for the photo service's private API and web sign-in page, for local runs and examples only.

Usage: python3 stubs/server.py PORT [DATA_FILE]   (DATA_FILE defaults to insta-data.json beside this script)
Serves the web sign-in form, the direct-message inbox/thread API, user info and the files in media/.
Every answer is computed from the data file and the in-memory sessions; absolute URLs are built from
the bound address (http://127.0.0.1:PORT), never from the request's Host header.
"""
import html
import json
import os
import re
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA_DIR = os.path.join(HERE, "media")
TYPES = {".jpg": "image/jpeg", ".mp4": "video/mp4"}
FORM = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>Sign in</title></head><body>
<h1>Sign in</h1>%s<form method="post" action="/accounts/login/">
<p><label>Username <input name="username"></label></p>
<p><label>Password <input name="password" type="password"></label></p>
<p><button type="submit">Log in</button></p></form></body></html>"""

DATA = {}
BASE = ""
SESSIONS = {}  # sessionid token -> user pk (int)


def user_json(pk, full=True):
    u = DATA["users"][str(pk)]
    pic = u.get("pic")
    out = {"pk": pk, "username": u["username"], "full_name": u.get("full_name", ""),
           "profile_pic_url": "%s/media/%s" % (BASE, pic or DATA["default_pic"])}
    if full:
        out["has_anonymous_profile_picture"] = not pic
    return out


def versions(name, sizes):
    """Expands a file name and its sizes (N or [W, H]) into [{url, width, height}], e.g. photo1_640.jpg."""
    stem, ext = os.path.splitext(name)
    out = []
    for s in sizes:
        w, h = s if isinstance(s, list) else (s, s)
        out.append({"url": "%s/media/%s_%d%s" % (BASE, stem, w, ext), "width": w, "height": h})
    return out


def item_json(it):
    out = {"item_id": it["id"], "user_id": it["user"]}
    if "text" in it:
        out.update(item_type="text", text=it["text"])
    elif "photo" in it:
        out.update(item_type="media", media={
            "media_type": 1, "image_versions2": {"candidates": versions(it["photo"], it["sizes"])}})
    else:
        out.update(item_type="media", media={
            "media_type": 2, "image_versions2": {"candidates": versions(it["thumb"], it["thumb_sizes"])},
            "video_versions": versions(it["video"], it["sizes"])})
    return out


def page(seq, cursor):
    """Newest-first paging: the page after the entry whose id is cursor. None for an unknown cursor."""
    start = 0
    if cursor:
        ids = [x["id"] for x in seq]
        if cursor not in ids:
            return None
        start = ids.index(cursor) + 1
    chunk = seq[start:start + DATA["page_size"]]
    return chunk, start + len(chunk) < len(seq), (chunk[-1]["id"] if chunk else "")


def media_file(name):
    name = os.path.basename(name)
    if os.path.splitext(name)[1] not in TYPES:
        return None
    path = os.path.join(MEDIA_DIR, name)
    if not os.path.isfile(path):
        m = re.match(r"^(.+)_\d+(\.\w+)$", name)
        path = os.path.join(MEDIA_DIR, m.group(1) + m.group(2)) if m else ""
    return path if os.path.isfile(path) else None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, body, ctype, headers=()):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def json(self, code, obj):
        self.send(code, json.dumps(obj), "application/json; charset=utf-8")

    def fail(self, code, message=None):
        self.json(code, {"status": "fail", "message": message} if message else {"status": "fail"})

    def current_user(self):
        for part in self.headers.get("Cookie", "").split(";"):
            k, _, v = part.strip().partition("=")
            if k == "sessionid" and v.strip('"') in SESSIONS:
                return SESSIONS[v.strip('"')]
        return None

    def do_GET(self):
        url = urlsplit(self.path)
        path, q = url.path, {k: v[0] for k, v in parse_qs(url.query).items()}
        if path == "/accounts/login/":
            return self.send(200, FORM % "", "text/html; charset=utf-8")
        if path.startswith("/media/"):
            f = media_file(path[len("/media/"):])
            if not f:
                return self.send(404, "not found\n", "text/plain; charset=utf-8")
            with open(f, "rb") as fh:
                return self.send(200, fh.read(), TYPES[os.path.splitext(f)[1]])
        if not path.startswith("/api/v1/"):
            return self.send(404, "not found\n", "text/plain; charset=utf-8")
        me = self.current_user()
        if me is None:
            return self.fail(403, "login_required")
        cursor = q.get("cursor")  # direction=older is the only direction
        if re.fullmatch(r"/api/v1/direct_v2/inbox/?", path):
            mine = [t for t in DATA["threads"] if me in t["users"]]
            p = page(mine, cursor)
            if p is None:
                return self.fail(400)
            threads = [{"thread_id": t["id"], "thread_title": t["title"],
                        "users": [user_json(u) for u in t["users"] if u != me]} for t in p[0]]
            return self.json(200, {"status": "ok", "inbox": {
                "threads": threads, "has_older": p[1], "oldest_cursor": p[2]}})
        m = re.fullmatch(r"/api/v1/direct_v2/threads/([^/]+)/?", path)
        if m:
            t = next((t for t in DATA["threads"] if t["id"] == m.group(1) and me in t["users"]), None)
            if t is None:
                return self.fail(404)
            p = page(t["items"], cursor)
            if p is None:
                return self.fail(400)
            return self.json(200, {"status": "ok", "thread": {
                "thread_id": t["id"], "thread_title": t["title"], "items": [item_json(i) for i in p[0]],
                "has_older": p[1], "oldest_cursor": p[2]}})
        m = re.fullmatch(r"/api/v1/users/(\d+)/info/?", path)
        if m:
            if m.group(1) not in DATA["users"]:
                return self.fail(404)
            return self.json(200, {"status": "ok", "user": user_json(int(m.group(1)), full=False)})
        return self.fail(404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        if urlsplit(self.path).path != "/accounts/login/":
            return self.send(404, "not found\n", "text/plain; charset=utf-8")
        form = {k: v[0] for k, v in parse_qs(body).items()}
        pk = next((int(k) for k, u in DATA["users"].items() if u["username"] == form.get("username")), None)
        if pk is None or DATA["users"][str(pk)].get("password") != form.get("password"):
            error = '<p class="error">Sorry, your password was incorrect.</p>'
            return self.send(200, FORM % error, "text/html; charset=utf-8")
        token = secrets.token_hex(16)
        SESSIONS[token] = pk
        page_html = "<!DOCTYPE html><html><body><p>Signed in as %s</p></body></html>" % html.escape(
            DATA["users"][str(pk)]["username"])
        self.send(200, page_html, "text/html; charset=utf-8",
                  [("Set-Cookie", "sessionid=%s; Path=/" % token), ("Set-Cookie", "ds_user_id=%d; Path=/" % pk)])


def main():
    global DATA, BASE
    if len(sys.argv) not in (2, 3):
        sys.exit("usage: python3 stubs/server.py PORT [DATA_FILE]")
    port = int(sys.argv[1])
    with open(sys.argv[2] if len(sys.argv) == 3 else os.path.join(HERE, "insta-data.json"), encoding="utf-8") as f:
        DATA = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    BASE = "http://127.0.0.1:%d" % server.server_address[1]
    print("listening on " + BASE, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
