"""Stand-in for the backend's polls (BASE_API_V2 {REALM}/votings, data/<realm>/votings.json) and the QR scan notes
(BASE_DOWNLOAD {REALM}/qrscans-tracking.php). It counts the ballots it is sent and answers each choice's votesCount
from them; the notes it is sent are kept per realm."""
import time

from server import API_V2, DOWNLOAD, error, realm_path, route, state


def polls(realm):
    return state.data(realm, "votings", [])


def answer(poll):
    """A held poll as Model.Voting, each choice with the number of ballots cast for it."""
    out = {k: v for k, v in poll.items() if k != "ballots"}
    ballots = poll.setdefault("ballots", [])
    out["choices"] = [dict(c, votesCount=str(sum(b["choiceid"] == c["id"] for b in ballots)))
                      for c in poll["choices"]]
    return out


@route("GET", API_V2 + "{realm}/votings")
def votings(req, realm):
    if req.device is None:
        return error(401, "unknown device")
    if not realm_path(realm):
        return error(404, "unknown realm")
    return [answer(p) for p in polls(realm)]


@route("POST", API_V2 + "{realm}/votings/{voting}")
def vote(req, realm, voting):
    device = req.device
    if device is None:
        return error(401, "unknown device")
    poll = next((p for p in polls(realm) if p["votingId"].upper() == voting.upper()), None)
    if poll is None:
        return error(404, "no such voting")
    body = req.json()
    if not any(c["id"] == body.get("choiceid") for c in poll["choices"]):
        return error(400, "no such choice")
    ballot = {k: body.get(k) for k in ("choiceid", "firstname", "lastname", "email", "newsletter")}
    poll.setdefault("ballots", []).append(dict(ballot, device=device["DeviceId"], time=time.time()))
    return answer(poll)


@route("POST", DOWNLOAD + "{realm}/qrscans-tracking.php")
def qrscan_note(req, realm):
    if not realm_path(realm):
        return error(404, "unknown realm")
    body = req.json()
    if not body.get("id") or not body.get("scan"):
        return error(400, "id and scan required")
    note = {k: body.get(k) or "" for k in ("id", "user", "scan", "notes")}
    notes = state.data(realm, "qrscans", [])
    notes.append(note)
    return {"stored": note, "count": len(notes)}
