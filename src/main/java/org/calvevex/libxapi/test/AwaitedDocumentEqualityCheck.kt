package org.calvevex.libxapi.test

import app.cash.turbine.TurbineTestContext
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.xapi.model.XapiDocument

/**
 * Verifies that the awaited document from the Turbine TestContext matches the expected one
 */
class AwaitedDocumentEqualityCheck(
    private val document: XapiDocument
) {

    suspend operator fun invoke(
        testContext: TurbineTestContext<DataReadyState<XapiDocument>>
    ) {
        val item = testContext.awaitItem()
        val resultDoc = item.data
        assertXapiDocumentsEqual(document, resultDoc)

        // Only the first emission is checked. Cancelling keeps later emissions from failing the
        // Turbine test.
        testContext.cancelAndIgnoreRemainingEvents()
    }

}
