#!/usr/bin/env python3
"""Stand-in for every outside server the Sybedor Android client talks to (tests and local runs).

On 127.0.0.1 only, one port number, it plays:
  eapi.example, eapi-jp.example        the API: sign-in, groups and files, block upload/download,
                                       member info, quota, messages, domain structure, ...
  conv.example, conv-jp.example        HTML package of a stored document, thumbnails
  eupdate.example, update-jp.example   update check and the APK it offers
  loginfo.example:8080                 log upload (multipart)
  stats.example, stats-jp.example      HTTP stats
  report.example                       report files
  mobile.analysis.cloudbox.example     analytics collect and cp
  recommend.cloudapp.example           the recommended-apps page (/android/, from recommend.json)
  www.cloudbox.example                 feedback, and the share links it hands out (/s/<id>)
  UDP on the same port number          stats/analysis datagrams
URLs arrive as /<original host[:port]>/<path>?query (README: "The server setting"). The stand-in's own
URLs are /kss/block (upload and download of 4 MiB blocks) and /_admin/... (test hooks, see ADMIN).

State lives under --data DIR, seeded from stubs/data on first start: the data files
(accounts.json, groups.json, messages.json, domain.json, update.json + update/<apk>, cp.json,
recommend.json, settings.json: token_ttl, default_quota, checkin_mb, max_folder_files, max_file_size),
files/<group_id>/... (the stored tree; a personal group's id is its owner's userId; files put there
by hand are indexed at start), state.json (file ids, tokens, upload sessions, read marks, check-ins,
shares, links, change numbers), blocks/ (uploaded blocks awaiting commit) and records/<kind>/
(every body received: logs, reports, stats, analytics, feedback, udp, update).

Usage: python3 stubs/server.py --port N --data DIR [--token-ttl SECONDS] [--verbose]
(--port 0 picks a free port). Prints "ready http://127.0.0.1:PORT data=DIR" once listening.
"""
import argparse, base64, gzip, hashlib, html, io, json, mimetypes, os, re, secrets, shutil, socket, sys
import tempfile, threading, time, traceback, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

BLOCK = 4 * 1024 * 1024
STUBS = os.path.dirname(os.path.abspath(__file__))
TIME_FMT = "%Y-%m-%d %H:%M:%S"
VERBOSE = False

EXPIRED = (401, "authorization expired")
AUTH_FAILED = (401, "authorization failed")
NOT_EXIST = (404, "file not exist")
EXIST = (403, "file exist")
FORBIDDEN = (403, "forbidden")
TOO_MANY = (406, "too many files")
TOO_LARGE = (413, "file too large")
BAD = (400, "bad request")

class Fail(Exception):
    """An error reply; the client maps the HTTP reason phrase to its error code."""

    def __init__(self, status, reason):
        super().__init__(reason)
        self.status, self.reason = status, reason

def fmt(ts):
    return time.strftime(TIME_FMT, time.localtime(ts))

def sha1_file(path):
    h = hashlib.sha1()
    with open(path, "rb") as f:
        for chunk in iter(lambda: f.read(1 << 20), b""):
            h.update(chunk)
    return h.hexdigest()

def stamp(path):
    st = os.stat(path)
    return [st.st_size, st.st_mtime_ns]

def safe_name(name):
    return re.sub(r"[^\w.@-]", "_", os.path.basename(name or "")) or "body"

def json_reply(obj, status=200, reason="OK"):
    return status, reason, json.dumps(obj, ensure_ascii=False).encode(), "application/json; charset=utf-8"

def W(data=None):
    """Reply style W: {"result":"OK","data":...}."""
    return json_reply({"result": "OK", "data": data})

def K(data=None, result="ok"):
    """Reply style K: {"result":"ok","data":{...}}; another result text is a refusal."""
    return json_reply({"result": result, "data": data if data is not None else {}})

def X(result, stub="", kss=None):
    """Reply style X, compact: <xLive result="R"><s>STUB</s><kss>JSON</kss></xLive>."""
    text = json.dumps(kss) if kss is not None else ""
    body = '<xLive result="%s"><s>%s</s><kss>%s</kss></xLive>' % (
        result, html.escape(stub, False), html.escape(text, False))
    return 200, "OK", body.encode(), "text/xml; charset=utf-8"

def raw(data, ctype="application/octet-stream", status=200, reason="OK", headers=None):
    return status, reason, data, ctype, headers or {}

def parse_body(body):
    """Bodies come as text/plain whatever their format: a JSON object or a form."""
    text = body.decode("utf-8", "replace").strip()
    if text.startswith("{"):
        try:
            return json.loads(text)
        except ValueError:
            raise Fail(*BAD)
    return {k: v[-1] for k, v in parse_qs(text, keep_blank_values=True).items()}

def multipart(body, ctype):
    """[(field name, file name or None, bytes)] of a multipart/form-data body."""
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    out = []
    for chunk in body.split(b"--" + m.group(1).encode())[1:] if m else []:
        if chunk.startswith(b"--"):
            break
        head, _, data = chunk.partition(b"\r\n\r\n")
        head = head.decode("utf-8", "replace")
        name, fn = re.search(r'\bname="([^"]*)"', head), re.search(r'filename="([^"]*)"', head)
        out.append((name and name.group(1), fn and fn.group(1), data[:-2] if data.endswith(b"\r\n") else data))
    return out

def doc_text(path):
    """The readable text of a document: the text runs of an Office zip, else the bytes as UTF-8."""
    if zipfile.is_zipfile(path):
        with zipfile.ZipFile(path) as z:
            parts = sorted(n for n in z.namelist()
                           if re.match(r"(word/document|ppt/slides/slide\d+|xl/sharedStrings)\.xml$", n))
            xml = " ".join(z.read(n).decode("utf-8", "replace") for n in parts)
        return re.sub(r"\s+", " ", html.unescape(re.sub(r"<[^>]+>", " ", xml))).strip()
    with open(path, "rb") as f:
        return f.read().decode("utf-8", "replace")

