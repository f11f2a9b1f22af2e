"""Stand-in for the social feeds: Twitter's REST API (api.twitter.com: app-only token, user timeline, search),
Facebook's Graph API (graph.facebook.com: page, posts, picture), Instagram's profile feed (www.instagram.com),
the feed host's files (www.feed-host.example) and the backend's RSS proxy (BASE_API proxy/rss/{REALM}).
Data: data/sample/twitter.json, facebook.json, instagram.json, feeds/; images in data/sample/files/social/."""
import base64
import copy
import re
import urllib.parse
import uuid

import server
from server import API, error, file_reply, realm_path, reply, route, state

REALM = "sample"  # whose data the outside hosts serve
TWITTER = "api.twitter.com/"
GRAPH = "graph.facebook.com/"
INSTAGRAM = "www.instagram.com/"
FEEDS = "www.feed-host.example/"
BEARER_TOKENS = set()


def twitter_error(status, code, message):
    return reply({"errors": [{"code": code, "message": message}]}, status)


def number(value, default):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


@route("POST", TWITTER + "oauth2/token")
def twitter_token(req):
    """An app-only bearer token for a known consumer key and secret (Basic auth)."""
    auth = req.headers.get("Authorization", "")
    key, _, secret = server.b64text(auth[6:]).partition(":") if auth.startswith("Basic ") else ("", "", "")
    apps = state.data(REALM, "twitter", {}).get("apps", [])
    if not any(a["consumer_key"] == urllib.parse.unquote(key) and a["consumer_secret"] == urllib.parse.unquote(secret) for a in apps):
        return twitter_error(403, 99, "Unable to verify your credentials")
    if urllib.parse.parse_qs(req.body.decode("utf-8")).get("grant_type") != ["client_credentials"]:
        return twitter_error(403, 170, "Missing required parameter: grant_type")
    token = uuid.uuid4().hex
    BEARER_TOKENS.add(token)
    return {"token_type": "bearer", "access_token": token}


def authorized(req):
    auth = req.headers.get("Authorization", "")
    return auth.startswith("Bearer ") and auth[7:] in BEARER_TOKENS


def tweet_page(tweets, query, default_count, max_count):
    """Newest first, after since_id and up to max_id, at most count."""
    since, top = number(query.get("since_id"), 0), number(query.get("max_id"), 0)
    count = max(1, min(number(query.get("count"), default_count), max_count))
    picked = [t for t in sorted(tweets, key=lambda t: t["id"], reverse=True) if t["id"] > since and (not top or t["id"] <= top)]
    return picked[:count], len(picked) > count


def trimmed(tweet, trim_user):
    if not trim_user:
        return tweet
    tweet = copy.deepcopy(tweet)
    tweet["user"] = {"id": tweet["user"]["id"], "id_str": tweet["user"]["id_str"]}
    return tweet


@route("GET", TWITTER + "1.1/statuses/user_timeline.json")
def user_timeline(req):
    if not authorized(req):
        return twitter_error(401, 89, "Invalid or expired token.")
    name = req.query.get("screen_name", "").lstrip("@").lower()
    user_id = req.query.get("user_id", "")
    tweets = [t for t in state.data(REALM, "twitter", {}).get("tweets", [])
              if t["user"]["screen_name"].lower() == name or t["user"]["id_str"] == user_id]
    if not tweets:
        return twitter_error(404, 34, "Sorry, that page does not exist.")
    if req.query.get("include_rts") in ("false", "0"):
        tweets = [t for t in tweets if not t.get("retweeted_status")]
    if req.query.get("exclude_replies") in ("true", "1"):
        tweets = [t for t in tweets if not t.get("in_reply_to_status_id")]
    page, _ = tweet_page(tweets, req.query, 20, 200)
    return [trimmed(t, req.query.get("trim_user") in ("true", "1")) for t in page]


def matches(tweet, words):
    """Every word is in the tweet: #tag as a hashtag, @name as author or mention, else as text."""
    texts = [tweet["text"]] + ([tweet["retweeted_status"]["text"]] if tweet.get("retweeted_status") else [])
    tags = {t.lower() for text in texts for t in re.findall(r"#(\w+)", text)}
    names = {tweet["user"]["screen_name"].lower()} | {n.lower() for text in texts for n in re.findall(r"@(\w+)", text)}
    for word in words:
        w = word.lower()
        if w.startswith("#") and w[1:] not in tags or w.startswith("@") and w[1:] not in names:
            return False
        if w[0] not in "#@" and not any(w in text.lower() for text in texts):
            return False
    return True


@route("GET", TWITTER + "1.1/search/tweets.json")
def search_tweets(req):
    if not authorized(req):
        return twitter_error(401, 89, "Invalid or expired token.")
    query = req.query.get("q", "").strip()
    if not query:
        return twitter_error(400, 25, "Query parameters are missing.")
    alternatives = [a.split() for a in re.split(r"\s+OR\s+", query) if a.strip()]
    tweets = [t for t in state.data(REALM, "twitter", {}).get("tweets", []) if any(matches(t, a) for a in alternatives)]
    page, more = tweet_page(tweets, req.query, 15, 100)
    meta = {"query": query, "count": len(page)}
    if more:
        meta["next_results"] = "?" + urllib.parse.urlencode({"max_id": page[-1]["id"] - 1, "q": query, "count": len(page)})
    return {"statuses": page, "search_metadata": meta}


