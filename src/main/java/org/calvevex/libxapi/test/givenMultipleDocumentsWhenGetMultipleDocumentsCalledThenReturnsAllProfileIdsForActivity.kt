/*
 * Test helper that stores every given document in the resource, then fetches ids using the
 * multi-document params of one chosen entry. It asserts that the result equals the ids of all
 * entries whose params match those multi-document params, in input order.
 */
package org.calvevex.libxapi.test

import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.resources.ISingleDocumentParams
import world.respect.lib.xapi.resources.XapiDocumentResource

suspend fun <M, S : ISingleDocumentParams<M>> XapiDocumentResource<M, S>.givenMultipleDocumentsWhenGetMultipleDocumentsCalledThenReturnsAllProfileIdsForActivity(
    documentsAndParams: List<Pair<XapiDocument, S>>,
    indexToSearch: Int,
) {
    documentsAndParams.forEach {
        put(it.second, it.first)
    }

    // indexToSearch must be a valid index into documentsAndParams, or this lookup throws.
    val paramsToSearchFor = documentsAndParams[indexToSearch].second

    val multiDocSearchParams = paramsToSearchFor.multiParams

    val idStrings = getAll(
        multiDocSearchParams
    )

    assertNotNull(idStrings)

    val matching = documentsAndParams.filter {
        it.second.matches(multiDocSearchParams)
    }
    assertEquals(matching.map { it.second.idString },
        idStrings)
}
