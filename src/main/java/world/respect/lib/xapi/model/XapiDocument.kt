package world.respect.lib.xapi.model

import io.ktor.util.date.GMTDate
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.util.UUID
import kotlin.random.Random

/**
 * A document stored by an xAPI document resource: its content, content type, id and the time it
 * was last modified.
 */
data class XapiDocument(
    val blobData: ByteString,
    val contentType: String,
    val id: String,
    val modified: GMTDate = GMTDate(),
) {

    fun contentsAsByteArray(): ByteArray = blobData.toByteArray()

    companion object {

        fun randomDocument(): XapiDocument = XapiDocument(
            blobData = Random.nextBytes(32).toByteString(),
            contentType = "application/octet-stream",
            id = UUID.randomUUID().toString(),
        )
    }
}

/**
 * Builds an XapiDocument from a byte array.
 */
fun XapiDocumentByteArrayImpl(
    mediaType: String,
    lastModified: GMTDate,
    data: ByteArray,
    id: String,
): XapiDocument = XapiDocument(
    blobData = data.toByteString(),
    contentType = mediaType,
    id = id,
    modified = lastModified,
)
