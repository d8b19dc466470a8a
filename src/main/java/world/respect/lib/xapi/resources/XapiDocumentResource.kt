package world.respect.lib.xapi.resources

import io.ktor.util.date.GMTDate
import kotlinx.coroutines.flow.Flow
import world.respect.lib.dataloadstate.DataLoadMetaInfo
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.xapi.model.XapiDocument

/**
 * An xAPI document resource: documents are stored under SingleDocParams and listed by the
 * MultiDocParams of their group.
 */
interface XapiDocumentResource<MultiDocParams, SingleDocParams : ISingleDocumentParams<MultiDocParams>> {

    suspend fun put(resourceParams: SingleDocParams, document: XapiDocument)

    /**
     * Stores the document, or merges its top-level JSON properties into the one stored.
     */
    suspend fun post(resourceParams: SingleDocParams, document: XapiDocument)

    suspend fun delete(resourceParams: SingleDocParams)

    suspend fun get(resourceParams: SingleDocParams): DataLoadState<XapiDocument>

    /**
     * Emits the current state straight away, then again whenever it changes.
     */
    fun getAsFlow(resourceParams: SingleDocParams): Flow<DataLoadState<XapiDocument>>

    /**
     * Gives the document with the response context; when [requestContext] carries the current ETag
     * the document is null and the response code is 304 Not Modified.
     */
    suspend fun getWithRequestAndResponseContext(
        resourceParams: SingleDocParams,
        requestContext: DataLoadMetaInfo? = null,
    ): Pair<XapiDocument?, DataLoadMetaInfo>

    /**
     * Gives the ids of all documents in the group.
     */
    suspend fun getAll(resourceParams: MultiDocParams): List<String>

    /**
     * Gives the documents in the group modified at or after [since]; a null [etag] makes the
     * request unconditional.
     */
    suspend fun getAllModifiedSince(
        resourceParams: MultiDocParams,
        since: GMTDate,
        etag: String?,
    ): List<XapiDocument>
}
