# Stand-in for the app's book web service (an .asmx-style XML service), used for tests and for
# the start command. Every answer is computed from catalog.json and chosen by URL PATH only: the
# JVM reaches this server as an HTTP proxy, so the host in the request line is ignored.
#
# Usage: python3 stubs/bookservice.py [port]        (default 8765, binds 127.0.0.1)
import json
import os
import sqlite3
import struct
import sys
import tempfile
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
BASE = "http://bookservice.example"
XML_HEAD = '<?xml version="1.0" encoding="utf-8"?>\n'
NS = 'xmlns="http://tempuri.org/"'

with open(os.path.join(HERE, "catalog.json"), encoding="utf-8") as f:
    CATALOG = json.load(f)["books"]
BY_ID = {b["id"]: b for b in CATALOG}
RATES = {b["id"]: [float(b["rating_level"])] for b in CATALOG}  # catalog level = first rate
LOCK = threading.Lock()


def fmt_level(rates):
    mean = round(sum(rates) / len(rates), 1)
    return str(int(mean)) if mean == int(mean) else str(mean)


def books_in(cat):
    return [b for b in CATALOG if b["category"] == cat]


def sliced(items, q):
    start, end = max(0, q_int(q, "from", 0)), q_int(q, "to", len(items))
    return items[start:max(start, end)]


def q_str(q, name, default=""):
    return q.get(name, [default])[0]


def q_int(q, name, default):
    try:
        return int(q_str(q, name, str(default)).strip())
    except ValueError:
        return default


def book_xml(b):
    with LOCK:
        level = fmt_level(RATES[b["id"]])
        count = int(b["rating_count"]) + len(RATES[b["id"]]) - 1
    cat, bid = b["category"], b["id"]
    fields = [("Title", b["title"]), ("Author", b["author"]), ("Description", b["description"]),
              ("Thumbnail", "%s/covers/%d/%s.png" % (BASE, cat, bid)), ("RatedCount", count),
              ("RatedLevel", level), ("Path", "%s/books/%d/%s.db" % (BASE, cat, bid)),
              ("BasePrise", 0), ("ProductIdentifier", "book" + bid)]
    inner = "".join("<%s>%s</%s>" % (k, escape(str(v)), k) for k, v in fields)
    return '  <SBook Id="%s">%s</SBook>\n' % (escape(bid), inner)


def books_answer(books):
    return XML_HEAD + "<ArrayOfSBook %s>\n%s</ArrayOfSBook>" % (NS, "".join(map(book_xml, books)))


def string_answer(text):
    return XML_HEAD + "<string %s>%s</string>" % (NS, escape(text))


# ---- the Service.asmx methods: each takes the parsed query and returns XML text ----

def get_featured(q):
    return books_answer(sliced(books_in(q_int(q, "idCategory", -1)), q))


def get_authors(q):
    counts = {}  # dicts keep insertion order = order of first appearance
    for b in books_in(q_int(q, "idCategory", -1)):
        counts[b["author"]] = counts.get(b["author"], 0) + 1
    rows = "".join("  <SAuthor><Name>%s</Name><BookNumber>%d</BookNumber></SAuthor>\n"
                   % (escape(a), n) for a, n in counts.items())
    return XML_HEAD + "<ArrayOfSAuthor %s>\n%s</ArrayOfSAuthor>" % (NS, rows)


def search(q):
    key = q_str(q, "keyword").strip().lower()
    return books_answer([b for b in books_in(q_int(q, "idCategory", -1))
                         if key in b["title"].lower() or key in b["author"].lower()])


def books_by_author(q):
    who = q_str(q, "author").strip().lower()
    found = [b for b in books_in(q_int(q, "idCategory", -1)) if b["author"].strip().lower() == who]
    return books_answer(sliced(found, q))


def insert_comment(q):
    bid = q_str(q, "idBook").strip()
    if bid not in BY_ID:
        return string_answer("Book not found")
    rate = q_str(q, "Rate").strip()
    if rate not in ("1", "2", "3", "4", "5"):
        return string_answer("Invalid rate")
    with LOCK:
        RATES[bid].append(float(rate))
    return string_answer("Insert successfully")


METHODS = {"getfeatured": get_featured, "getlistofauthors": get_authors, "search": search,
           "getlistofbooksbyauthor": books_by_author, "insertcomment": insert_comment}


# ---- binary answers: cover PNG and book database ----

def cover_png(bid, width=60, height=90):
    crc = zlib.crc32(bid.encode())
    pixel = bytes((64 + (crc & 0x7F), 64 + ((crc >> 8) & 0x7F), 64 + ((crc >> 16) & 0x7F)))
    raw = (b"\x00" + pixel * width) * height

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def book_db(b):
    fd, path = tempfile.mkstemp(suffix=".db")
    os.close(fd)
    try:
        con = sqlite3.connect(path)
        con.execute("CREATE TABLE Data (ID INTEGER, Title TEXT, Content TEXT, Category TEXT)")
        con.executemany("INSERT INTO Data VALUES (?, ?, ?, ?)",
                        [(i, c["title"], c["content"], str(b["category"]))
                         for i, c in enumerate(b["chapters"], 1)])
        con.execute("CREATE TABLE mains (id INTEGER)")
        con.execute("INSERT INTO mains VALUES (1)")
        con.execute("CREATE TABLE Color (id INTEGER)")
        con.commit()
        con.close()
        with open(path, "rb") as f:
            return f.read()
    finally:
        os.remove(path)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        parts = urlsplit(self.path)  # whole URL (proxy form) or a plain path
        q = parse_qs(parts.query, keep_blank_values=True)
        segs = [s for s in parts.path.split("/") if s]
        if len(segs) == 2 and segs[0].lower() == "service.asmx" and segs[1].lower() in METHODS:
            return self.send(200, METHODS[segs[1].lower()](q).encode("utf-8"),
                             "text/xml; charset=utf-8")
        if len(segs) == 3 and segs[0] in ("covers", "books"):
            bid, _, ext = segs[2].rpartition(".")
            b = BY_ID.get(bid)
            if b and segs[0] == "covers" and ext == "png":
                return self.send(200, cover_png(bid), "image/png")
            if b and segs[0] == "books" and ext == "db":
                return self.send(200, book_db(b), "application/octet-stream")
        self.send(404, b"Not found\n", "text/plain; charset=utf-8")

    def send(self, code, data, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("bookservice stand-in on http://127.0.0.1:%d/" % port, file=sys.stderr)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