class Store:
    """Everything the stand-in knows, on disk under root. Callers hold self.lock."""

    def __init__(self, root, ttl, base):
        self.root, self.base, self.lock = os.path.abspath(root), base, threading.RLock()
        if not os.path.exists(os.path.join(self.root, "accounts.json")):
            shutil.copytree(os.path.join(STUBS, "data"), self.root, dirs_exist_ok=True)
        shutil.rmtree(os.path.join(self.root, "tmp"), ignore_errors=True)
        for d in ("files", "blocks", "tmp", "records"):
            os.makedirs(os.path.join(self.root, d), exist_ok=True)
        settings = self.data("settings.json", {})
        self.ttl = ttl if ttl is not None else settings.get("token_ttl", 86400)
        self.quota = settings.get("default_quota", 1 << 30)
        self.st = self.data("state.json", {})
        for k, v in (("next", 100001), ("nodes", {}), ("roots", {}), ("tokens", {}), ("sessions", {}),
                     ("read", {}), ("checkins", {}), ("links", {}), ("shares", []), ("gone", []), ("seq", 0)):
            self.st.setdefault(k, v)
        self.nodes = self.st["nodes"]
        self.sync()

    # ---- data files and state ----
    def data(self, name, default=None):
        """A data file as it is now (tests may edit them while the server runs)."""
        path = os.path.join(self.root, name)
        if not os.path.exists(path):
            return [] if default is None else default
        with open(path, encoding="utf-8") as f:
            return json.load(f)

    def put_data(self, name, obj):
        tmp = os.path.join(self.root, name + ".tmp")
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(obj, f, indent=1, ensure_ascii=False)
        os.replace(tmp, os.path.join(self.root, name))

    def save(self):
        self.put_data("state.json", self.st)

    def record(self, kind, data, name="body.txt"):
        """Keeps a received body as records/<kind>/<time>-<n>-<name>; returns the file name."""
        d = os.path.join(self.root, "records", kind)
        os.makedirs(d, exist_ok=True)
        fn = "%s-%04d-%s" % (time.strftime("%Y%m%d-%H%M%S"), len(os.listdir(d)) + 1, safe_name(name))
        with open(os.path.join(d, fn), "wb") as f:
            f.write(data if isinstance(data, bytes) else data.encode("utf-8"))
        return fn

    # ---- accounts, tokens ----
    def accounts(self):
        return self.data("accounts.json")

    def account(self, name):
        """The account signing in as name: its own name, or the one bound to it (bindAccount)."""
        name = str(name or "").lower()
        return next((a for a in self.accounts() if name in (a["account"].lower(), a.get("bound"))), None)

    def add_account(self, m):
        accts = self.accounts()
        m.setdefault("userId", str(max([int(x["userId"]) for x in accts] + [10000]) + 1))
        m.setdefault("memberId", str(40000 + int(m["userId"])))
        self.put_data("accounts.json", accts + [m])
        self.sync()
        return m

    def auth(self, p):
        t = self.st["tokens"].get(str(p.get("token")))
        a = t and self.account(t["account"])
        if not a:
            raise Fail(*AUTH_FAILED)
        if t["final"] or t["expires"] < time.time():
            raise Fail(*EXPIRED)
        return a

    def new_token(self, a, device=""):
        tok = secrets.token_hex(16)
        self.st["tokens"][tok] = {"account": a["account"], "expires": time.time() + self.ttl,
                                  "final": False, "device": device}
        self.save()
        return tok

    def member(self, a):
        made = a.get("ctime", "2013-01-01 00:00:00")
        return {"id": a["memberId"], "name": a.get("name", a["account"]), "userid": a["userId"],
                "domain_id": self.data("domain.json", {}).get("domain_id", "0"),
                "p_dept_id": a.get("dept_id", "0"), "ctime": made, "mtime": made,
                "domain_manage": "1" if a.get("domain_manage") else "0", "discard": "0",
                "desc": a.get("desc", ""), "dtype": "0", "verified": "0" if a.get("state") else "1"}

    def space(self, a):
        """[given, taken (check-in bonus), present (bytes stored in the personal group)]."""
        bonus = sum(c["space"] for c in self.st["checkins"].get(a["account"], [])) << 20
        return [a.get("quota", self.quota), bonus, self.used(a["userId"])]

    # ---- groups ----
    def groups(self, a=None):
        """Groups a sees (all groups when a is None), each with a's 'power' and 'manage'."""
        out = [{"group_id": x["userId"], "name": x.get("personal_name", "Personal"), "personal": 1,
                "creator": x["account"], "power": 7, "manage": 1}
               for x in self.accounts() if a is None or x["account"] == a["account"]]
        for g in self.data("groups.json"):
            me = a and a["account"]
            if a is None or me == g.get("creator") or me in g.get("managers", []):
                out.append(dict(g, personal=0, power=7, manage=int(a is None or me in g.get("managers", []))))
            elif me in g.get("members", {}):
                out.append(dict(g, personal=0, power=g["members"][me], manage=0))
        return out

    def power(self, a, gid):
        return next((g["power"] for g in self.groups(a) if g["group_id"] == gid), None)

    def group_entry(self, g):
        root = self.nodes[self.root_of(g)]
        creator = self.account(g.get("creator"))
        return {"name": g["name"], "personal": g["personal"], "manage": g["manage"], "customized": 0,
                "discard": int(bool(g.get("discard"))), "folder_path": "/" + g["name"],
                "group_id": g["group_id"], "desc": g.get("desc", ""), "power": g["power"],
                "creator_id": creator["userId"] if creator else "0",
                "folder_info": dict(self.entry(root, g["power"]), size=0)}

    # ---- the stored tree ----
    def root_of(self, g):
        nid = self.st["roots"].get(g["group_id"])
        if nid not in self.nodes:
            nid = self.new_node(None, g["name"], "folder", g["group_id"])["id"]
            self.st["roots"][g["group_id"]] = nid
        os.makedirs(self.path(self.nodes[nid]), exist_ok=True)
        return nid

    def new_node(self, parent, name, kind, group, sha1=""):
        nid = str(self.st["next"])
        self.st["next"] += 1
        self.nodes[nid] = {"id": nid, "parent": parent, "name": name, "type": kind, "group": group,
                           "ctime": time.time(), "ver": 1, "sha1": sha1, "seq": self.bump()}
        return self.nodes[nid]

    def bump(self):
        """The next change number; getFileChanges cursors count these."""
        self.st["seq"] += 1
        return self.st["seq"]

    def bury(self, a, n):
        """Notes that n left its place (deleted, or moved away), for getFileChanges."""
        ids = [n["id"]] + [x["id"] for x in self.ancestors(n)]
        self.st["gone"].append(dict(self.entry(n, 0), seq=self.bump(), group=n["group"], deleted=1, path=self.cpath(a, n),
                                    shares={str(x["seq"]): self.cpath(a, n, x) for x in self.st["shares"] if x["fileId"] in ids}))

    def ancestors(self, n):
        up = self.nodes.get(n["parent"])
        return [up] + self.ancestors(up) if up else []

    def cpath(self, a, n, share=None):
        """The app's path of n: /<group name>/.../<name>, or /<sharer>/<shared name>/... in a share."""
        chain = [n] + self.ancestors(n)
        if share:
            chain = chain[:[x["id"] for x in chain].index(share["fileId"]) + 1]
            return "/" + "/".join([share["from"]] + [x["name"] for x in reversed(chain)])
        name = next((g["name"] for g in self.groups(a) if g["group_id"] == n["group"]), n["group"])
        return "/" + "/".join([name] + [x["name"] for x in reversed(chain[:-1])])

    def share_of(self, a, n):
        """The share through which a sees n, if any (the nearest shared ancestor)."""
        ids = [n["id"]] + [x["id"] for x in self.ancestors(n)]
        return min((s for s in self.st["shares"] if s["to"] == a["account"] and s["fileId"] in ids),
                   key=lambda s: ids.index(s["fileId"]), default=None)

    def path(self, n):
        if n["parent"] is None:
            return os.path.join(self.root, "files", n["group"])
        parent = self.nodes.get(n["parent"])
        up = parent and self.path(parent)
        return up and os.path.join(up, n["name"])

    def kids(self, nid):
        return [n for n in self.nodes.values() if n["parent"] == nid]

    def child(self, nid, name):
        return next((n for n in self.kids(nid) if n["name"] == name), None)

    def subtree(self, n):
        out = [n]
        for c in self.kids(n["id"]):
            out += self.subtree(c)
        return out

    def used(self, gid):
        return sum(os.path.getsize(self.path(n)) for n in self.nodes.values()
                   if n["group"] == gid and n["type"] == "file")

    def sync(self):
        """Indexes what is on disk: forgets nodes whose file is gone, adds files put there by hand."""
        for g in self.groups():
            self.root_of(g)
        while True:
            gone = [i for i, n in self.nodes.items() if not self.path(n) or not os.path.exists(self.path(n))
                    or (n["type"] == "folder") != os.path.isdir(self.path(n))]
            if not gone:
                break
            for i in gone:
                del self.nodes[i]
        for nid in list(self.st["roots"].values()):
            if nid in self.nodes:
                self.scan(self.nodes[nid])
        self.save()

    def scan(self, n):
        base, known = self.path(n), {c["name"]: c for c in self.kids(n["id"])}
        for name in sorted(os.listdir(base)):
            p = os.path.join(base, name)
            c = known.get(name) or self.new_node(n["id"], name, "folder" if os.path.isdir(p) else "file", n["group"])
            if c["type"] == "folder":
                self.scan(c)
            elif c.get("stamp") != stamp(p):
                c["sha1"], c["stamp"], c["seq"] = sha1_file(p), stamp(p), self.bump()

    def get(self, a, fid, write=False, kind=None):
        """The node fid as account a may use it, or the error reply the client expects."""
        n = self.nodes.get(str(fid))
        if n is None or (kind and n["type"] != kind) or not os.path.exists(self.path(n)):
            raise Fail(*NOT_EXIST)
        p = self.power(a, n["group"])
        if p is None and self.share_of(a, n):
            p = 1
        if p is None or (write and not p & 2):
            raise Fail(*FORBIDDEN)
        return n

    def entry(self, n, power):
        path = self.path(n)
        size = os.path.getsize(path) if n["type"] == "file" else 0
        return {"fileId": n["id"], "name": n["name"], "type": n["type"], "parentId": n["parent"] or "0",
                "modTime": fmt(os.path.getmtime(path)), "createdTime": fmt(n["ctime"]), "size": str(size),
                "sha1": n["sha1"], "fileVer": str(n["ver"]), "opVer": str(n["ver"]), "power": power,
                "ismanager": "1" if power >= 7 else "0", "shared": "0"}

    def check_name(self, name):
        name = str(name or "")
        if name in ("", ".", "..") or "/" in name or "\\" in name or "\0" in name:
            raise Fail(*BAD)
        return name

    def put_file(self, parent, name, src, sha1, mtime=None):
        """Moves the finished file src into parent/name, replacing a file of that name."""
        old = self.admit(parent, name, os.path.getsize(src))
        dst = os.path.join(self.path(parent), name)
        os.replace(src, dst)
        if mtime:
            os.utime(dst, (mtime, mtime))
        n = old or self.new_node(parent["id"], name, "file", parent["group"], sha1)
        if old:
            n["ver"] += 1
            n["sha1"], n["seq"] = sha1, self.bump()
        n["stamp"] = stamp(dst)
        self.save()
        return n

    def admit(self, parent, name, size=0):
        """The file that a new entry parent/name of size bytes replaces (size -1: the name must be
        free), or 403 "file exist", 406 "too many files" (settings.json max_folder_files, default
        10000), 413 "file too large" (max_file_size, default 2 GiB - 1)."""
        limits, old = self.data("settings.json", {}), self.child(parent["id"], name)
        if old and (old["type"] == "folder" or size < 0):
            raise Fail(*EXIST)
        if not old and len(self.kids(parent["id"])) >= limits.get("max_folder_files", 10000):
            raise Fail(*TOO_MANY)
        if size > limits.get("max_file_size", (1 << 31) - 1):
            raise Fail(*TOO_LARGE)
        return old

    def mkdir(self, parent, name):
        self.admit(parent, name, -1)
        os.mkdir(os.path.join(self.path(parent), name))
        n = self.new_node(parent["id"], name, "folder", parent["group"])
        self.save()
        return n

    def tmp(self):
        fd, path = tempfile.mkstemp(dir=os.path.join(self.root, "tmp"))
        os.close(fd)
        return path

    def over_quota(self, a, group, add):
        owner = next((x for x in self.accounts() if x["userId"] == group), None)
        if owner is None:
            return False
        give, take, present = self.space(owner)
        return present + add > give + take

    def copy_into(self, a, src, parent, name):
        """Copies node src (a file or a whole folder) to parent/name; returns the new node."""
        if src["type"] == "file":
            self.admit(parent, name, -1)
            tmp = self.tmp()
            shutil.copyfile(self.path(src), tmp)
            return self.put_file(parent, name, tmp, src["sha1"], os.path.getmtime(self.path(src)))
        n = self.mkdir(parent, name)
        for c in self.kids(src["id"]):
            self.copy_into(a, c, n, c["name"])
        return n

    def resolve(self, a, path):
        """The node at /<group name>/a/b as account a sees it, or None."""
        segs = [s for s in path.split("/") if s]
        g = next((g for g in self.groups(a) if segs and g["name"] == segs[0]), None)
        n = g and self.nodes[self.root_of(g)]
        for s in segs[1:]:
            n = n and self.child(n["id"], s)
        return n

