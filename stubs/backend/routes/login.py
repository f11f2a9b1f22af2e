"""Stand-in for the backend's user login (BASE_API_V2 {REALM}/login) against the realm's users in data/<realm>/users.json."""
from server import API_V2, error, realm_path, route, state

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
