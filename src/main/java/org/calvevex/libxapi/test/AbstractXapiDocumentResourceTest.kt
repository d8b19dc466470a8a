/*
 * Defines a reusable contract test for any XapiDocumentResource: a concrete subclass supplies the
 * resource through withXapiDocumentResource, and each parameterized test runs one scripted
 * sequence of put, post, get, getAll or delete calls inside that block before asserting on the
 * results. Every test blocks on runBlocking so that plain test functions can drive the suspending
 * resource API. Each test makes a single withXapiDocumentResource call, so all its writes and
 * reads go to the same resource instance. Unless a caller passes its own agents, the use case
 * returns an empty list. Document ids for hand-built documents come from
 * CacheControl.documentIdFromParams applied to the same params used for the call.
 */
package org.calvevex.libxapi.test

import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okio.ByteString.Companion.encodeUtf8
import world.respect.lib.dataloadstate.ext.dataOrNull
import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.exceptions.XapiException
import world.respect.lib.xapi.resources.ISingleDocumentParams
import world.respect.lib.xapi.resources.XapiDocumentResource
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertNull

/**
 * Abstract contract test for Xapi document resources (XapiDocumentResource implementations).
 *
 * Subclasses provide the resource under test via [withXapiDocumentResource] and implement the
 * no-argument test functions by calling the parameterized variants.
 */
