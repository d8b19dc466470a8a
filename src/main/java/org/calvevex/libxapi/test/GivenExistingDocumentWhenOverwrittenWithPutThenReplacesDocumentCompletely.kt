/*
 * Checks that put replaces a stored document rather than merging into it. It puts one JSON object,
 * then a second at the same parameters, and reads the result back as a JsonObject that must equal
 * the second exactly.
 */
package org.calvevex.libxapi.test

import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlinx.serialization.json.JsonObject
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.xapi.ext.getJson
import world.respect.lib.xapi.ext.putJson
import world.respect.lib.xapi.resources.ISingleDocumentParams
import world.respect.lib.xapi.resources.XapiDocumentResource

suspend fun <M, S : ISingleDocumentParams<M>> XapiDocumentResource<M, S>.givenExistingDocumentWhenOverwrittenWithPutThenReplacesDocumentCompletely(
    documentParams: S,
    test: AbstractXapiDocumentResourceTest<*, *, *>,
) {
    val initialDocument = XapiActivityProfileTestParams.DOC_JSON
    val overwritingDocument = XapiActivityProfileTestParams.DOC_UPDATED_JSON

    putJson(documentParams, initialDocument, test.json, JsonObject.serializer())
    // These are the same parameters as the first put, so this write targets the document just
    // stored.
    putJson(documentParams, overwritingDocument, test.json, JsonObject.serializer())

    val retrievedJson = getJson(documentParams, test.json, JsonObject.serializer())
    // This fails unless the read ended in a ready state, and the smart cast makes data usable
    // below.
    assertIs<DataReadyState<JsonObject>>(retrievedJson)

    val retrievedJsonObj = retrievedJson.data

    // Keys present only in the initial document must be gone after the overwrite
    val removedKeys = initialDocument.keys.filter { !overwritingDocument.keys.contains(it) }

    for (k in removedKeys) {
        assertNull(retrievedJsonObj[k])
    }
    assertEquals(overwritingDocument, retrievedJsonObj)
}
