/*
 * Redirects request URLs to another server named by a system property, keeping their path and
 * query.
 */
package ir.priredor.kanonme

/**
 * The JVM system property kanonme.server (for example http://127.0.0.1:8080) points the app at
 * another OTP server: it takes the place of the scheme and host in [url]. Unset, [url] stays.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty("kanonme.server") ?: return url
    return server.trimEnd('/') + url.replace(Regex("^[a-z]+://[^/]+"), "")
}
