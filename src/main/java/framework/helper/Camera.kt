/*
 * Decides whether a server stream is open to the user, by place and by time. Both checks treat an
 * unset bound as no restriction. The location check compares the stream's coordinates with the
 * last position stored in default shared preferences. The time check compares the current clock
 * with the stream's writable window.
 */
package framework.helper

import android.content.Context
import android.location.Location
import android.preference.PreferenceManager
import framework.base.rest.Model
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

fun isStreamInLocationFence(stream: Model.ServerStream, context:Context, radius:Float): Boolean
{
    var result = false

    // Coordinates arrive as strings, and null, empty or the literal "null" count as unassigned,
    // which passes the fence.
    if (stream.lat != null && !stream.lat.equals("") && !stream.lat.equals("null") &&
            (stream.lon != null && !stream.lon.equals("") && !stream.lon.equals("null")))
    {
        val lon = stream.lon.toDouble()
        val lat = stream.lat.toDouble()

        // If either coordinate equals one of these listed values, the stream is treated as not yet
        // placed and passes.
        if (lon != 0.0 && lon != 1.1 && lon != 1.0 && lat != 0.0 && lat != 1.1 && lat != 1.0)
        {
            val targetLocation = Location("")
            targetLocation.latitude = lat
            targetLocation.longitude = lon

            // Get current location
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val current = Location("")
            current.latitude = pref.getString("latitude", "0.0").toDouble()
            current.longitude = pref.getString("longitude", "0.0").toDouble()

            // distanceTo measures in metres, so radius is in metres too. For example, a stream 800
            // m away passes with a radius of 1000 but fails with 500.
            result = targetLocation.distanceTo(current) <= radius
        }
        else
        {
            // Coordinates have not yet been assigned
            result = true
        }
    }
    else
    {
        // Location has not yet been assigned
        result = true
    }

    return result
}

fun isStreamInTimeFence(stream: Model.ServerStream) : Boolean
{
    // No dates for time fence assigned
    val isFromEmpty = (stream.writableFrom == null || stream.writableFrom.equals("") || stream.writableFrom.equals("null"))
    val isTillEmpty = (stream.writableTill == null || stream.writableTill.equals("") || stream.writableTill.equals("null"))

    // With both bounds unset, the stream is writable at any time.
    if (isFromEmpty && isTillEmpty)
    {
        return true
    }

    var isBiggerThanFrom = true
    var isSmallerThanTill = true

    var milliFrom:Long = 0L
    var milliTill:Long = 0L

    if (!isFromEmpty)
    {
        val dtStart = stream.writableFrom
        val nowTime = Date().time

        // The pattern has no zone, so the string is read in the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        try
        {
            val date = format.parse(dtStart)
            milliFrom = date.time
        }
        catch (e: ParseException)
        {
            e.printStackTrace()
        }
        // The lower bound is inclusive. If parsing failed, milliFrom stays 0 and this check passes
        // for any current time.
        isBiggerThanFrom = (nowTime >= milliFrom)
    }

    if (!isTillEmpty)
    {
        val dtEnd = stream.writableTill
        val nowTime = Date().time

        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        try
        {
            val date = format.parse(dtEnd)
            milliTill = date.time
        }
        catch (e: ParseException)
        {
            e.printStackTrace()
        }

        // The upper bound is exclusive. If parsing failed, milliTill stays 0, so nowTime < 0 is
        // false and the stream counts as closed.
        isSmallerThanTill = (nowTime < milliTill)
    }
    // Both bounds must hold, and a bound that was never set stays true.
    return (isBiggerThanFrom && isSmallerThanTill)
}