# ---------------------------------------------------------------------------- API host
API = {}

def api(*names):
    def reg(f):
        for n in names:
            API[n] = f
        return f
    return reg

@api("login")
def login(s, p):
    a = s.account(p.get("user"))
    if a is None or a.get("password") != p.get("password"):
        return K(result="accountnotmatch")
    if a.get("state"):
        return K(result=a["state"])   # e.g. "membernotverified", "emailnonactivated", "clientnologin"
    return K({"token": s.new_token(a, p.get("deviceId", "")), "userId": a["userId"]})

@api("reLogin")
def relogin(s, p):
    t = s.st["tokens"].get(str(p.get("token")))
    if t is None or not s.account(t["account"]):
        raise Fail(*AUTH_FAILED)
    if t["final"]:
        raise Fail(*EXPIRED)
    t["expires"] = time.time() + s.ttl
    s.save()
    return K({"token": p["token"]})

@api("getMemberInfo")
def member_info(s, p):
    return W(s.member(s.auth(p)))

@api("getOwnGroupList")
def own_groups(s, p):
    a = s.auth(p)
    give, take, present = s.space(a)
    return W({"personal_group": {"group_id": a["userId"], "name": a.get("personal_name", "Personal"),
                                 "space_give": str(give), "space_take": str(take), "space_present": str(present)},
              "groups": [s.group_entry(g) for g in s.groups(a) if not g["personal"]]})

