"""Stand-in for the app's backend hosts (Constant.BASE_*, ApiMaps' messaging host): routing, HTTP(S) serving, JSON and state.

Usage: python3 server.py <state-dir> <ip>   (state-dir made by setup.sh; serves https on <ip>:443 and http on <ip>:80)
Each module in routes/ registers its endpoints with @route; data/<realm>/ holds each realm's data.
"""
import base64
import copy
import email.utils
import importlib
import json
import mimetypes
import os
import re
import ssl
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sys.modules.setdefault("server", sys.modules[__name__])  # routes import this module as `server`

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")

# Base URLs as the app names them (host + path prefix), for route patterns.
API = "api.backend.example/v2/"
API_V2 = "http-api.backend.example/v1.0/app/"
DOWNLOAD = "downloads.backend.example/"
CHAT = "chat-api.backend.example/api/"
MESSAGING = "messaging-backend.example/api/"

ROUTES = []  # (method, host, [segment patterns], handler)
LOCK = threading.RLock()  # one request at a time touches the state


def route(method, *patterns):
    """Registers a handler for METHOD on each "host/path" pattern; {name} matches one path segment,
    {name*} the rest of the path. A GET route also answers HEAD."""
    def register(handler):
        for pattern in patterns:
            host, _, path = pattern.partition("/")
            ROUTES.append((method, host, [s for s in path.split("/") if s], handler))
        return handler
    return register


class Reply:
    def __init__(self, status=200, body=b"", content_type="application/json; charset=utf-8", headers=None):
        self.status, self.body, self.content_type, self.headers = status, body, content_type, headers or {}


def reply(obj, status=200):
    return Reply(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"))


def error(status, message):
    return reply({"error": message}, status)


def file_reply(path):
    if not os.path.isfile(path):
        return error(404, "no such file")
    with open(path, "rb") as f:
        body = f.read()
    kind = mimetypes.guess_type(path)[0] or "application/octet-stream"
    modified = email.utils.formatdate(os.path.getmtime(path), usegmt=True)
    return Reply(200, body, kind, {"Last-Modified": modified})


class State:
    """Everything the backend holds: registered devices and each realm's data, loaded once from data/."""

    def __init__(self):
        self.devices = {}  # DeviceId -> device record
        self.realms = {}   # (realm, name) -> data loaded from data/<realm>/<name>.json, changed in place

    def data(self, realm, name, default=None):
        key = (realm, name)
        if key not in self.realms:
            path = realm_path(realm, name + ".json")
            if path and os.path.isfile(path):
                with open(path, encoding="utf-8") as f:
                    self.realms[key] = json.load(f)
            else:
                self.realms[key] = copy.deepcopy(default)
        return self.realms[key]

    def device(self, req):
        """The registered device whose AppId or DeviceId the Authorization header carries, plainly or base64-encoded."""
        auth = req.headers.get("Authorization", "")
        texts = [auth] + [b64text(word) for word in re.split(r"[\s:]+", auth) if word]
        for device in self.devices.values():
            if any(device["AppId"] in t or device["DeviceId"] in t for t in texts):
                return device
        return None


def b64text(word):
    try:
        return base64.b64decode(word + "=" * (-len(word) % 4)).decode("utf-8", "replace")
    except ValueError:
        return ""


def realm_path(realm, *parts):
    """A path under data/<realm>/, or None when the realm is unknown or a part leaves the folder."""
    segments = [realm] + [s for p in parts for s in p.split("/") if s]
    if not realm or any(s in (".", "..") or "\\" in s for s in segments) or not os.path.isdir(os.path.join(DATA, realm)):
        return None
    return os.path.join(DATA, *segments)


state = State()


class Request:
    def __init__(self, handler, host, segments, query, body):
        self.method, self.host, self.path = handler.command, host, handler.path
        self.headers, self.segments, self.query, self.body = handler.headers, segments, query, body
        self.params = {}

    def json(self):
        try:
            return json.loads(self.body.decode("utf-8") or "{}")
        except ValueError:
            return {}

    @property
    def device(self):
        return state.device(self)


def match(patterns, segments):
    params = {}
    for i, p in enumerate(patterns):
        if p.startswith("{") and p.endswith("*}"):
            if i >= len(segments):
                return None
            params[p[1:-2]] = "/".join(segments[i:])
            return params
        if i >= len(segments):
            return None
        if p.startswith("{") and p.endswith("}"):
            params[p[1:-1]] = segments[i]
        elif p != segments[i]:
            return None
    return params if len(patterns) == len(segments) else None


def dispatch(req):
    methods = [req.method, "GET"] if req.method == "HEAD" else [req.method]
    for method in methods:
        for m, host, patterns, handler in ROUTES:
            params = match(patterns, req.segments) if m == method and host == req.host else None
            if params is not None:
                req.params = params
                result = handler(req, **params)
                return result if isinstance(result, Reply) else reply(result)
    return error(404, "no route")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_any(self):
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        raw_path, _, raw_query = self.path.partition("?")
        if "://" in raw_path:  # absolute-form request target
            raw_path = "/" + raw_path.split("://", 1)[1].partition("/")[2]
        segments = [urllib.parse.unquote(s) for s in raw_path.split("/") if s]
        query = {k: v[0] for k, v in urllib.parse.parse_qs(raw_query, keep_blank_values=True).items()}
        req = Request(self, host, segments, query, self.read_body())
        try:
            with LOCK:
                result = dispatch(req)
        except Exception as e:  # report the fault to the client and the log, keep serving
            result = error(500, "%s: %s" % (type(e).__name__, e))
        self.send_response(result.status)
        self.send_header("Content-Type", result.content_type)
        self.send_header("Content-Length", str(len(result.body)))
        for name, value in result.headers.items():
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(result.body)
        sys.stderr.write("%s %s %s %d\n" % (self.command, host, self.path, result.status))

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                chunk = self.rfile.read(size + 2)
                if size == 0:
                    return body
                body += chunk[:-2]
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    do_GET = do_HEAD = do_POST = do_PUT = do_DELETE = do_PATCH = handle_any

    def log_message(self, format, *args):
        pass


def load_routes():
    for name in sorted(os.listdir(os.path.join(HERE, "routes"))):
        if name.endswith(".py") and not name.startswith("_"):
            importlib.import_module("routes." + name[:-3])


def main(state_dir, ip):
    sys.path.insert(0, HERE)
    load_routes()
    https = ThreadingHTTPServer((ip, 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(state_dir, "server.pem"))
    https.socket = context.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    http = ThreadingHTTPServer((ip, 80), Handler)
    for server in (https, http):
        server.daemon_threads = True
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("ready", flush=True)
    threading.Event().wait()


if __name__ == "__main__":
    try:
        main(*sys.argv[1:3])
    except KeyboardInterrupt:
        pass
