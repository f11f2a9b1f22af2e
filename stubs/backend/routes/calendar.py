"""Stand-in for the calendar feed that the app config's Calendar Sources name ({ApiBase}calendar/{Realm}):
renders the realm's events (data/<realm>/calendar.json) as an iCalendar (RFC 5545) VCALENDAR."""
import time

from server import API, Reply, error, realm_path, route, state


def escape(text):
    return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n")


def fold(line):
    """Splits a content line into lines of at most 75 octets, each continuation starting with a space."""
    data, out = line.encode("utf-8"), []
    while len(data) > 75:
        cut = 75 if not out else 74
        while cut > 0 and (data[cut] & 0xC0) == 0x80:  # keep UTF-8 sequences whole
            cut -= 1
        out.append(data[:cut])
        data = data[cut:]
    out.append(data)
    return b"\r\n ".join(out).decode("utf-8")


def when(name, value, zone):
    """DTSTART/DTEND from "2027-01-15" (a day), "2027-01-15T18:00:00Z" (UTC) or a local time in zone."""
    digits = value.replace("-", "").replace(":", "")
    if len(digits) == 8:
        return "%s;VALUE=DATE:%s" % (name, digits)
    if digits.endswith("Z") or not zone:
        return "%s:%s" % (name, digits)
    return "%s;TZID=%s:%s" % (name, zone, digits)


def vevent(event, stamp):
    lines = ["BEGIN:VEVENT", "UID:%s" % event["Uid"], "DTSTAMP:%s" % stamp,
             when("DTSTART", event["Start"], event.get("TimeZone"))]
    if event.get("End"):
        lines.append(when("DTEND", event["End"], event.get("TimeZone")))
    if event.get("Duration"):
        lines.append("DURATION:%s" % event["Duration"])
    for key, name in (("Summary", "SUMMARY"), ("Description", "DESCRIPTION"), ("Location", "LOCATION"),
                      ("DetailsUrl", "X-DETAILS-URL"), ("TicketUrl", "X-TICKET-URL")):
        if event.get(key):
            lines.append("%s:%s" % (name, escape(event[key])))
    for key, name in (("Url", "URL"), ("Rrule", "RRULE"), ("Created", "CREATED")):
        if event.get(key):
            lines.append("%s:%s" % (name, event[key]))
    if event.get("Alarm"):  # a VALARM's own DESCRIPTION must not become the event's
        lines += ["BEGIN:VALARM", "ACTION:DISPLAY", "TRIGGER:%s" % event["Alarm"],
                  "DESCRIPTION:%s" % escape(event.get("Summary", "")), "END:VALARM"]
    lines.append("END:VEVENT")
    return lines


@route("GET", API + "calendar/{realm}")
def calendar(req, realm):
    if not realm_path(realm):
        return error(404, "unknown realm")
    data = state.data(realm, "calendar", {"Name": realm, "events": []})
    stamp = time.strftime("%Y%m%dT%H%M%SZ", time.gmtime())
    lines = ["BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//stand-in backend//calendar//DE",
             "X-WR-CALNAME:%s" % escape(data.get("Name", realm))]
    for event in data["events"]:
        lines += vevent(event, stamp)
    lines.append("END:VCALENDAR")
    body = "".join(fold(line) + "\r\n" for line in lines).encode("utf-8")
    return Reply(200, body, "text/calendar; charset=utf-8")