@api("getGroupList", "getAllGroupList")
def group_list(s, p):
    return W([s.group_entry(g) for g in s.groups(s.auth(p))])

@api("dir")
def list_dir(s, p):
    a = s.auth(p)
    n = s.get(a, p.get("fid"), kind="folder")
    power = s.power(a, n["group"]) or 1   # 1: read through a share
    kids = sorted(s.kids(n["id"]), key=lambda c: (c["type"] != "folder", c["name"].lower()))
    return W({"power": power, "files": [s.entry(c, power) for c in kids]})

@api("newFolder")
def new_folder(s, p):
    """Makes parentId/name, or gives the id of the folder already there: an upload makes its
    remote folder first whenever the app's index does not know that folder's id."""
    a = s.auth(p)
    parent = s.get(a, p.get("parentId"), write=True, kind="folder")
    name = s.check_name(p.get("name"))
    old = s.child(parent["id"], name)
    if old and old["type"] == "folder":
        return K({"fileId": old["id"]})
    return K({"fileId": s.mkdir(parent, name)["id"]})

@api("move")
def move(s, p):
    """Moves and renames: fileId goes to parentId under name."""
    a = s.auth(p)
    n = s.get(a, p.get("fileId"), write=True)
    dest = s.get(a, p.get("parentId") or n["parent"], write=True, kind="folder")
    name = s.check_name(p.get("name") or n["name"])
    up = dest
    while up is not None and n["parent"] is not None:   # a group's root stays; nothing goes into itself
        if up is n:
            break
        up = s.nodes.get(up["parent"])
    if up is not None or n["parent"] is None:
        raise Fail(*FORBIDDEN)
    if s.child(dest["id"], name) is not n:
        s.admit(dest, name, -1)
    s.bury(a, n)
    os.rename(s.path(n), os.path.join(s.path(dest), name))
    n["parent"], n["name"] = dest["id"], name
    for x in s.subtree(n):
        x["group"], x["seq"] = dest["group"], s.bump()
    s.save()
    return K({"fileId": n["id"]})

@api("deleteGroupFile", "delete")
def delete(s, p):
    a = s.auth(p)
    n = s.get(a, p.get("file_id") or p.get("fileId"), write=True)
    if n["parent"] is None:
        raise Fail(*FORBIDDEN)
    path = s.path(n)
    s.bury(a, n)
    shutil.rmtree(path) if n["type"] == "folder" else os.remove(path)
    for x in s.subtree(n):
        del s.nodes[x["id"]]
    s.save()
    return W(None)

@api("getLatestMsgs")
def latest_msgs(s, p):
    """Messages of msg_type for the account with id above start, oldest first, num at most;
    is_read 0 leaves out the ones already read."""
    a = s.auth(p)
    start, num, kind = int(p.get("start") or 0), int(p.get("num") or 10), int(p.get("msg_type") or 0)
    read = set(s.st["read"].get(a["account"], []))
    msgs = sorted((m for m in s.data("messages.json")
                   if int(m.get("msg_type", 0)) == kind and m.get("to", "*") in ("*", a["account"])
                   and int(m["id"]) > start and (str(p.get("is_read", 1)) != "0" or m["id"] not in read)),
                  key=lambda m: int(m["id"]))
    return W([{"detail": {"id": m["id"], "title": m.get("title", ""), "content": m.get("content", ""),
                          "from_name": m.get("from_name", ""), "to_name": a.get("name", a["account"]),
                          "ctime": m.get("ctime", fmt(time.time())), "is_read": "1" if m["id"] in read else "0"}}
               for m in msgs[:num]])

@api("setMsgStatus")
def set_msg_status(s, p):
    a = s.auth(p)
    ids = {str(m["id"]) for m in s.data("messages.json")}
    read = s.st["read"].setdefault(a["account"], [])
    read += [str(i) for i in p.get("id_list") or [] if str(i) in ids and str(i) not in read]
    s.save()
    return W(None)

@api("getDomainStructure")
def domain_structure(s, p):
    """Departments (dtype 0) and members (dtype 1), flat in subs, each with its p_dept_id
    (the client takes the department whose p_dept_id is "1" as the root)."""
    s.auth(p)
    dom = s.data("domain.json", {})
    subs = [dict({"userid": "0", "desc": "", "dtype": "0", "discard": "0", "domain_manage": "0",
                  "ctime": "2013-01-01 00:00:00", "mtime": "2013-01-01 00:00:00"}, **d,
                 domain_id=dom.get("domain_id", "0")) for d in dom.get("departments", [])]
    for x in s.accounts():
        if x.get("dept_id"):
            subs.append(dict(s.member(x), dtype="1", account_info={
                "username": x["account"], "mobile": x.get("mobile", ""), "userId": x["userId"],
                "emailstatus": "1", "nickname": x.get("name", ""), "email": x.get("email", ""), "addtype": "0"}))
    return W({"subs": subs})

