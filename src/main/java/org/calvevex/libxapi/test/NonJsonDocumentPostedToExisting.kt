/*
 * Stores a non-JSON document with put, then posts the same content to that document, which now
 * exists. The post must throw an XapiException whose HTTP status is 400.
 */
package org.calvevex.libxapi.test

import io.ktor.http.HttpStatusCode
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import world.respect.lib.xapi.exceptions.XapiException
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.resources.ISingleDocumentParams
import world.respect.lib.xapi.resources.XapiDocumentResource

/**
 * Verify that posting non-JSON content to an existing document fails with HTTP status 400.
 */
suspend fun <M, S : ISingleDocumentParams<M>> nonJsonDocumentPostedToExisting(
    resource: XapiDocumentResource<M, S>,
    documentParams: S
) {
    val document = XapiActivityProfileTestParams.DOC_NON_JSON
    // The put has to come first, so that the post targets an existing document instead of creating
    // one.
    resource.put(documentParams, document)
    val nonJsonException = assertFailsWith<XapiException> {
        resource.post(documentParams, document)
    }

    assertEquals(HttpStatusCode.BadRequest.value, nonJsonException.httpStatusCode)
}
