"""Stand-in for the backend's photo-stream endpoints (BASE_API streams/, moments/): one stream with its moments, and
the upload of a moment: prepare (checks the stream and its time fence, answers the PUT URLs), the PUTs of the
thumbnail and the picture (kept in memory and served back on the same URLs), commit (the moment joins its stream)."""
import time
import uuid

from routes.client import number, server_stream
from server import API, Reply, error, reply, route, state

UPLOADS = {}  # upload id -> {"realm", "stream", "device", "thumbnail": bytes, "picture": bytes}
KINDS = ("thumbnail", "picture")


def now_utc():
    return time.strftime("%Y-%m-%dT%H:%M:%S", time.gmtime())


def find_stream(realm, stream_id):
    data = state.data(realm, "streams", {"Title": "", "streams": []})
    return next((s for s in data["streams"] if s["StreamId"] == stream_id), None)


def writable(stream):
    """True while now lies in [WritableFrom, WritableTill); a missing bound places no limit on that side."""
    now = now_utc()
    start, end = stream.get("WritableFrom", "")[:19], stream.get("WritableTill", "")[:19]
    return (not start or start <= now) and (not end or now < end)


def denied(status, message):
    return reply({"status": "ACCESS_DENIED", "error": message}, status)


@route("GET", API + "streams/{stream_id}")
def stream_details(req, stream_id):
    device = req.device
    if device is None:
        return error(401, "unknown device")
    stream = find_stream(req.query.get("realm") or device["realm"], stream_id)
    if stream is None:
        return error(404, "no such stream")
    return server_stream(stream, number(req.query.get("lat")), number(req.query.get("lon")))


@route("POST", API + "moments/prepare/")
def prepare(req):
    device = req.device
    if device is None:
        return denied(401, "unknown device")
    body = req.json()
    realm = body.get("realm") or device["realm"]
    stream = find_stream(realm, body.get("streamid", ""))
    if stream is None:
        return denied(403, "no such stream")
    if not writable(stream):
        return denied(403, "the stream takes no moments now")
    upload_id = str(uuid.uuid4())
    UPLOADS[upload_id] = {"realm": realm, "stream": stream["StreamId"], "device": device["DeviceId"]}
    base = "https://%smoments/%s/" % (API, upload_id)
    return {"status": "OK", "picture": base + "picture", "thumbnail": base + "thumbnail"}


@route("PUT", API + "moments/{upload_id}/{kind}")
def put_image(req, upload_id, kind):
    upload = UPLOADS.get(upload_id)
    if upload is None or kind not in KINDS:
        return error(404, "no such upload")
    if not req.body:
        return error(400, "empty image")
    upload[kind] = req.body
    return Reply(201)


@route("GET", API + "moments/{upload_id}/{kind}")
def get_image(req, upload_id, kind):
    image = UPLOADS.get(upload_id, {}).get(kind) if kind in KINDS else None
    if image is None:
        return error(404, "no such image")
    return Reply(200, image, "image/jpeg")


@route("POST", API + "moments/commit/")
def commit(req):
    device = req.device
    if device is None:
        return denied(401, "unknown device")
    body = req.json()
    upload_id = body.get("picture", "").rstrip("/").split("/")[-2:-1]
    upload = UPLOADS.get(upload_id[0]) if upload_id else None
    if upload is None or upload["device"] != device["DeviceId"] or body.get("thumbnail", "").split("/")[-2:-1] != upload_id:
        return error(404, "no such upload")
    if any(kind not in upload for kind in KINDS):
        return error(409, "thumbnail or picture not uploaded")
    if "media" in upload:
        return error(409, "already committed")
    stream = find_stream(upload["realm"], upload["stream"])
    if stream is None:
        return error(404, "no such stream")
    rating = int(number(body.get("rating")))
    moment = {"ID": upload_id[0], "Type": body.get("type", ""), "URL": body["picture"], "Rating": str(rating),
              "UserComment": body.get("UserComment", ""), "CreatedUtc": now_utc(), "CreatorId": device["DeviceId"]}
    stream.setdefault("media", []).append(moment)
    upload["media"] = moment
    if rating > 0:
        stream["RatingVotesSum"] = str(int(number(stream.get("RatingVotesSum"))) + rating)
        stream["RatingVotesCount"] = str(int(number(stream.get("RatingVotesCount"))) + 1)
    return moment
