"""Stand-in for the community backend: the realm's users (data/<realm>/users.json) with their properties, avatars
and tags, their chats and messages (data/<realm>/chats.json) on the chat host (BASE_CHAT_V2 {REALM}/user/...,
{REALM}/chat/...), the tag calls on BASE_API_V2 ({REALM}/user/{ID}/tags/...), and the team rosters
(data/<realm>/teams.json) that TeamFragment asks its service's host for.

A call is answered for the user the calling device logged in as (login.py); writes only touch that user's own data."""
import os
import time
import uuid

from routes.login import user_login
from server import API_V2, CHAT, DATA, Reply, error, realm_path, route, state

PROPERTIES = {"property1": "Property1", "property2": "Property2", "contactable": "ContactAllowed"}
TAG_LISTS = {"offering": "TagsOffering", "seeking": "TagsSeekingFor"}
AVATARS = {}  # (realm, UserId) -> JPEG bytes


def find(realm, user_id):
    return next((u for u in state.data(realm, "users", []) if u["UserId"].lower() == (user_id or "").lower()), None)


def public(user):
    """A held user as Model.User (and Model.Car) read it: everything but the login."""
    return {k: v for k, v in user.items() if k not in ("LoginName", "Password")}


def caller(req, realm, user_id=None):
    """(the device's logged-in user, None), or (None, the refusal): unknown device, unknown realm, not logged
    in, or a path that names another user."""
    if req.device is None:
        return None, error(401, "unknown device")
    if not realm_path(realm):
        return None, error(404, "unknown realm")
    user = find(realm, req.device.get("UserId"))
    if user is None or (user_id is not None and user["UserId"].lower() != user_id.lower()):
        return None, error(403, "not this device's user")
    return user, None


@route("GET", CHAT + "{realm}/user")
def users(req, realm):
    if req.device is None:
        return error(401, "unknown device")
    return [public(u) for u in state.data(realm, "users", [])]


@route("POST", CHAT + "{realm}/user/{user_id}/avatar")
def avatar_upload(req, realm, user_id):
    user, refused = caller(req, realm, user_id)
    if refused:
        return refused
    if not req.body.startswith(b"\xff\xd8"):
        return error(415, "not a JPEG image")
    AVATARS[(realm, user["UserId"])] = req.body
    user["AvatarUrl"] = "https://%s%s/user/%s/avatar?v=%d" % (CHAT, realm, user["UserId"], time.time() * 1000)
    return Reply(200, user["AvatarUrl"].encode("utf-8"), "text/plain; charset=utf-8")


@route("GET", CHAT + "{realm}/user/{user_id}/avatar")
def avatar(req, realm, user_id):
    user = find(realm, user_id)
    image = AVATARS.get((realm, user["UserId"])) if user else None
    return Reply(200, image, "image/jpeg") if image else error(404, "no avatar")


@route("POST", CHAT + "{realm}/user/{user_id}/{name}")
def set_property(req, realm, user_id, name):
    if name not in PROPERTIES:
        return error(404, "no such property")
    user, refused = caller(req, realm, user_id)
    if refused:
        return refused
    value = str(req.json().get(name, ""))
    user[PROPERTIES[name]] = (1 if value == "1" else 0) if name == "contactable" else value
    return public(user)


def tags(user, field):
    return [t for t in user.get(field, "").split(",") if t]


@route("POST", API_V2 + "{realm}/user/{user_id}/tags/{action}")
@route("DELETE", API_V2 + "{realm}/user/{user_id}/tags/{action}")
def change_tag(req, realm, user_id, action):
    if action not in TAG_LISTS:
        return error(404, "no such tag list")
    user, refused = caller(req, realm, user_id)
    if refused:
        return refused
    tag = str(req.json().get("tag", "")).strip()
    if not tag or "," in tag:
        return error(400, "a tag is a word without commas")
    field = TAG_LISTS[action]
    held = [t for t in tags(user, field) if t != tag]
    user[field] = ",".join(held + [tag] if req.method == "POST" else held)
    return public(user)


@route("GET", API_V2 + "{realm}/user/{user_id}/tags/suggestions")
def suggestions(req, realm, user_id):
    """Every tag some user of the realm offers or seeks."""
    user, refused = caller(req, realm, user_id)
    if refused:
        return refused
    known = {t for u in state.data(realm, "users", []) for field in TAG_LISTS.values() for t in tags(u, field)}
    return [{"tag": t} for t in sorted(known, key=str.lower)]


