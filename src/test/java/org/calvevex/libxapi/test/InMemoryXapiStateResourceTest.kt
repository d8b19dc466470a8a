/*
 * Supplies each scenario with a new InMemoryXapiStateResource built from the agents that scenario
 * passes, and runs block with it as receiver.
 */
package org.calvevex.libxapi.test

import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.resources.XapiStateResource

/**
 * Runs the state-resource contract against the in-memory stand-in.
 */
class InMemoryXapiStateResourceTest : AbstractXapiStateResourceTest() {

    override suspend fun withXapiDocumentResource(
        authenticatedAgents: GetAuthenticatedXapiAgentsUseCase,
        block: suspend XapiStateResource.() -> Unit,
    ) {
        InMemoryXapiStateResource(authenticatedAgents).block()
    }
}
