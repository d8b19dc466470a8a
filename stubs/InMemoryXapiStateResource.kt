/*
 * Stand-in: an in-memory replacement for a Learning Record Store-backed XapiStateResource, so the
 * contract tests can run without a Learning Record Store. Documents live only as long as the object.
 */
package org.calvevex.libxapi.test

import io.ktor.http.HttpStatusCode
import io.ktor.http.quote
import io.ktor.util.date.GMTDate
import io.ktor.util.sha1
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okio.ByteString.Companion.encodeUtf8
import world.respect.lib.dataloadstate.DataLoadMetaInfo
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.dataloadstate.ext.dataOrNull
import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.exceptions.XapiException
import world.respect.lib.xapi.model.XapiAgent
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.resources.XapiStateResource

class InMemoryXapiStateResource(
    private val authenticatedAgents: GetAuthenticatedXapiAgentsUseCase,
) : XapiStateResource {

    private val store = MutableStateFlow<Map<XapiStateResource.SingleDocumentParams, XapiDocument>>(emptyMap())

    private suspend fun requireAuthenticated(agent: XapiAgent) {
        if (agent !in authenticatedAgents()) {
            throw XapiException(httpStatusCode = HttpStatusCode.Forbidden.value, message = "Not authenticated as ${agent.mbox}")
        }
    }

    private fun stateOf(document: XapiDocument?): DataLoadState<XapiDocument> = if (document != null) {
        DataReadyState(
            data = document,
            metaInfo = DataLoadMetaInfo(
                headers = mapOf("ETag" to sha1(document.contentsAsByteArray()).toHexString().quote()),
            ),
        )
    } else {
        NoDataLoadedState(DataLoadMetaInfo(responseCode = HttpStatusCode.NotFound))
    }

    override suspend fun put(resourceParams: XapiStateResource.SingleDocumentParams, document: XapiDocument) {
        requireAuthenticated(resourceParams.agent)
        store.update { it + (resourceParams to document) }
    }

    override suspend fun post(resourceParams: XapiStateResource.SingleDocumentParams, document: XapiDocument) {
        requireAuthenticated(resourceParams.agent)
        val existing = store.value[resourceParams] ?: return put(resourceParams, document)
        if (existing.contentType != JSON || document.contentType != JSON) {
            throw XapiException(httpStatusCode = HttpStatusCode.BadRequest.value, message = "Only JSON documents can be merged")
        }
        val merged = JsonObject(
            Json.parseToJsonElement(existing.blobData.utf8()).jsonObject +
                Json.parseToJsonElement(document.blobData.utf8()).jsonObject,
        )
        put(resourceParams, document.copy(blobData = merged.toString().encodeUtf8()))
    }

    override suspend fun delete(resourceParams: XapiStateResource.SingleDocumentParams) {
        requireAuthenticated(resourceParams.agent)
        store.update { it - resourceParams }
    }

    override suspend fun get(resourceParams: XapiStateResource.SingleDocumentParams): DataLoadState<XapiDocument> {
        requireAuthenticated(resourceParams.agent)
        return stateOf(store.value[resourceParams])
    }

    override fun getAsFlow(resourceParams: XapiStateResource.SingleDocumentParams): Flow<DataLoadState<XapiDocument>> = flow {
        requireAuthenticated(resourceParams.agent)
        emitAll(store.map { stateOf(it[resourceParams]) }.distinctUntilChanged())
    }

    override suspend fun getWithRequestAndResponseContext(
        resourceParams: XapiStateResource.SingleDocumentParams,
        requestContext: DataLoadMetaInfo?,
    ): Pair<XapiDocument?, DataLoadMetaInfo> {
        val state = get(resourceParams)
        val document = state.dataOrNull() ?: return null to state.metaInfo
        return if (requestContext?.headers?.get("ETag") == state.metaInfo.headers["ETag"]) {
            null to state.metaInfo.copy(responseCode = HttpStatusCode.NotModified)
        } else {
            document to state.metaInfo
        }
    }

    override suspend fun getAll(resourceParams: XapiStateResource.MultiDocParams): List<String> {
        requireAuthenticated(resourceParams.agent)
        return store.value.keys.filter { it.matches(resourceParams) }.map { it.idString }
    }

    /**
     * Every request is answered in full: with no list-level validator kept here, [etag] changes
     * nothing.
     */
    override suspend fun getAllModifiedSince(
        resourceParams: XapiStateResource.MultiDocParams,
        since: GMTDate,
        etag: String?,
    ): List<XapiDocument> {
        requireAuthenticated(resourceParams.agent)
        return store.value.filterKeys { it.matches(resourceParams) }.values.filter { it.modified >= since }
    }

    private companion object {
        const val JSON = "application/json"
    }
}
