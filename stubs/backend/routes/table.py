"""Stand-in for the voucher URL of the action list (BASE_API {realm}/voucher/{appid}/{voucherid}): redeems a voucher
of data/<realm>/vouchers.json once per app."""
import time

from server import API, error, realm_path, route, state


@route("GET", API + "{realm}/voucher/{app_id}/{voucher_id}")
def redeem_voucher(req, realm, app_id, voucher_id):
    if not realm_path(realm):
        return error(404, "unknown realm")
    if not any(device["AppId"] == app_id for device in state.devices.values()):
        return error(401, "unknown app")
    voucher = state.data(realm, "vouchers", {}).get(voucher_id)
    if voucher is None:
        return error(404, "unknown voucher")
    redeemed = voucher.setdefault("redeemed", {})
    if app_id in redeemed:
        return error(409, "voucher already redeemed")
    redeemed[app_id] = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())
    return {"id": voucher_id, "title": voucher["title"], "redeemed": redeemed[app_id]}
