/*
 * Test helper that gets a document by params that were never stored. It asserts that the result is
 * a NoDataLoadedState and that its data, read through dataOrNull, is null.
 */
package org.calvevex.libxapi.test

import kotlin.test.assertIs
import kotlin.test.assertNull
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.dataloadstate.ext.dataOrNull
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.resources.ISingleDocumentParams
import world.respect.lib.xapi.resources.XapiDocumentResource

suspend fun <M, S : ISingleDocumentParams<M>> XapiDocumentResource<M, S>.givenNonExistentDocumentWhenGetCalledThenReturnsNotFound(
    nonExistentParams: S
) {
    val loadState = get(nonExistentParams)
    // assertIs also smart-casts loadState for the next call.
    assertIs<NoDataLoadedState<XapiDocument>>(loadState)
    assertNull(loadState.dataOrNull())
}
