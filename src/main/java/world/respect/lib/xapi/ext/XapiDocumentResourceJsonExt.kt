/*
 * Adds JSON helpers to any XapiDocumentResource. putJson encodes value with the given serializer
 * and stores the UTF-8 text as an application/json document whose id is the params' idString.
 * getJson reads with get and decodes the blob as UTF-8 JSON, keeping the load's meta info either
 * way. getJson never checks the stored content type, and text the deserializer rejects throws from
 * decodeFromString instead of giving NoDataLoadedState.
 */
package world.respect.lib.xapi.ext

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import okio.ByteString.Companion.encodeUtf8
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.resources.ISingleDocumentParams
import world.respect.lib.xapi.resources.XapiDocumentResource

/**
 * Puts [value] as an application/json document.
 */
suspend fun <M, S : ISingleDocumentParams<M>, T> XapiDocumentResource<M, S>.putJson(
    resourceParams: S,
    value: T,
    json: Json,
    serializer: SerializationStrategy<T>,
) {
    // Goes through put, not post, so no merge with a stored document is asked for; modified takes
    // XapiDocument's default, the current time.
    put(
        resourceParams = resourceParams,
        document = XapiDocument(
            blobData = json.encodeToString(serializer, value).encodeUtf8(),
            contentType = "application/json",
            id = resourceParams.idString,
        ),
    )
}

/**
 * Gets the document and decodes it as JSON.
 */
suspend fun <M, S : ISingleDocumentParams<M>, T> XapiDocumentResource<M, S>.getJson(
    resourceParams: S,
    json: Json,
    serializer: DeserializationStrategy<T>,
): DataLoadState<T> = when (val state = get(resourceParams)) {
    is DataReadyState -> DataReadyState(json.decodeFromString(serializer, state.data.blobData.utf8()), state.metaInfo)
    is NoDataLoadedState -> NoDataLoadedState(state.metaInfo)
}