# ---- calls added by h1 (tools/NEW_CALLS.md) ----
@api("register")
def register(s, p):
    user = str(p.get("user") or "").lower()
    if s.account(user):
        raise Fail(202, "sameEmailRegisteredBefore")
    if not re.fullmatch(r"[^@\s]+@[^@\s]+", user) or not p.get("password"):
        return K(result="bademailformat")
    s.add_account({"account": user, "password": p["password"], "name": user.split("@")[0], "email": user,
                   "ctime": fmt(time.time())})
    return K()

@api("bindAccount")
def bind_account(s, p):
    """Binds the login name user (with its password) to the signed-in account."""
    a, user = s.auth(p), str(p.get("user") or "").lower()
    if s.account(user):
        return K(result="sameEmailRegisteredBefore")
    if a.get("bound") or not re.fullmatch(r"[^@\s]+@[^@\s]+", user) or not p.get("password"):
        return K(result="cannotBind")
    accts = s.accounts()
    me = next(x for x in accts if x["account"] == a["account"])
    me["bound"], me["bound_password"] = user, p["password"]
    s.put_data("accounts.json", accts)
    return K()

@api("copy")
def copy(s, p):
    a = s.auth(p)
    src = s.get(a, p.get("fileId"))
    dest = s.get(a, p.get("parentId"), write=True, kind="folder")
    name = s.check_name(p.get("name") or src["name"])
    if any(x["id"] == src["id"] for x in [dest] + s.ancestors(dest)):
        raise Fail(*FORBIDDEN)
    size = sum(os.path.getsize(s.path(x)) for x in s.subtree(src) if x["type"] == "file")
    if s.over_quota(a, dest["group"], size):
        return K(result="personalspacenotenough")
    n = s.copy_into(a, src, dest, name)
    return K(dict(s.entry(n, s.power(a, n["group"])), path=s.cpath(a, n)))

@api("shareTo")
def share_to(s, p):
    """status 0: shared now (or already, by this very item); -1: already shared through a parent."""
    a = s.auth(p)
    n = s.get(a, p.get("fileId"))
    email = str(p.get("email") or "").lower()
    to = next((x for x in s.accounts() if email in (x["account"].lower(), x.get("email", "").lower())), None)
    if to is None:
        return K(result="accountinfogeterror")
    if to["account"] == a["account"]:
        return K(result="notallowedhandleself")
    up = s.share_of(to, n)
    if up and up["fileId"] != n["id"]:
        return K({"status": -1})
    if not up:
        s.st["shares"].append({"from": a["account"], "to": to["account"], "fileId": n["id"],
                               "seq": s.bump(), "ctime": time.time()})
        s.save()
    return K({"status": 0})

@api("shareLink")
def share_link(s, p):
    """A link anyone can open at <base>/www.cloudbox.example/s/<id>[?code=<access code>]."""
    a = s.auth(p)
    n = s.get(a, p.get("fileId"))
    lid, code = secrets.token_hex(6), str(p.get("accessCode") or "")
    s.st["links"][lid] = {"account": a["account"], "fileId": n["id"], "name": p.get("name") or n["name"],
                          "code": code, "ctime": time.time()}
    s.save()
    data = {"url": "%s/www.cloudbox.example/s/%s" % (s.base, lid)}
    return K(dict(data, access_code=code) if code else data)

def open_link(s, lid, q):
    link = s.st["links"].get(lid)
    n = link and s.nodes.get(link["fileId"])
    if n is None:
        raise Fail(*NOT_EXIST)
    if link["code"] and q.get("code") != link["code"]:
        raise Fail(*FORBIDDEN)
    if n["type"] == "folder":
        return json_reply({"result": "ok", "name": link["name"], "files": [s.entry(c, 1) for c in s.kids(n["id"])]})
    with open(s.path(n), "rb") as f:
        return raw(f.read(), mimetypes.guess_type(n["name"])[0] or "application/octet-stream",
                   headers={"Content-Disposition": "attachment; filename*=UTF-8''" + quote(link["name"])})

@api("signIn")
def sign_in(s, p):
    """Check-in: once a day, adds settings.json checkin_mb (default 10) MB to the quota."""
    a = s.auth(p)
    days = s.st["checkins"].setdefault(a["account"], [])
    today = time.strftime("%Y-%m-%d")
    if any(c["day"] == today for c in days):
        return K({"status": -102, "space": 0})
    mb = int(s.data("settings.json", {}).get("checkin_mb", 10))
    days.append({"day": today, "space": mb})
    s.save()
    return K({"status": 1, "space": mb})

@api("getFilesByExt")
def files_by_ext(s, p):
    a = s.auth(p)
    exts = {e.strip().lower().lstrip(".") for e in str(p.get("ext") or "").split(",") if e.strip()}
    mine = {g["group_id"]: g["power"] for g in s.groups(a)}
    files = [n for n in s.nodes.values() if n["type"] == "file" and n["group"] in mine
             and os.path.splitext(n["name"])[1].lower().lstrip(".") in exts]
    return W({"files": [dict(s.entry(n, mine[n["group"]]), path=s.cpath(a, n))
                        for n in sorted(files, key=lambda n: s.cpath(a, n))]})

def shared_entry(s, a, n, share):
    owner = s.account(share["from"])
    return dict(s.entry(n, 1), path=s.cpath(a, n, share), owner_id=owner["userId"] if owner else "0")

@api("dirSharedFiles")
def dir_shared(s, p):
    a = s.auth(p)
    items = [(s.nodes[x["fileId"]], x) for x in s.st["shares"] if x["to"] == a["account"] and x["fileId"] in s.nodes]
    return K({"title": "Shared with me", "files": [shared_entry(s, a, n, x) for n, x in items]})

@api("getFileChanges")
def file_changes(s, p):
    """What changed after cursor (a change number): entries with path, and deleted ones; share 1
    for what others share with the account. An empty cursor answers just the current one."""
    a = s.auth(p)
    cur = str(p.get("cursor") or "")
    if not cur.isdigit():
        return W({"cursor": str(s.st["seq"]), "files": []})
    cur, out = int(cur), []
    if str(p.get("share", 0)) in ("1", "true"):
        for x in (x for x in s.st["shares"] if x["to"] == a["account"] and x["fileId"] in s.nodes):
            out += [shared_entry(s, a, n, x) for n in s.subtree(s.nodes[x["fileId"]])
                    if n.get("seq", 0) > cur or x["seq"] > cur]
            out += [dict(g, path=g["shares"][str(x["seq"])]) for g in s.st["gone"]
                    if g["seq"] > cur and str(x["seq"]) in g["shares"]]
    else:
        mine = {g["group_id"]: g["power"] for g in s.groups(a)}
        out = [dict(s.entry(n, mine[n["group"]]), path=s.cpath(a, n)) for n in s.nodes.values()
               if n["group"] in mine and n["parent"] and n.get("seq", 0) > cur]
        out += [g for g in s.st["gone"] if g["seq"] > cur and g["group"] in mine]
    return W({"cursor": str(s.st["seq"]), "files": sorted(out, key=lambda e: e["path"])})

