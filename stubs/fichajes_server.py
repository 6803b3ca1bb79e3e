#!/usr/bin/env python3
"""STAND-IN for the fichajes server, which can't be reached from here.

Answers the program's requests on a loopback port, both plain and as an HTTP proxy (absolute
URIs), so the program is pointed at it with -Dhttp.proxyHost/-Dhttp.proxyPort and --debug:

  POST /gestiona/fichaje/fichar.action           records each fichaje, answers each worker's state
  POST /gestiona/fichaje/getDesktopAppInfo.action the published version and its download address
  GET  <a worker's img path>                     the worker's photo

Workers are read from fichajes_workers.json beside this file.

    python3 stubs/fichajes_server.py PORT PUBLISHED_VERSION [DOWNLOAD_URL]
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
WORKER_FIELDS = ("nombre", "apellidos", "codT", "img", "contrataNombre")
RESULT_FIELDS = ("est", "info", "codContrata", "descContrata", "codObra", "descObra")


def load_workers():
    with open(os.path.join(HERE, "fichajes_workers.json"), encoding="utf-8") as f:
        return json.load(f)


def run_key(run):
    """A RUN with or without its dash (the PDF417 of an ID card carries it without)."""
    return str(run).replace("-", "").replace(".", "").upper()


def find_worker(workers, fichaje):
    for worker in workers:
        if ("codT" in fichaje and worker["codT"] == fichaje["codT"]) or \
                ("run" in fichaje and run_key(worker.get("run")) == run_key(fichaje["run"])):
            return worker
    return None


def resultado(worker, fichaje):
    if worker is None:
        return {"idItem": fichaje.get("idItem", ""), "error": "Trabajador no encontrado", "errorCode": "404"}
    result = {name: worker[name] for name in RESULT_FIELDS}
    result["idItem"] = fichaje.get("idItem", "")
    result["infoTrabajador"] = {name: worker[name] for name in WORKER_FIELDS}
    result["error"] = worker.get("error", "")
    result["errorCode"] = worker.get("errorCode", "")
    return result


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, content_type="application/json; charset=UTF-8"):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        path = urlsplit(self.path).path
        length = int(self.headers.get("Content-Length", 0))
        try:
            request = json.loads(self.rfile.read(length).decode("utf-8"))
        except ValueError:
            request = None
        if path.endswith("/getDesktopAppInfo.action"):
            self.answer(200, json.dumps({"versionName": self.server.version, "url": self.server.download}))
        elif path.endswith("/fichar.action"):
            if not isinstance(request, dict) or not isinstance(request.get("fichajes"), list) \
                    or not all(isinstance(f, dict) for f in request["fichajes"]):
                self.answer(400, json.dumps({"error": "Peticion no valida"}))
                return
            workers = load_workers()
            results = []
            for fichaje in request["fichajes"]:
                worker = find_worker(workers, fichaje)
                who = fichaje.get("codT") or fichaje.get("run")
                print("fichaje %s %s %s device=%s" % (fichaje.get("accion"), who, fichaje.get("fecha"),
                                                      request.get("idDispositivo")), flush=True)
                results.append(resultado(worker, fichaje))
            self.answer(200, json.dumps({"resultadosFichajes": results}))
        else:
            self.answer(404, json.dumps({"error": "No encontrado"}))

    def do_GET(self):
        path = urlsplit(self.path).path
        for worker in load_workers():
            if worker["img"] == path:
                with open(os.path.join(HERE, worker["photo"]), "rb") as f:
                    self.answer(200, f.read(), "image/png")
                return
        self.answer(404, "")


def main():
    if len(sys.argv) < 3:
        sys.exit(__doc__)
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.version = sys.argv[2]
    server.download = sys.argv[3] if len(sys.argv) > 3 else "http://pre.fichajes.example/descargas/ControlDeAccesos.zip"
    print("fichajes stand-in on 127.0.0.1:%s, published version %s" % (sys.argv[1], server.version), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