@route("GET", API_V2 + "{realm}/user/{user_id}/tags/matching")
def matching(req, realm, user_id):
    """The other users who offer a tag the user seeks or seek a tag the user offers."""
    user, refused = caller(req, realm, user_id)
    if refused:
        return refused
    offering, seeking = set(tags(user, "TagsOffering")), set(tags(user, "TagsSeekingFor"))
    return [user_login(u) for u in state.data(realm, "users", []) if u is not user and
            (set(tags(u, "TagsOffering")) & seeking or set(tags(u, "TagsSeekingFor")) & offering)]


def name(user):
    return "%s %s" % (user.get("FirstName", ""), user.get("LastName", ""))


def message(realm, held):
    """A held message as Model.Message."""
    sender, receiver = find(realm, held["senderId"]) or {}, find(realm, held["receiverId"]) or {}
    return dict(held, senderName=name(sender), senderAvatarUrl=sender.get("AvatarUrl", ""),
                receiverName=name(receiver), receiverAvatarUrl=receiver.get("AvatarUrl", ""))


def between(realm, a, b):
    pair = {a.lower(), b.lower()}
    return [m for m in state.data(realm, "chats", []) if {m["senderId"].lower(), m["receiverId"].lower()} == pair]


@route("GET", CHAT + "{realm}/chat/{user_id}/list/updates")
def chat_list(req, realm, user_id):
    """One Model.Chat per partner the user has messages with, latest first, with the unread count."""
    user, refused = caller(req, realm, user_id)
    if refused:
        return refused
    me, partners = user["UserId"], {}
    for m in sorted(state.data(realm, "chats", []), key=lambda m: m["sentUtc"]):
        if me in (m["senderId"], m["receiverId"]):
            partners.setdefault(m["receiverId"] if m["senderId"] == me else m["senderId"], []).append(m)
    chats = []
    for partner_id, messages in partners.items():
        partner, last = find(realm, partner_id) or {}, messages[-1]
        chats.append({"id": "%s/%s" % (me, partner_id), "title": name(partner), "subTitle": last["message"],
                      "lastMessageUtc": last["sentUtc"], "lastSenderId": last["senderId"], "chatType": "private",
                      "messagesTotal": len(messages), "teaserImageUrl": partner.get("AvatarUrl", ""),
                      "messagesUnread": sum(1 for m in messages if m["receiverId"] == me and not m["read"])})
    return sorted(chats, key=lambda c: c["lastMessageUtc"], reverse=True)


@route("GET", CHAT + "{realm}/chat/{channel*}")
def conversation(req, realm, channel):
    """The channel ("FIRST/SECOND", its slash sent encoded or not) messages, oldest first; those sent to the
    reader count as read from now on."""
    user, refused = caller(req, realm)
    if refused:
        return refused
    first, _, second = channel.partition("/")
    if user["UserId"].lower() not in (first.lower(), second.lower()):
        return error(403, "not a member of this channel")
    messages = between(realm, first, second)
    for m in messages:
        if m["receiverId"] == user["UserId"]:
            m["read"] = True
    return [message(realm, m) for m in sorted(messages, key=lambda m: m["sentUtc"])]


@route("POST", CHAT + "{realm}/chat/{sender_id}/{receiver_id}")
def send(req, realm, sender_id, receiver_id):
    """A receiver who does not allow contact only gets answers to what they wrote themselves."""
    user, refused = caller(req, realm, sender_id)
    if refused:
        return refused
    receiver = find(realm, receiver_id)
    if receiver is None:
        return error(404, "no such user")
    if receiver.get("ContactAllowed") != 1 and not any(m["senderId"] == receiver["UserId"]
                                                       for m in between(realm, sender_id, receiver_id)):
        return error(403, "contact not allowed")
    text = str(req.json().get("message", "")).strip()
    if not text:
        return error(400, "empty message")
    held = {"id": str(uuid.uuid4()), "senderId": user["UserId"], "receiverId": receiver["UserId"], "message": text,
            "sentUtc": time.strftime("%Y-%m-%dT%H:%M:%S", time.gmtime()), "read": False}
    state.data(realm, "chats", []).append(held)
    return message(realm, held)


@route("GET", "google.com/{team_id}")
def team(req, team_id):
    """A roster as VblModel.Team, from the realm that holds it (the call names no realm)."""
    for realm in sorted(os.listdir(DATA)):
        held = state.data(realm, "teams", {}).get(team_id)
        if held:
            return held
    return error(404, "no such team")
