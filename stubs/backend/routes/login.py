"""Stand-in for the backend's user login (BASE_API_V2 {REALM}/login) against the realm's users in data/<realm>/users.json,
and for the realm's push notification history (BASE_API client/notifications/)."""
from server import API, API_V2, error, realm_path, route, state

WRONG_LOGIN = 492  # the status LoginFragment reads as "check mail and password"


def user_login(user):
    """A held user as Model.UserLogin."""
    return {
        "isActive": user.get("IsActive", ""), "UserName": user.get("UserName", ""),
        "userGroups": user.get("UserGroups", ""), "firstname": user.get("FirstName", ""),
        "lastname": user.get("LastName", ""), "email": user.get("Email", ""),
        "UserAvatarUrl": user.get("AvatarUrl", ""), "avatarUrl": user.get("AvatarUrl", ""),
        "avatarImageUrl": user.get("AvatarUrl", ""), "userId": user["UserId"], "loginName": user["LoginName"],
        "contactAllowed": user.get("ContactAllowed", 0), "property1": user.get("Property1", ""),
        "property2": user.get("Property2", ""), "UserDescription": user.get("Description", ""),
        "description": user.get("Description", ""), "tagsOffering": user.get("TagsOffering", ""),
        "tagsSeekingFor": user.get("TagsSeekingFor", ""), "LastLocationLat": user.get("LastLocationLat", ""),
        "LastLocationLon": user.get("LastLocationLon", ""), "LastLocationUpdate": user.get("LastLocationUpdate", ""),
        "matchMakingMatched": 0,
    }


@route("POST", API_V2 + "{realm}/login")
def login(req, realm):
    device = req.device
    if device is None:
        return error(401, "unknown device")
    if not realm_path(realm):
        return error(404, "unknown realm")
    body = req.json()
    name = body.get("LoginName", "").strip().lower()
    for user in state.data(realm, "users", []):
        if name in (user["LoginName"].lower(), user.get("Email", "").lower()) and body.get("Password") == user["Password"]:
            device["UserId"] = user["UserId"]
            return user_login(user)
    return error(WRONG_LOGIN, "wrong login name or password")


@route("GET", API + "client/notifications/")
def notifications(req):
    """The push notifications the realm holds (data/<realm>/notifications.json), newest first, as Model.NotificationItem
    in the asked locale's language (else the first one a notification has)."""
    if req.device is None:
        return error(401, "unknown device")
    realm = req.query.get("realm", "")
    if not realm_path(realm):
        return error(404, "unknown realm")
    language = req.query.get("locale", "").split("-")[0].lower()
    items = sorted(state.data(realm, "notifications", []), key=lambda n: n["datetime"], reverse=True)
    return [{"datetime": n["datetime"], "payload": n.get("payload", ""),
             "message": n["message"].get(language) or next(iter(n["message"].values()), "")} for n in items]
