/*
 * contractWith builds an anonymous AbstractXapiStateResourceTest whose resource factory wraps a
 * new InMemoryXapiStateResource in a fault. Each test writes that fault as an object delegating
 * XapiStateResource to the inner resource and overriding one method. It then calls one scenario
 * directly on the contract object and passes only if that scenario throws an AssertionError.
 */
package org.calvevex.libxapi.test

import io.ktor.util.date.GMTDate
import org.junit.Test
import world.respect.lib.dataloadstate.DataLoadMetaInfo
import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.resources.XapiStateResource
import kotlin.test.assertFailsWith

/**
 * Each case runs a contract scenario against a resource that breaks the rule the scenario rests
 * on, and expects the scenario to fail.
 */
class ContractFaultTest {

    private fun contractWith(
        fault: (XapiStateResource) -> XapiStateResource,
    ) = object : AbstractXapiStateResourceTest() {
        override suspend fun withXapiDocumentResource(
            authenticatedAgents: GetAuthenticatedXapiAgentsUseCase,
            block: suspend XapiStateResource.() -> Unit,
        ) {
            fault(InMemoryXapiStateResource(authenticatedAgents)).block()
        }
    }

    @Test
    fun postThatReplaces_failsMergeScenario() {
        val contract = contractWith { resource ->
            object : XapiStateResource by resource {
                // Calls put in place of post, so a stored document is not merged with the new one.
                override suspend fun post(resourceParams: XapiStateResource.SingleDocumentParams, document: XapiDocument) =
                    resource.put(resourceParams, document)
            }
        }
        // Passes only on AssertionError; if the scenario completes, or throws another type such as
        // XapiException, assertFailsWith fails this test.
        assertFailsWith<AssertionError> {
            contract.givenExistingJsonDocument_whenPosted_thenMergesTopLevelProperties()
        }
    }

    @Test
    fun postThatAcceptsNonJson_failsRefusalScenario() {
        val contract = contractWith { resource ->
            object : XapiStateResource by resource {
                // Only a content type exactly equal to application/json still reaches the inner
                // post; anything else, a charset suffix included, is put, so no refusal is raised.
                override suspend fun post(resourceParams: XapiStateResource.SingleDocumentParams, document: XapiDocument) =
                    if (document.contentType == "application/json") resource.post(resourceParams, document)
                    else resource.put(resourceParams, document)
            }
        }
        assertFailsWith<AssertionError> {
            contract.givenNonJsonDocument_whenPostedToExisting_thenThrowsXapiException()
        }
    }

    @Test
    fun getThatIgnoresRequestEtag_failsNotModifiedScenario() {
        val contract = contractWith { resource ->
            object : XapiStateResource by resource {
                // Drops requestContext, so the inner call runs with its default of null and the
                // request's ETag is never compared.
                override suspend fun getWithRequestAndResponseContext(
                    resourceParams: XapiStateResource.SingleDocumentParams,
                    requestContext: DataLoadMetaInfo?,
                ) = resource.getWithRequestAndResponseContext(resourceParams)
            }
        }
        assertFailsWith<AssertionError> {
            contract.givenDocumentStoredAndNotModified_whenRetrievedWithValidationHeaders_thenReturnsNotModified()
        }
    }

    @Test
    fun sinceThatIsExclusiveOrIgnored_failsModifiedSinceScenario() {
        // The first fault moves since one millisecond later (5000 becomes 5001), so a document
        // modified exactly at since falls outside an at-or-after bound. The second sends epoch 0,
        // so no document is left out. Each fault gets its own contract and must fail alone.
        listOf<(GMTDate) -> GMTDate>({ GMTDate(it.timestamp + 1) }, { GMTDate(0) }).forEach { faultySince ->
            val contract = contractWith { resource ->
                object : XapiStateResource by resource {
                    override suspend fun getAllModifiedSince(
                        resourceParams: XapiStateResource.MultiDocParams,
                        since: GMTDate,
                        etag: String?,
                    ) = resource.getAllModifiedSince(resourceParams, faultySince(since), etag)
                }
            }
            assertFailsWith<AssertionError> {
                contract.givenMultipleDocumentsWithTimestamps_whenGetMultipleDocumentsWithSince_thenReturnsOnlyNewerProfileIds()
            }
        }
    }

    @Test
    fun deleteThatKeeps_failsDeleteScenario() {
        val contract = contractWith { resource ->
            object : XapiStateResource by resource {
                // Returns without removing anything, so a deleted document stays readable.
                override suspend fun delete(resourceParams: XapiStateResource.SingleDocumentParams) = Unit
            }
        }
        assertFailsWith<AssertionError> {
            contract.givenDocument_whenDeleted_thenCannotBeRetrieved()
        }
    }

    @Test
    fun getAllThatListsEveryGroup_failsGetAllScenario() {
        val contract = contractWith { resource ->
            object : XapiStateResource by resource {
                // fault runs again on each withXapiDocumentResource call, so this list starts
                // empty for every scenario run.
                val allIds = mutableListOf<String>()

                override suspend fun put(resourceParams: XapiStateResource.SingleDocumentParams, document: XapiDocument) {
                    // The id is recorded before the inner put, so an id whose put throws is still
                    // listed, and a repeated id is listed twice.
                    allIds += resourceParams.idString
                    resource.put(resourceParams, document)
                }

                // Ignores the group, giving ids put under any agent, activity or registration, and
                // hands out the live list itself.
                override suspend fun getAll(resourceParams: XapiStateResource.MultiDocParams) = allIds
            }
        }
        assertFailsWith<AssertionError> {
            contract.givenMultipleDocuments_whenGetMultipleDocumentsCalled_thenReturnsAllProfileIdsForActivity()
        }
    }
}
