/*
 * Declares the state resource's two key types; SingleDocumentParams names one state document and
 * derives both its group key and its document id from its own fields.
 */
package world.respect.lib.xapi.resources

import world.respect.lib.xapi.model.XapiAgent

/**
 * The xAPI state resource: documents stored per activity, agent and registration.
 */
interface XapiStateResource : XapiDocumentResource<XapiStateResource.MultiDocParams, XapiStateResource.SingleDocumentParams> {

    data class MultiDocParams(
        val activityId: String,
        val agent: XapiAgent,
        val registration: String,
    )

    data class SingleDocumentParams(
        val activityId: String,
        val agent: XapiAgent,
        val stateId: String,
        val registration: String,
    ) : ISingleDocumentParams<MultiDocParams> {

        /**
         * Leaves out stateId, so params that differ only in stateId have equal group keys for
         * matches().
         */
        override val multiParams: MultiDocParams
            get() = MultiDocParams(activityId = activityId, agent = agent, registration = registration)

        override val idString: String
            get() = stateId
    }
}
