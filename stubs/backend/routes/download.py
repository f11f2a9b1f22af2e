"""Stand-in for the download host (BASE_DOWNLOAD {REALM}/{PATH}/{FILE}): files from data/<realm>/files/."""
from server import DOWNLOAD, error, file_reply, realm_path, route


@route("GET", DOWNLOAD + "{realm}/{path*}")
def download(req, realm, path):
    local = realm_path(realm, "files", path)
    return file_reply(local) if local else error(404, "no such file")
