package world.respect.lib.dataloadstate

import io.ktor.http.HttpStatusCode

/**
 * Request or response context of a load. The validator of a document rides in headers["ETag"].
 */
data class DataLoadMetaInfo(
    val headers: Map<String, String> = emptyMap(),
    val responseCode: HttpStatusCode = HttpStatusCode.OK,
)
