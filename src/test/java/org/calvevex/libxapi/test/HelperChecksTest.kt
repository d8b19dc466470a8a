/*
 * JUnit makes a new instance for each test, so every test gets its own InMemoryXapiStateResource.
 * That resource is built with a use case naming AGENT1 and AGENT2, alongside the shared
 * SINGLE_DOC_PARAMS1. Most tests run one suspend helper check inside runBlocking. One test wraps
 * the resource so ETags lose their quotes and expects the ETag check to throw AssertionError. Two
 * tests call FilterDataReadyStateFlow and the agent use-case objects directly.
 */
package org.calvevex.libxapi.test

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Test
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.xapi.resources.XapiStateResource
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

/**
 * Runs the kit's helper checks against the in-memory stand-in.
 */
class HelperChecksTest {

    private val params = XapiStateTestParams.SINGLE_DOC_PARAMS1

    private val resource = InMemoryXapiStateResource {
        listOf(XapiStateTestParams.AGENT1, XapiStateTestParams.AGENT2)
    }

    @Test
    fun givenDocumentWhenPutThenCanBeRetrievedAsFlow() = runBlocking {
        resource.givenDocumentWhenPutThenCanBeRetrievedAsFlow(params)
    }

    @Test
    fun givenExistingDocumentWhenOverwrittenWithPutThenReplacesDocumentCompletely() = runBlocking {
        resource.givenExistingDocumentWhenOverwrittenWithPutThenReplacesDocumentCompletely(
            documentParams = params,
            test = InMemoryXapiStateResourceTest(),
        )
    }

    @Test
    fun nonJsonDocumentPostedToExisting() = runBlocking {
        nonJsonDocumentPostedToExisting(resource, params)
    }

    @Test
    fun putThenRetrieveEtagCheck() = runBlocking {
        PutThenRetrieveEtagCheck(params)(resource)
    }

    @Test
    fun putThenRetrieveEtagCheck_failsResourceWithUnquotedEtag() {
        // Delegates every call to resource except get, whose ready states have each header value
        // stripped of leading and trailing double quotes, so a quoted ETag comes back bare;
        // no-data states pass unchanged.
        val faulty = object : XapiStateResource by resource {
            override suspend fun get(resourceParams: XapiStateResource.SingleDocumentParams) =
                when (val state = resource.get(resourceParams)) {
                    is DataReadyState -> state.copy(
                        metaInfo = state.metaInfo.copy(headers = state.metaInfo.headers.mapValues { it.value.trim('"') }),
                    )
                    else -> state
                }
        }
        // runBlocking sits inside the assertion so the check's AssertionError reaches
        // assertFailsWith; any other exception type, or none, fails this test.
        assertFailsWith<AssertionError> {
            runBlocking { PutThenRetrieveEtagCheck(params)(faulty) }
        }
    }

    @Test
    fun givenMultipleDocumentsWhenGetMultipleDocumentsCalledThenReturnsAllProfileIdsForActivity() = runBlocking {
        // The first and third pairs share activity, AGENT1 and registration, so their multiParams
        // are equal, while the second differs only in agent and lies in another group.
        resource.givenMultipleDocumentsWhenGetMultipleDocumentsCalledThenReturnsAllProfileIdsForActivity(
            documentsAndParams = listOf(
                XapiActivityProfileTestParams.DOC to params,
                XapiActivityProfileTestParams.DOC_NON_JSON to params.copy(agent = XapiStateTestParams.AGENT2),
                XapiActivityProfileTestParams.DOC to params.copy(stateId = "state-2"),
            ),
            indexToSearch = 0,
        )
    }

    @Test
    fun givenNonExistentDocumentWhenGetCalledThenReturnsNotFound() = runBlocking {
        resource.givenNonExistentDocumentWhenGetCalledThenReturnsNotFound(XapiStateTestParams.SINGLE_DOC_NON_EXISTENT_PARAMS)
    }

    @Test
    fun givenNonExistentDocumentWhenPostedThenCreatesNewDocument() = runBlocking {
        resource.givenNonExistentDocumentWhenPostedThenCreatesNewDocument(params)
    }

    @Test
    fun filterDataReadyStateFlow_passesOnlyDataReadyStatesInOrder() = runBlocking {
        // flowOf infers Flow<Any> from the mixed values, so the String and the NoDataLoadedState
        // are both items the filter has to drop.
        val upstream = flowOf(NoDataLoadedState<Int>(), DataReadyState(1), "other", DataReadyState(2))
        assertEquals(
            expected = listOf<Any>(DataReadyState(1), DataReadyState(2)),
            actual = FilterDataReadyStateFlow(upstream).toList(),
        )
    }

    @Test
    fun authenticatedAgentsUseCases_reportNoAgents() = runBlocking {
        // Each object is invoked with no arguments and must give an empty agent list.
        listOf(
            EmptyAuthenticatedXapiAgentsUseCase,
            GivenExistingDocumentWhenOverwrittenWithPutUseCase,
            GivenExistingJsonDocumentWhenPostedUseCase,
            GivenNonExistentDocumentWhenGetCalledThenReturnsNotFoundUseCase,
            GivenNonExistentDocumentWhenPostedThenCreatesNewDocumentUseCase,
            GivenNonJsonDocumentWhenPostedToExistingThenThrowsXapiExceptionUseCase,
        ).forEach { assertEquals(emptyList(), it()) }
    }
}