def graph_error(status, code, message):
    return reply({"error": {"message": message, "type": "OAuthException", "code": code}}, status)


def facebook_page(req, page):
    """The page named by id or user name, and the error when it is unknown or the token is not its own."""
    for p in state.data(REALM, "facebook", {}).get("pages", []):
        if page in (p["id"], p["username"]) or page.lower() == p["username"].lower():
            if req.query.get("access_token") != p["access_token"]:
                return None, graph_error(400, 190, "Invalid OAuth access token.")
            return p, None
    return None, graph_error(404, 803, "(#803) Some of the aliases you requested do not exist: " + page)


def fields(req, default):
    """The top-level names of the fields parameter (nested {...} and .modifiers dropped)."""
    text = req.query.get("fields", default)
    while re.search(r"\{[^{}]*\}", text):
        text = re.sub(r"\{[^{}]*\}", "", text)
    return [f.split(".")[0].strip() for f in text.split(",") if f.strip()]


@route("GET", GRAPH + "{page}")
def facebook_page_info(req, page):
    p, failure = facebook_page(req, page)
    return failure or {f: p[f] for f in ["id"] + fields(req, "name") if f in p}


@route("GET", GRAPH + "{page}/posts")
def facebook_posts(req, page):
    """The page's posts, newest first, limit at a time from the cursor after."""
    p, failure = facebook_page(req, page)
    if failure:
        return failure
    posts = sorted(p.get("posts", []), key=lambda post: post["created_time"], reverse=True)
    start = number(server.b64text(req.query.get("after", "")) or 0, 0)
    limit = max(1, min(number(req.query.get("limit"), 25), 100))
    wanted = ["id"] + fields(req, "created_time,message,story")
    data = [{f: post[f] for f in wanted if f in post} for post in posts[start:start + limit]]
    result = {"data": data}
    if data:
        cursor = lambda i: base64.b64encode(str(i).encode()).decode()
        result["paging"] = {"cursors": {"before": cursor(start), "after": cursor(start + len(data))}}
        if start + len(data) < len(posts):
            query = dict(req.query, after=cursor(start + len(data)), limit=limit)
            result["paging"]["next"] = "https://" + GRAPH + page + "/posts?" + urllib.parse.urlencode(query)
    return result


@route("GET", GRAPH + "{page}/picture")
def facebook_picture(req, page):
    for p in state.data(REALM, "facebook", {}).get("pages", []):
        if page in (p["id"], p["username"]):
            return file_reply(realm_path(REALM, "files", "social", p["picture"]))
    return graph_error(404, 803, "(#803) Some of the aliases you requested do not exist: " + page)


@route("GET", INSTAGRAM + "{user}")
def instagram_profile(req, user):
    """A profile's latest posts (12, newest first) as the profile page's JSON (?__a=1)."""
    if req.query.get("__a") != "1":
        return error(406, "only the JSON form (?__a=1) is served")
    profile = state.data(REALM, "instagram", {}).get("users", {}).get(user.lower())
    if profile is None:
        return error(404, "no such user")
    posts = sorted(profile["posts"], key=lambda post: post["taken_at_timestamp"], reverse=True)
    return {"graphql": {"user": {
        "username": user.lower(), "full_name": profile["full_name"],
        "edge_owner_to_timeline_media": {
            "count": len(posts),
            "page_info": {"has_next_page": len(posts) > 12, "end_cursor": posts[11]["id"] if len(posts) > 12 else None},
            "edges": [{"node": post} for post in posts[:12]],
        }}}}


@route("GET", FEEDS + "{path*}")
def feed_file(req, path):
    local = realm_path(REALM, "feeds", path)
    return file_reply(local) if local else error(404, "no such file")


@route("GET", API + "proxy/rss/{realm}")
def rss_proxy(req, realm):
    """Fetches the feed at fetchUrl for the realm's app; feeds of the hosts served here are fetched directly."""
    if not realm_path(realm):
        return error(404, "unknown realm")
    url = urllib.parse.urlsplit(req.query.get("fetchUrl", ""))
    if url.scheme not in ("http", "https") or not url.hostname:
        return error(400, "fetchUrl is no http(s) URL")
    if url.hostname.lower() not in {host for _, host, _, _ in server.ROUTES}:
        return error(502, "feed not reachable: " + url.hostname)
    inner = copy.copy(req)
    inner.method, inner.host, inner.path, inner.body = "GET", url.hostname.lower(), url.path or "/", b""
    inner.segments = [urllib.parse.unquote(s) for s in url.path.split("/") if s]
    inner.query = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
    return server.dispatch(inner)
