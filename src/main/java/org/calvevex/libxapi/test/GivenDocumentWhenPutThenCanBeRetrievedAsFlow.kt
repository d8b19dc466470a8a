/*
 * Checks a document resource's round trip: it stores a fixed document with put, then collects
 * getAsFlow and passes only if a ready state carrying an equal document arrives within five
 * seconds.
 */
package org.calvevex.libxapi.test

import app.cash.turbine.test
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.filterIsInstance
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.resources.ISingleDocumentParams
import world.respect.lib.xapi.resources.XapiDocumentResource

suspend fun <M, S : ISingleDocumentParams<M>> XapiDocumentResource<M, S>.givenDocumentWhenPutThenCanBeRetrievedAsFlow(
    documentParams: S
) {
    val document = XapiActivityProfileTestParams.DOC

    put(documentParams, document)
    // Only ready states pass this filter, so earlier non-ready emissions from the flow do not fail
    // the check.
    getAsFlow(documentParams)
        .filterIsInstance<DataReadyState<XapiDocument>>()
        .test(timeout = 5.seconds) {
            AwaitedDocumentEqualityCheck(document)(this)
        }
}
