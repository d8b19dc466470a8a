/*
 * Binds a generic set of document-resource test scenarios to the xAPI state resource by overriding
 * each scenario and passing state-specific parameters to the inherited helper of the same name.
 * Each override builds a GetAuthenticatedXapiAgentsUseCase from a lambda that returns the agents
 * the call acts as, and these are the same agents that appear in the document parameters being
 * tested. Most overrides run the helper inside runBlocking, so the call runs in a coroutine and
 * finishes before the test method returns. Single-document scenarios reuse shared fixtures from
 * XapiStateTestParams. The two multi-document scenarios build their document lists inline.
 */
package org.calvevex.libxapi.test

import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Test
import world.respect.lib.dataloadstate.datetime.toGMTDate
import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.model.XapiDocumentByteArrayImpl
import world.respect.lib.xapi.resources.XapiStateResource

/**
 * Fixes the generic base to state parameters (MultiDocParams for queries over many documents,
 * SingleDocumentParams for one document) and to XapiStateResource as the resource type; being
 * abstract, it runs only through a concrete subclass.
 */
abstract class AbstractXapiStateResourceTest: AbstractXapiDocumentResourceTest<XapiStateResource.MultiDocParams,
        XapiStateResource.SingleDocumentParams, XapiStateResource>() {

    @Test
    override fun givenDocument_whenPut_thenCanBeRetrieved() = runBlocking {
        // Single-document scenarios authenticate as exactly the agent held in SINGLE_DOC_PARAMS1,
        // so the caller and the document's agent are the same.
        givenDocument_whenPut_thenCanBeRetrieved(
            documentParams = XapiStateTestParams.SINGLE_DOC_PARAMS1,
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                listOf(XapiStateTestParams.SINGLE_DOC_PARAMS1.agent)
            }
        )
    }

    @Test
    override fun givenDocument_whenPut_thenCanBeRetrievedAsFlow() {
        givenDocument_whenPut_thenCanBeRetrievedAsFlow(
            documentParams = XapiStateTestParams.SINGLE_DOC_PARAMS1,
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                listOf(XapiStateTestParams.SINGLE_DOC_PARAMS1.agent)
            }
        )
    }

    /**
     * A block body with runBlocking inside gives the same coroutine wrapping as the
     * expression-bodied overrides.
     */
    @Test
    override fun givenDocumentStoredAndNotModified_whenRetrievedWithValidationHeaders_thenReturnsNotModified() {
        runBlocking {
            givenDocumentStoredAndNotModified_whenRetrievedWithValidationHeaders_thenReturnsNotModified(
                documentParams = XapiStateTestParams.SINGLE_DOC_PARAMS1,
                authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                    listOf(XapiStateTestParams.SINGLE_DOC_PARAMS1.agent)
                }
            )
        }
    }


    @Test
    override fun givenNonExistentDocument_whenGetCalled_thenReturnsNotFound() = runBlocking {
        // The document looked up comes from SINGLE_DOC_NON_EXISTENT_PARAMS, while the caller's
        // agent still comes from SINGLE_DOC_PARAMS1.
        givenNonExistentDocument_whenGetCalled_thenReturnsNotFound(
            nonExistentParams = XapiStateTestParams.SINGLE_DOC_NON_EXISTENT_PARAMS,
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                listOf(XapiStateTestParams.SINGLE_DOC_PARAMS1.agent)
            }
        )
    }

    @Test
    override fun givenExistingDocument_whenOverwrittenWithPut_thenReplacesDocumentCompletely() = runBlocking {
        givenExistingDocument_whenOverwrittenWithPut_thenReplacesDocumentCompletely(
            documentParams = XapiStateTestParams.SINGLE_DOC_PARAMS1,
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                listOf(XapiStateTestParams.SINGLE_DOC_PARAMS1.agent)
            }
        )
    }

    @Test
    override fun givenNonExistentDocument_whenPosted_thenCreatesNewDocument() = runBlocking {
        givenNonExistentDocument_whenPosted_thenCreatesNewDocument(
            documentParams = XapiStateTestParams.SINGLE_DOC_PARAMS1,
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                listOf(XapiStateTestParams.SINGLE_DOC_PARAMS1.agent)
            }
        )
    }

    @Test
    override fun givenExistingJsonDocument_whenPosted_thenMergesTopLevelProperties() = runBlocking {
        givenExistingJsonDocument_whenPosted_thenMergesTopLevelProperties(
            documentParams = XapiStateTestParams.SINGLE_DOC_PARAMS1,
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                listOf(XapiStateTestParams.SINGLE_DOC_PARAMS1.agent)
            }
        )
    }

    @Test
    override fun givenNonJsonDocument_whenPostedToExisting_thenThrowsXapiException() = runBlocking {
        givenNonJsonDocument_whenPostedToExisting_thenThrowsXapiException(
            documentParams = XapiStateTestParams.SINGLE_DOC_PARAMS1,
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                listOf(XapiStateTestParams.SINGLE_DOC_PARAMS1.agent)
            }
        )
    }

    @Test
    override fun givenDocument_whenDeleted_thenCannotBeRetrieved() = runBlocking {
        givenDocument_whenDeleted_thenCannotBeRetrieved(
            documentParams = XapiStateTestParams.SINGLE_DOC_PARAMS1,
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                listOf(XapiStateTestParams.SINGLE_DOC_PARAMS1.agent)
            }
        )
    }

    @Test
    override fun givenMultipleDocuments_whenGetMultipleDocumentsCalled_thenReturnsAllProfileIdsForActivity() = runBlocking {
        // flatMapIndexed turns the two activity/agent pairs into four documents: i is the pair's
        // position, so course-1 with AGENT1 gives s0-1 and s0-2, and course-2 with AGENT2 gives
        // s1-1 and s1-2. Each body is JSON such as {"p": 2}, the document id and stateId are the
        // same string, and every document shares REGISTRATION1.
        givenMultipleDocuments_whenGetMultipleDocumentsCalled_thenReturnsAllProfileIdsForActivity(
            documentsAndParams = listOf(
                "http://example.com/activities/course-1" to
                        XapiStateTestParams.AGENT1,
                "http://example.com/activities/course-2" to
                        XapiStateTestParams.AGENT2
            ).flatMapIndexed { i, (activityId, agent) ->
                (1 .. 2).map { paramNum ->
                    XapiDocumentByteArrayImpl(
                        mediaType = "application/json",
                        lastModified = Clock.System.now().toGMTDate(),
                        data = """{"p": $paramNum}""".encodeToByteArray(),
                        id = "s$i-$paramNum",
                    ) to XapiStateResource.SingleDocumentParams(
                        activityId = activityId,
                        agent = agent,
                        stateId = "s$i-$paramNum",
                        registration = XapiStateTestParams.REGISTRATION1
                    )
                }
            },
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                // Both agents are returned because the four documents are split between AGENT1 and
                // AGENT2.
                listOf(XapiStateTestParams.AGENT1, XapiStateTestParams.AGENT2)
            }
        )
    }

    @Test
    override fun givenMultipleDocumentsWithTimestamps_whenGetMultipleDocumentsWithSince_thenReturnsOnlyNewerProfileIds() = runBlocking {
        // A fixed base instant keeps the lastModified values reproducible from run to run, unlike
        // the Clock.System.now() stamps in the previous scenario.
        val baseTime = Instant.parse("2026-01-01T10:00:00Z")
        givenMultipleDocumentsWithTimestamps_whenGetMultipleDocumentsWithSince_thenReturnsOnlyNewerProfileIds(
            documentsAndParams = listOf(
                "http://example.com/activities/course-1" to
                        XapiStateTestParams.AGENT1,
                "http://example.com/activities/course-2" to
                        XapiStateTestParams.AGENT2
            ).flatMapIndexed { i, (activityId, agent) ->
                (1 .. 3).map { paramNum ->
                    val timestamp = baseTime.plus((paramNum * 10).minutes)
                    // The timestamp is baseTime plus paramNum times 10 minutes. So s0-1, s0-2 and
                    // s0-3 are 10, 20 and 30 minutes after baseTime, and s1-1, s1-2 and s1-3
                    // repeat the same three offsets, giving six documents in total.
                    XapiDocumentByteArrayImpl(
                        mediaType = "application/json",
                        lastModified = timestamp.toGMTDate(),
                        data = """{"p": $paramNum}""".encodeToByteArray(),
                        id = "s$i-$paramNum",
                    ) to XapiStateResource.SingleDocumentParams(
                        activityId = activityId,
                        agent = agent,
                        stateId = "s$i-$paramNum",
                        registration = XapiStateTestParams.REGISTRATION1
                    )
                }
            },
            authenticatedAgents = GetAuthenticatedXapiAgentsUseCase {
                // As in the previous scenario, both owning agents are returned, so documents from
                // both activities belong to the caller.
                listOf(XapiStateTestParams.AGENT1, XapiStateTestParams.AGENT2)
            }
        )
    }
}
