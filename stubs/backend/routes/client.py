"""Stand-in for the backend's device endpoints (BASE_API client/...): register, hello, alldata, push token."""
import math
import time
import uuid

from server import API, API_V2, error, realm_path, route, state


@route("POST", API + "client/register/")
def register(req):
    body = req.json()
    realm = body.get("realm") or ""
    if not realm_path(realm):
        return error(404, "unknown realm")
    device = dict(body, AppId=str(uuid.uuid4()), DeviceId=str(uuid.uuid4()), registered=time.time())
    state.devices[device["DeviceId"]] = device
    return {"AppId": device["AppId"], "DeviceId": device["DeviceId"]}


@route("PUT", API + "client/hello/")
def hello(req):
    device = req.device
    if device is None:
        return error(401, "unknown device")
    device.update(req.json(), hello=time.time())
    return state.data(device["realm"], "hello")


@route("PUT", API + "client/token/", API_V2 + "client/token/")
def token(req):
    device = req.device
    if device is None:
        return error(401, "unknown device")
    body = req.json()
    device["push"] = {"token": body.get("token", ""), "platform": body.get("plattform", ""),
                      "groups": body.get("groups", ""), "realm": body.get("realm", device["realm"])}
    return device["push"]


def distance(lat1, lon1, lat2, lon2):
    """Metres between two points (haversine)."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def number(value):
    try:
        return float(value)
    except (TypeError, ValueError):
        return 0.0


def server_stream(stream, lat, lon):
    """A stream as Model.ServerStream, its counts and previews taken from the moments it holds."""
    media = sorted(stream.get("media", []), key=lambda m: m.get("CreatedUtc", ""), reverse=True)
    out = {k: v for k, v in stream.items() if k != "media"}
    out["media"] = media
    out["DistanceInMeter"] = "%d" % distance(lat, lon, number(stream.get("Lat")), number(stream.get("Lon")))
    out["ImagesCurrent"] = out["ImagesTotal"] = str(len(media))
    out["ImagesLastUpload"] = media[0]["CreatedUtc"] if media else ""
    for i in range(4):
        out["PreviewImg%d" % (i + 1)] = media[i]["URL"] if i < len(media) else ""
    return out


@route("PUT", API + "client/alldata/")
def alldata(req):
    device = req.device
    if device is None:
        return error(401, "unknown device")
    body = req.json()
    realm = body.get("realm") or device["realm"]
    data = state.data(realm, "streams", {"Title": "", "streams": []})
    lat, lon, radius = number(body.get("lat")), number(body.get("lon")), number(body.get("radius"))
    streams = [dict(server_stream(s, lat, lon), media=[]) for s in data["streams"]]  # moments come with streams/{id}
    ids = {s["StreamId"] for s in streams}
    nearby = [s["StreamId"] for s in streams if radius > 0 and number(s["DistanceInMeter"]) <= radius]
    latest = [s["StreamId"] for s in sorted(streams, key=lambda s: s["ImagesLastUpload"], reverse=True)
              if s["ImagesLastUpload"]]
    return {
        "Title": data["Title"],
        "Favorites": ",".join(i for i in body.get("favorites", []) if i in ids),
        "Nearby": ",".join(nearby),
        "Latest": ",".join(latest),
        "Suggestions": "",
        "Friends": ",".join(body.get("friends", [])),
        "AllAvailableStreams": streams,
    }