# ---- block upload (SERVER_SETTING.md) ----
@api("requestUploadKssByName")
def request_upload(s, p):
    a = s.auth(p)
    try:
        parent = s.get(a, p.get("parentId"), write=True, kind="folder")
    except Fail as e:
        if e.reason == FORBIDDEN[1]:
            return X("WriteNotPermited")
        raise
    name, sha1 = s.check_name(p.get("name")), str(p.get("sha1", "")).lower()
    try:
        blocks = json.loads(p.get("blockInfos") or "")
        sizes = [int(b["size"]) for b in blocks]
        assert re.fullmatch(r"[0-9a-f]{40}", sha1) and all(x == BLOCK for x in sizes[:-1])
        assert all(re.fullmatch(r"[0-9a-f]{40}", b["sha1"]) for b in blocks) and 0 <= sum(sizes[-1:]) <= BLOCK
        mtime = time.mktime(time.strptime(p["modTime"], TIME_FMT)) if p.get("modTime") else None
    except (ValueError, KeyError, TypeError, AssertionError):
        raise Fail(*BAD)
    size = sum(sizes)
    old = s.admit(parent, name, size if str(p.get("overWrite", "true")).lower() == "true" else -1)
    if s.over_quota(a, parent["group"], size - (os.path.getsize(s.path(old)) if old else 0)):
        return X("overSpace")
    if old and old["sha1"] == sha1:
        return X("ok", "", {"stat": "FILE_EXISTED", "stoid": old["id"]})
    same = next((n for n in s.nodes.values() if n["type"] == "file" and n["sha1"] == sha1
                 and os.path.getsize(s.path(n)) == size), None)
    if same or not blocks:   # the whole content is already here (an empty file always is)
        tmp = s.tmp()
        if same:
            shutil.copyfile(s.path(same), tmp)
        n = s.put_file(parent, name, tmp, sha1, mtime)
        return X("autoCommit", "", {"stat": "FILE_EXISTED", "stoid": n["id"]})
    stub = secrets.token_hex(8)
    s.st["sessions"][stub] = {"account": a["account"], "parent": parent["id"], "name": name, "sha1": sha1,
                              "mtime": mtime, "blocks": blocks, "created": time.time()}
    s.save()
    metas = [{"is_existed": int(have), "block_meta": "%s:%d" % (stub, i), "commit_meta": b["sha1"]}
             for i, b in enumerate(blocks)
             for have in [os.path.exists(os.path.join(s.root, "blocks", b["sha1"]))]]
    return X("ok", stub, {"stat": "NEED_UPLOAD", "stoid": stub, "node_urls": [s.base + "/kss/block"],
                          "secure_key": "", "file_meta": stub, "block_metas": metas})

@api("commitKss")
def commit(s, p):
    a = s.auth(p)
    try:
        metas = json.loads(p.get("metas") or "")
        stub = p.get("stub") or metas.get("file_meta")
        got = [str(x) for x in metas.get("block_metas", [])]
    except (ValueError, AttributeError):
        raise Fail(*BAD)
    ses = s.st["sessions"].get(stub)
    if not ses or ses["account"] != a["account"]:
        return X("noSuchUpload", stub or "")
    want = [b["sha1"] for b in ses["blocks"]]
    paths = [os.path.join(s.root, "blocks", x) for x in want]
    if got != want or not all(os.path.exists(x) for x in paths):
        return X("blockMissing", stub)
    parent = s.nodes.get(ses["parent"])
    if parent is None or not os.path.isdir(s.path(parent)):
        raise Fail(*NOT_EXIST)
    tmp, h = s.tmp(), hashlib.sha1()
    with open(tmp, "wb") as out:
        for x in paths:
            with open(x, "rb") as f:
                data = f.read()
            h.update(data)
            out.write(data)
    if h.hexdigest() != ses["sha1"]:
        os.remove(tmp)
        return X("sha1Mismatch", stub)
    old = s.child(parent["id"], ses["name"])
    if s.over_quota(a, parent["group"], os.path.getsize(tmp) - (os.path.getsize(s.path(old)) if old else 0)):
        os.remove(tmp)
        return X("overSpace", stub)
    n = s.put_file(parent, ses["name"], tmp, ses["sha1"], ses["mtime"])
    del s.st["sessions"][stub]
    busy = {b["sha1"] for x in s.st["sessions"].values() for b in x["blocks"]}
    for x, sha in zip(paths, want):
        if sha not in busy and os.path.exists(x):
            os.remove(x)
    s.save()
    return X("ok", stub, {"fileId": n["id"], "fileVer": str(n["ver"])})

def put_block(s, q, body):
    """POST /kss/block?block_meta=<stub>:<i>, raw block bytes; replies the commit_meta (its sha1)."""
    stub, _, i = str(q.get("block_meta", "")).rpartition(":")
    ses = s.st["sessions"].get(stub)
    if not ses or not i.isdigit() or int(i) >= len(ses["blocks"]):
        raise Fail(*NOT_EXIST)
    want = ses["blocks"][int(i)]
    sha = hashlib.sha1(body).hexdigest()
    if sha != want["sha1"] or len(body) != int(want["size"]):
        raise Fail(400, "block mismatch")
    tmp = s.tmp()
    with open(tmp, "wb") as f:
        f.write(body)
    os.replace(tmp, os.path.join(s.root, "blocks", sha))
    return raw(sha.encode(), "text/plain")

# ---- block download ----
@api("requestDownloadKss")
def request_download(s, p):
    a = s.auth(p)
    n = s.get(a, p.get("fileId"), kind="file")
    blocks = []
    with open(s.path(n), "rb") as f:
        for i, data in enumerate(iter(lambda: f.read(BLOCK), b"")):
            sha = hashlib.sha1(data).hexdigest()
            blocks.append({"sha1": sha, "size": len(data),
                           "urls": ["%s/kss/block/%s?fileId=%s&index=%d" % (s.base, sha, n["id"], i)]})
    if not blocks:   # one empty block, so the client's block loop runs once
        blocks = [{"sha1": hashlib.sha1(b"").hexdigest(), "size": 0,
                   "urls": ["%s/kss/block/%s?fileId=%s&index=0" % (s.base, hashlib.sha1(b"").hexdigest(), n["id"])]}]
    return X("ok", "", {"stat": "OK", "secure_key": "", "fileVer": str(n["ver"]), "blocks": blocks})

