package world.respect.lib.xapi.exceptions

/**
 * A failed xAPI request, with the HTTP status code that it answers with.
 */
class XapiException(
    val httpStatusCode: Int,
    message: String,
) : Exception(message)
