"""Stand-in for the hosts the videos and maps jobs call: ApiMaps' messaging host ({REALM}/user/ with the users' last
locations, and the location a device sends), Vimeo's video API (file links), YouTube's player endpoint (streams) and
the clients' ticket sites. Data: data/<realm>/users.json, data/outside/{vimeo,youtube,tickets}.json."""
import time

from server import MESSAGING, error, realm_path, route, state

CAR_KEYS = ("UserName", "UserGroups", "FirstName", "LastName", "Email", "AvatarUrl", "UserId", "ContactAllowed",
            "Property1", "Property2", "Description", "LastLocationLat", "LastLocationLon", "LastLocationUpdate")


def car(user):
    """A held user as Model.Car."""
    out = {key: user.get(key, "") for key in CAR_KEYS}
    out["UserAvatarUrl"] = out["AvatarUrl"]
    out["UserDescription"] = out["Description"]
    return out


@route("GET", MESSAGING + "{realm}/user")
def users(req, realm):
    if req.device is None:
        return error(401, "unknown device")
    if not realm_path(realm):
        return error(404, "unknown realm")
    return [car(user) for user in state.data(realm, "users", [])]


@route("POST", MESSAGING + "{realm}/user/{user_id}/location")
def location(req, realm, user_id):
    if req.device is None:
        return error(401, "unknown device")
    user = next((u for u in state.data(realm, "users", []) if u["UserId"] == user_id), None) if realm_path(realm) else None
    if user is None:
        return error(404, "unknown user")
    body = req.json()
    try:
        lat, lon = float(body.get("lat")), float(body.get("lon"))
    except (TypeError, ValueError):
        return error(400, "lat and lon must be numbers")
    user.update(LastLocationLat=str(lat), LastLocationLon=str(lon),
                LastLocationUpdate=time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime()))
    return car(user)


@route("GET", "api.vimeo.com/videos/{video_id}")
def vimeo_video(req, video_id):
    vimeo = state.data("outside", "vimeo", {"tokens": [], "videos": {}})
    auth = req.headers.get("Authorization", "")
    if not auth.startswith("Bearer ") or auth[len("Bearer "):] not in vimeo["tokens"]:
        return error(401, "invalid access token")
    video = vimeo["videos"].get(video_id)
    if video is None:
        return error(404, "no such video")
    return dict(video, uri="/videos/" + video_id)


@route("POST", "www.youtube.com/youtubei/v1/player")
def youtube_player(req):
    video_id = req.json().get("videoId", "")
    video = state.data("outside", "youtube", {}).get(video_id)
    if video is None:
        return {"playabilityStatus": {"status": "ERROR", "reason": "Video unavailable"}}
    return {
        "playabilityStatus": {"status": "OK"},
        "videoDetails": {"videoId": video_id, "title": video["title"], "lengthSeconds": video["lengthSeconds"]},
        "streamingData": {"formats": video["formats"], "adaptiveFormats": video.get("adaptiveFormats", [])},
    }


@route("GET", "www.ticketsite-one.example/api/api-ticketcheck.php", "www.ticketsite-two.example/api/api-ticketcheck.php")
def ticket_check(req):
    tickets = state.data("outside", "tickets", {}).get(req.host, {})
    if req.query.get("v", "") in tickets.get(req.query.get("u", ""), []):
        return {"valid": True}
    return error(403, "no ticket")