def get_block(s, h, sha, q):
    """GET /kss/block/<sha1>?fileId=F&index=I, honouring Range: bytes=N- (or N-M)."""
    n = s.nodes.get(str(q.get("fileId")))
    index = int(q["index"]) if str(q.get("index", "")).isdigit() else -1
    if n is None or n["type"] != "file" or index < 0:
        raise Fail(*NOT_EXIST)
    with open(s.path(n), "rb") as f:
        f.seek(index * BLOCK)
        data = f.read(BLOCK)
    if hashlib.sha1(data).hexdigest() != sha:   # the file changed since requestDownloadKss
        raise Fail(*NOT_EXIST)
    m = re.fullmatch(r"bytes=(\d+)-(\d*)", h.headers.get("Range", "").strip())
    if not m or m.group(1) == "0" and not m.group(2):
        return raw(data)
    first, last = int(m.group(1)), min(int(m.group(2) or len(data) - 1), len(data) - 1)
    if first >= len(data):
        return raw(b"", status=416, reason="Requested Range Not Satisfiable",
                   headers={"Content-Range": "bytes */%d" % len(data)})
    return raw(data[first:last + 1], status=206, reason="Partial Content",
               headers={"Content-Range": "bytes %d-%d/%d" % (first, last, len(data))})

# ---------------------------------------------------------------------------- other hosts
def conv(s, path, q):
    """conv.example: /ekp/getmedia/dsAgent/getHtmlPackage/ (a zip of one page with the document's
    text) and /ekp/getmedia/?f=FID&copts=pw:W,h:H (the stored image as it is)."""
    a = s.auth(q)
    if "getHtmlPackage" in path:
        n = s.get(a, q.get("fileId"), kind="file")
        page = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>%s</title></head>\n"
                "<body><pre>%s</pre></body></html>\n") % (html.escape(n["name"]), html.escape(doc_text(s.path(n))))
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
            z.writestr("index.html", page)
        return raw(buf.getvalue(), "application/zip")
    if path.rstrip("/").endswith("getmedia"):
        n = s.get(a, q.get("f"), kind="file")
        ctype = mimetypes.guess_type(n["name"])[0] or ""
        if not ctype.startswith("image/"):
            raise Fail(415, "unsupported media type")
        with open(s.path(n), "rb") as f:
            return raw(f.read(), ctype)
    raise Fail(404, "not found")

def update(s, path, body):
    """eupdate.example: POST /update/android answers the offer in update.json; GET /apk/<name>
    serves the APK held under update/ (its signature is checked by the app, as always)."""
    if path.startswith("/apk/"):
        f = os.path.join(s.root, "update", safe_name(path[5:]))
        if not os.path.isfile(f):
            raise Fail(404, "not found")
        with open(f, "rb") as fh:
            return raw(fh.read(), "application/vnd.android.package-archive")
    if not path.strip().startswith("/update/"):
        raise Fail(404, "not found")
    s.record("update", body)
    u = s.data("update.json", {})
    if not u.get("upversion"):
        return json_reply({"result": "noupdate"})
    return json_reply({"result": "ok", "upversion": str(u["upversion"]),
                       "upgradeinfo": base64.b64encode(u.get("upgradeinfo", "").encode()).decode(),
                       "url": "%s/eupdate.example/apk/%s" % (s.base, quote(u.get("apk", "app-update.apk")))})

def store_upload(s, kind, h, body):
    """Log and report uploads: the file parts of a multipart body, or the whole body."""
    if h.headers.get("Content-Encoding", "").lower() == "gzip":
        body = gzip.decompress(body)
    ctype = h.headers.get("Content-Type", "")
    parts = multipart(body, ctype) if ctype.startswith("multipart/") else []
    names = [s.record(kind, data, fn) for _, fn, data in parts if fn is not None]
    fields = {n: d.decode("utf-8", "replace") for n, fn, d in parts if fn is None}
    if fields:
        names.append(s.record(kind, json.dumps(fields, ensure_ascii=False), "fields.json"))
    if not parts:
        names.append(s.record(kind, body, "body.gz" if body[:2] == b"\x1f\x8b" else "body.log"))
    return json_reply({"result": "ok", "files": names})

def analytics(s, path, body):
    """mobile.analysis.cloudbox.example: /android/collect keeps the record (and its decoded JSON),
    /android/cp answers the package map in cp.json."""
    if path.rstrip("/").endswith("/cp"):
        return json_reply(s.data("cp.json", {}))
    if not path.rstrip("/").endswith("/collect"):
        raise Fail(404, "not found")
    s.record("analytics", body, "collect.txt")
    text = body.decode("utf-8", "replace").strip()
    try:
        decoded = json.loads(base64.b64decode(unquote(text[5:] if text.startswith("data=") else text)))
        s.record("analytics", json.dumps(decoded, ensure_ascii=False, indent=1), "collect.json")
    except ValueError:
        pass
    return json_reply({"result": "ok"})

def recommend(s, path):
    """recommend.cloudapp.example/android/: a plain page listing the apps in recommend.json."""
    if path.strip("/") != "android":
        raise Fail(404, "not found")
    items = "".join("<li><b>%s</b> %s</li>" % (html.escape(a.get("name", "")), html.escape(a.get("about", "")))
                    for a in s.data("recommend.json", []))
    page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Recommended apps</title></head>"
            "<body><ul>%s</ul></body></html>\n") % items
    return raw(page.encode(), "text/html; charset=utf-8")

def feedback(s, path, body):
    if not path.rstrip("/").endswith("/feedback"):
        raise Fail(404, "not found")
    name = s.record("feedback", json.dumps(parse_body(body), ensure_ascii=False, indent=1), "feedback.json")
    return json_reply({"result": "ok", "id": name})

