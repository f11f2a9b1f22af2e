package framework.helper

/**
 * Compares this app's version (appVersion) with the two the backend's hello names: the app is
 * deprecated below the required version (it must be updated) and outdated below the latest one (an
 * update is offered). Versions are dotted numbers such as "1.2.3"; a missing or non-numeric part
 * counts as 0, so "1.0" equals "1.0.0".
 */
class VersionChecker(private val latestVersion: String, private val requiredVersion: String) {

    private var deprecated = false
    private var outdated = false

    fun init() {
        deprecated = compare(appVersion, requiredVersion) < 0
        outdated = compare(appVersion, latestVersion) < 0
    }

    fun isDeprecated(): Boolean = deprecated

    fun isOutdated(): Boolean = outdated

    private fun compare(version: String, other: String): Int {
        val a = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = other.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val c = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
