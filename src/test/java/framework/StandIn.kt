package framework

import java.io.File
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Starts the stand-in backend (stubs/backend/server.py) once for this JVM, on the address the run
 * points the app's hosts at (-Dstub.ip, -Dstub.dir, set by the pom), unless it already listens there.
 */
object StandIn {
    fun start() {
        val dir = System.getProperty("stub.dir") ?: "target/stubs"
        val ip = System.getProperty("stub.ip") ?: "127.0.0.1"
        if (listening(ip)) return
        val process = ProcessBuilder("python3", "stubs/backend/server.py", dir, ip)
            .redirectError(ProcessBuilder.Redirect.appendTo(File(dir, "server.log")))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine()
        check(line == "ready") { "stand-in backend did not start, see $dir/server.log" }
    }

    private fun listening(ip: String) = try {
        Socket().use { it.connect(InetSocketAddress(ip, 443), 500) }
        true
    } catch (e: Exception) {
        false
    }
}