# ---------------------------------------------------------------------------- ADMIN (tests only)
def admin(s, h, path, q, body):
    """POST /_admin/expire?token=T|account=A[&final=1]  expire tokens (final: reLogin refused too)
    POST /_admin/message   JSON {to?, title, content, from_name?, msg_type?}  -> {"id"}
    POST /_admin/member    JSON account record (account, password, name?, userId?, memberId?,
                           dept_id?, quota?, state?)                            -> {"userId","memberId"}
    POST /_admin/file?account=A&path=/Group/dir/name  raw body (folders made)  -> {"fileId"}
    POST /_admin/folder?account=A&path=/Group/dir                              -> {"fileId"}
    GET  /_admin/file?account=A&path=...|fileId=F[&meta=1]  the bytes, or JSON meta
    GET  /_admin/records?kind=K                          names kept under records/K"""
    op = path.strip("/")
    if op == "expire":
        hit = [t for k, t in s.st["tokens"].items()
               if k == q.get("token") or t["account"].lower() == str(q.get("account", "")).lower()]
        for t in hit:
            t["expires"], t["final"] = 0, q.get("final") in ("1", "true")
        s.save()
        return json_reply({"result": "ok", "expired": len(hit)})
    if op == "message":
        m = parse_body(body)
        msgs = s.data("messages.json")
        m["id"] = str(max([int(x["id"]) for x in msgs] + [0]) + 1)
        m.setdefault("ctime", fmt(time.time()))
        s.put_data("messages.json", msgs + [m])
        return json_reply({"result": "ok", "id": m["id"]})
    if op == "member":
        m = parse_body(body)
        if not m.get("account") or not m.get("password") or s.account(m["account"]):
            raise Fail(*EXIST)
        m = s.add_account(m)
        return json_reply({"result": "ok", "userId": m["userId"], "memberId": m["memberId"]})
    if op == "records":
        d = os.path.join(s.root, "records", safe_name(q.get("kind")))
        return json_reply({"result": "ok", "files": sorted(os.listdir(d)) if os.path.isdir(d) else []})
    if op not in ("file", "folder"):
        raise Fail(404, "not found")
    a = s.account(q.get("account"))
    if h.command == "GET":
        n = s.nodes.get(str(q.get("fileId"))) if q.get("fileId") else a and s.resolve(a, q.get("path", ""))
        if n is None:
            raise Fail(*NOT_EXIST)
        if q.get("meta") or n["type"] == "folder":
            return json_reply(dict(s.entry(n, 7), path=s.path(n), group=n["group"],
                                   children=[c["id"] for c in s.kids(n["id"])]))
        with open(s.path(n), "rb") as f:
            return raw(f.read())
    segs = [x for x in str(q.get("path", "")).split("/") if x]
    if not a or len(segs) < 2 or s.resolve(a, "/" + segs[0]) is None:
        raise Fail(*NOT_EXIST)
    n = s.resolve(a, "/" + segs[0])
    for seg in segs[1:] if op == "folder" else segs[1:-1]:
        n = s.child(n["id"], s.check_name(seg)) or s.mkdir(n, seg)
    if op == "file":
        tmp = s.tmp()
        with open(tmp, "wb") as f:
            f.write(body)
        n = s.put_file(n, s.check_name(segs[-1]), tmp, hashlib.sha1(body).hexdigest())
    return json_reply({"result": "ok", "fileId": n["id"]})

# ---------------------------------------------------------------------------- HTTP and UDP
HOSTS = {"eapi.example": "api", "eapi-jp.example": "api", "conv.example": "conv", "conv-jp.example": "conv",
         "eupdate.example": "update", "update-jp.example": "update", "loginfo.example": "logs",
         "stats.example": "stats", "stats-jp.example": "stats", "report.example": "reports",
         "mobile.analysis.cloudbox.example": "analytics", "www.cloudbox.example": "feedback",
         "recommend.cloudapp.example": "recommend",
         "kss": "kss", "_admin": "admin"}

def route(s, h, host, path, q, body):
    kind = HOSTS.get(host.split(":")[0].lower())
    call = API.get(path.strip().rstrip("/").rsplit("/", 1)[-1]) if kind == "api" else None
    if call:
        return call(s, dict(q, **parse_body(body)))
    if kind == "kss" and h.command == "POST" and path.rstrip("/") == "/block":
        return put_block(s, q, body)
    if kind == "kss" and path.startswith("/block/"):
        return get_block(s, h, path[7:], q)
    if kind == "conv":
        return conv(s, path, q)
    if kind == "update":
        return update(s, path, body)
    if kind in ("logs", "reports"):
        return store_upload(s, kind, h, body)
    if kind == "stats":
        return json_reply({"result": "ok", "file": s.record("stats", body, "stats.txt")})
    if kind == "analytics":
        return analytics(s, path, body)
    if kind == "recommend":
        return recommend(s, path)
    if kind == "feedback":
        return open_link(s, path[3:], q) if path.startswith("/s/") else feedback(s, path, body)
    if kind == "admin":
        return admin(s, h, path, q, body)
    raise Fail(404, "not found")

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "SybedorStub/1.0"

    def log_message(self, format, *args):
        if VERBOSE:
            super().log_message(format, *args)

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            out = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                out += self.rfile.read(size)
                self.rfile.readline()
                if size == 0:
                    return out
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        u = urlsplit(self.path)
        host, _, rest = u.path.lstrip("/").partition("/")
        q = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        body = self.read_body()
        try:
            with STORE.lock:
                r = route(STORE, self, host, "/" + rest, q, body)
        except Fail as e:
            r = json_reply({"result": e.reason}, e.status, e.reason)
        except Exception:
            traceback.print_exc()
            r = json_reply({"result": "server error"}, 500, "server error")
        status, reason, data, ctype = r[:4]
        self.send_response(status, reason)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in (r[4] if len(r) > 4 else {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    do_POST = do_PUT = do_HEAD = do_GET

def udp_loop(sock):
    """Stats/analysis datagrams, each kept as records/udp/<time>-<n>-datagram.txt."""
    while True:
        data, _ = sock.recvfrom(65535)
        with STORE.lock:
            STORE.record("udp", data, "datagram.txt")

def main():
    global STORE, VERBOSE
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--port", type=int, default=8765, help="TCP and UDP port (0: any free one)")
    ap.add_argument("--data", default=os.path.join(tempfile.gettempdir(), "sybedor-stub"),
                    help="state folder, seeded from stubs/data on first start")
    ap.add_argument("--token-ttl", type=float, default=None,
                    help="seconds a token lives (default: settings.json token_ttl, else 86400)")
    ap.add_argument("--verbose", action="store_true", help="log every request to stderr")
    args = ap.parse_args()
    VERBOSE = args.verbose
    for _ in range(50):
        httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
        port = httpd.server_address[1]
        udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        try:
            udp.bind(("127.0.0.1", port))
            break
        except OSError:
            httpd.server_close()
            udp.close()
            if args.port:
                raise
    STORE = Store(args.data, args.token_ttl, "http://127.0.0.1:%d" % port)
    threading.Thread(target=udp_loop, args=(udp,), daemon=True).start()
    print("ready http://127.0.0.1:%d data=%s" % (port, STORE.root), flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    sys.exit(main())