abstract class AbstractXapiDocumentResourceTest<
        MultiDocParams,
        SingleDocParams: ISingleDocumentParams<MultiDocParams>,
        T: XapiDocumentResource<MultiDocParams, SingleDocParams>
        > {

    val json = Json

    /**
     * Runs [block] with the resource under test, authenticated as the agents given by [authenticatedAgents].
     */
    abstract suspend fun withXapiDocumentResource(
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase,
        block: suspend T.() -> Unit
    )

    /**
     * A document can be stored and then retrieved back by the same owner.
     */
    abstract fun givenDocument_whenPut_thenCanBeRetrieved()
    /**
     * Writes a random document and reads it back with get at the same params; assertEquals uses
     * the document's equals, so the stored value must equal the written one, not just match its
     * bytes.
     */
    fun givenDocument_whenPut_thenCanBeRetrieved(
        documentParams: SingleDocParams,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        // runBlocking waits until the resource block finishes, so an assertion failure inside it
        // is raised from this call and fails the test.
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                val document = XapiDocument.randomDocument()
                put(
                    resourceParams = documentParams,
                    document = document,
                )

                // dataOrNull reduces get's result to its document or null, so a missing document
                // fails the equality check rather than throwing here.
                val retrievedBlob = get(documentParams, ).dataOrNull()

                assertEquals(
                    expected = document,
                    actual = retrievedBlob,
                    message = "Retrieved blob is the same as the original stored blob",
                )
            }
        }
    }

    /**
     * A document can be stored and then retrieved as a flow by the same owner.
     */
    abstract fun givenDocument_whenPut_thenCanBeRetrievedAsFlow()
    fun givenDocument_whenPut_thenCanBeRetrievedAsFlow(
        documentParams: SingleDocParams,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                val document = XapiDocument.randomDocument()
                put(
                    resourceParams = documentParams,
                    document = document,
                 )

                // first() takes only the flow's first emission and stops collecting, so that first
                // emission must already hold the stored document; an emission without data would
                // give null and fail the check.
                val retrievedBlob = getAsFlow(documentParams,).first().dataOrNull()

                assertEquals(
                    expected = document,
                    actual = retrievedBlob,
                    message = "Retrieved blob flow is the same as the original stored blob",
                )
            }
        }
    }

    abstract fun givenDocumentStoredAndNotModified_whenRetrievedWithValidationHeaders_thenReturnsNotModified()
    /**
     * Needs a two-step conditional read: the first get returns a result together with a
     * request/response context, and passing that context back unchanged as requestContext must
     * give a null result and a 304 status.
     */
    fun givenDocumentStoredAndNotModified_whenRetrievedWithValidationHeaders_thenReturnsNotModified(
        documentParams: SingleDocParams,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                val document = XapiDocument.randomDocument()
                put(
                    resourceParams = documentParams,
                    document = document,
                )

                // The pair is destructured as result first and context second; the context is what
                // the second call reuses.
                val (getResult, stateEtagRequest) = getWithRequestAndResponseContext(
                    documentParams,
                )

                assertNotNull(getResult)

                val (getResult2, stateEtagRequest2) = getWithRequestAndResponseContext(
                    documentParams,
                    requestContext = stateEtagRequest,
                )

                // A null result together with NotModified shows that no document body was returned
                // for the repeat read.
                assertNull(getResult2)
                assertEquals(
                    expected = HttpStatusCode.NotModified,
                    actual = stateEtagRequest2.responseCode,
                    message = "State is returned again if document is modified"
                )
            }
        }
    }

    abstract fun givenNonExistentDocument_whenGetCalled_thenReturnsNotFound()
    /**
     * The caller must pass params for which nothing has been stored in this resource; get must
     * then give no data rather than throw.
     */
    fun givenNonExistentDocument_whenGetCalled_thenReturnsNotFound(
        nonExistentParams: SingleDocParams,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                val retrievedBlob = get(
                    resourceParams = nonExistentParams,
                ).dataOrNull()

                assertNull(
                    actual = retrievedBlob,
                    message = "Requesting a non-existent document with a given key, it is null",
                )
            }
        }
    }

    abstract fun givenExistingDocument_whenOverwrittenWithPut_thenReplacesDocumentCompletely()
    /**
     * Two puts go to the same params and the second must replace the first entirely, leaving one
     * document under the shared multiParams.
     */
    fun givenExistingDocument_whenOverwrittenWithPut_thenReplacesDocumentCompletely(
        documentParams: SingleDocParams,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                put(
                    resourceParams = documentParams,

                    document = XapiDocument(
                        blobData = "initial content".encodeUtf8(),
                        contentType = "text/plain",
                        id = CacheControl.documentIdFromParams(params = documentParams)
                    ),
                )

                put(
                    resourceParams = documentParams,
                    document = XapiDocument(
                        blobData = "new content".encodeUtf8(),
                        contentType = "text/plain",
                        id = CacheControl.documentIdFromParams(params = documentParams)
                    ),
                )

                val retrievedBlob = get(
                    resourceParams = documentParams,
                ).dataOrNull()

                assertNotNull(retrievedBlob, "Document was retrieved")
                assertEquals(
                    expected = "new content",
                    actual = retrievedBlob.blobData.utf8(),
                    message = "Updated State was retrieved"
                )
                // Because getAll lists everything under multiParams, this count of 1 also needs
                // documentParams to be the only params used under those multiParams within this
                // block.
                assertEquals(
                    expected = 1,
                    actual = getAll(documentParams.multiParams).size,
                    message = "Should be only one document when updating existing document",
                )
            }
        }
    }

    abstract fun givenNonExistentDocument_whenPosted_thenCreatesNewDocument()
    /**
     * A post to params with no stored document must behave as a create, and the later get must
     * equal the posted document.
     */
    fun givenNonExistentDocument_whenPosted_thenCreatesNewDocument(
        documentParams: SingleDocParams,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                val postedDocument = XapiDocument(
                    blobData = "posted content".encodeUtf8(),
                    contentType = "text/plain",
                    id = CacheControl.documentIdFromParams(params = documentParams)
                )

                post(
                    resourceParams = documentParams,
                    document = postedDocument,
                )

                val retrievedBlob = get(
                    resourceParams = documentParams,
                ).dataOrNull()

                assertEquals(postedDocument, retrievedBlob)
            }
        }
    }

    abstract fun givenExistingJsonDocument_whenPosted_thenMergesTopLevelProperties()
    /**
     * Checks the merge of top-level JSON properties: existingKey1 is overwritten to valueA,
     * existingKey2 keeps value2 and newKeyB is added.
     */
    fun givenExistingJsonDocument_whenPosted_thenMergesTopLevelProperties(
        documentParams: SingleDocParams,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                put(
                    resourceParams = documentParams,
                    document = XapiDocument(
                        blobData = """{"existingKey1": "value1", "existingKey2": "value2"}""".encodeUtf8(),
                        contentType = "application/json",
                        id = CacheControl.documentIdFromParams(params = documentParams)
                    ),
                )

                post(
                    resourceParams = documentParams,
                    document = XapiDocument(
                        blobData = """{"existingKey1": "valueA", "newKeyB": "valueB"}""".encodeUtf8(),
                        contentType = "application/json",
                        id = CacheControl.documentIdFromParams(params = documentParams)
                    ),
                )

                val retrievedBlob = get(
                    resourceParams = documentParams,
                ).dataOrNull()

                assertNotNull(retrievedBlob, "Document was retrieved")
                // The expected substrings have no space after the colon while the input JSON does,
                // so these checks pass only if the merged document is written out in compact form.
                assertContains(
                    charSequence = retrievedBlob.blobData.utf8(),
                    other = """"existingKey1":"valueA"""",
                )
                assertContains(
                    charSequence = retrievedBlob.blobData.utf8(),
                    other = """"existingKey2":"value2"""",
                )
                assertContains(
                    charSequence = retrievedBlob.blobData.utf8(),
                    other = """"newKeyB":"valueB"""",
                )
            }
        }
    }

    abstract fun givenNonJsonDocument_whenPostedToExisting_thenThrowsXapiException()
    /**
     * Seeds a JSON document, then posts text/plain content to the same params; the resource must
     * reject that post with an XapiException.
     */
    fun givenNonJsonDocument_whenPostedToExisting_thenThrowsXapiException(
        documentParams: SingleDocParams,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                put(
                    resourceParams = documentParams,

                    document = XapiDocument(
                        blobData = """{"existingKey": "value"}""".encodeUtf8(),
                        contentType = "application/json",
                        id = CacheControl.documentIdFromParams(params = documentParams)
                    ),
                )

                // assertFailsWith is inline, so the suspending post can be called inside it; the
                // test passes only if the exception escapes post instead of being turned into a
                // result.
                assertFailsWith<XapiException> {
                    post(
                        resourceParams = documentParams,
                        document = XapiDocument(
                            blobData = "some plain text".encodeUtf8(),
                            contentType = "text/plain",
                            id = CacheControl.documentIdFromParams(params = documentParams)
                        ),
                    )
                }
            }
        }
    }

    abstract fun givenDocument_whenDeleted_thenCannotBeRetrieved()
    /**
     * After put and then delete on the same params, get must give no data.
     */
    fun givenDocument_whenDeleted_thenCannotBeRetrieved(
        documentParams: SingleDocParams,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                put(
                    resourceParams = documentParams,
                    document = XapiDocument(
                        blobData = "content to be deleted".encodeUtf8(),
                        contentType = "text/plain",
                        id = CacheControl.documentIdFromParams(params = documentParams)
                    )
                )

                delete(resourceParams = documentParams)

                val retrievedBlob = get(
                    resourceParams = documentParams
                ).dataOrNull()

                assertNull(retrievedBlob, "Document cannot be retrieved after deletion")
            }
        }
    }

    abstract fun givenMultipleDocuments_whenGetMultipleDocumentsCalled_thenReturnsAllProfileIdsForActivity()
    /**
     * Stores each document at its params, then checks, for each distinct multiParams, that getAll
     * returns exactly the ids of the documents stored under it.
     */
    fun givenMultipleDocuments_whenGetMultipleDocumentsCalled_thenReturnsAllProfileIdsForActivity(
        documentsAndParams: List<Pair<XapiDocument, SingleDocParams>>,
        indexToSearch: Int = 0,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() }
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                documentsAndParams.forEach { (document, params) ->
                    put(
                        resourceParams = params,
                        document = document,
                    )
                }

                // groupBy keys on multiParams. For example, three pairs where two share
                // multiParams A and one has B give groups A with two ids and B with one, so
                // getAll(A) must return those two ids only.
                val paramsDocList = documentsAndParams.groupBy { it.second.multiParams }

                paramsDocList.forEach { (key, profiles) ->
                    val retrieved = getAll(
                        resourceParams = key,
                    )

                    // Both sides are compared as sets, so order and repeats in getAll's result are
                    // ignored.
                    assertEquals(
                        expected = profiles.map { it.first.id }.toSet(),
                        actual = retrieved.toSet(),
                        message = "Should return only the profile IDs for one activity matching the filter and nothing else"
                    )
                }
            }
        }
    }

    abstract fun givenMultipleDocumentsWithTimestamps_whenGetMultipleDocumentsWithSince_thenReturnsOnlyNewerProfileIds()
    /**
     * Stores the given documents, then queries only the first multiParams group with a since time
     * taken from its middle document.
     */
    fun givenMultipleDocumentsWithTimestamps_whenGetMultipleDocumentsWithSince_thenReturnsOnlyNewerProfileIds(
        documentsAndParams: List<Pair<XapiDocument, SingleDocParams>>,
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase = GetAuthenticatedXapiAgentsUseCase { emptyList() },
    ) {
        runBlocking {
            withXapiDocumentResource(authenticatedAgents) {
                documentsAndParams.forEach { (document, params) ->
                    put(
                        resourceParams = params,
                        document = document,
                    )
                }

                val groupedByParams = documentsAndParams.groupBy { it.second.multiParams }
                // groupBy keeps groups in order of first appearance, so this is the group of the
                // first pair in the input list.
                val groupedProfiles = groupedByParams.entries.first().value
                val profileIds = groupedProfiles.map { it.first.id }
                // With five documents in the group, midIndex is 2, since is the third document's
                // modified time, and the expected ids are those at indices 2, 3 and 4.
                val midIndex = profileIds.size / 2
                // Using the middle document's own time as since means the check expects since to
                // be inclusive. It also expects the group to be listed in ascending modified
                // order, so that every later entry counts as newer.
                val midProfileModified = groupedProfiles[midIndex].first.modified

                // No etag is passed, so only the since time filters the result.
                val retrievedBlobs = getAllModifiedSince(
                    resourceParams = groupedByParams.entries.first().key,
                    since = midProfileModified,
                    etag = null
                )

                assertEquals(
                    expected = profileIds.subList(
                        midIndex, profileIds.size
                    ).toSet(),
                    actual = retrievedBlobs.map { it.id }.toSet(),
                    message = "Returns only the profile IDs modified since the middle of the list"
                )
            }
        }
    }
}
