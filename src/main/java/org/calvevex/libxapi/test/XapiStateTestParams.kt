package org.calvevex.libxapi.test

import world.respect.lib.xapi.model.XapiAgent
import world.respect.lib.xapi.resources.XapiStateResource

/**
 * Fixed agents, registration and state params for the state-resource tests.
 */
object XapiStateTestParams {

    val AGENT1 = XapiAgent(mbox = "mailto:agent1@example.com")

    val AGENT2 = XapiAgent(mbox = "mailto:agent2@example.com")

    const val REGISTRATION1 = "ec531277-b57b-4c15-8d91-d292c5b2b8f7"

    val SINGLE_DOC_PARAMS1 = XapiStateResource.SingleDocumentParams(
        activityId = "http://example.com/activities/course-1",
        agent = AGENT1,
        stateId = "state-1",
        registration = REGISTRATION1,
    )

    /**
     * The same agent as [SINGLE_DOC_PARAMS1], with a state id that is never stored.
     */
    val SINGLE_DOC_NON_EXISTENT_PARAMS = SINGLE_DOC_PARAMS1.copy(stateId = "state-non-existent")
}
