/*
 * Test helper that posts the shared test document under params with no stored document and reads
 * it back. It checks that the stored bytes match and that the ETag header equals the quoted hex
 * SHA-1 of the posted contents.
 */
package org.calvevex.libxapi.test

import io.ktor.http.quote
import io.ktor.util.sha1
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import world.respect.lib.dataloadstate.ext.dataOrNull
import world.respect.lib.xapi.resources.ISingleDocumentParams
import world.respect.lib.xapi.resources.XapiDocumentResource

suspend fun <M, S : ISingleDocumentParams<M>> XapiDocumentResource<M, S>.givenNonExistentDocumentWhenPostedThenCreatesNewDocument(
    documentParams: S
) {
    val document = XapiActivityProfileTestParams.DOC

    post(documentParams, document)

    val loadState = get(documentParams)
    val retrieved = loadState.dataOrNull()

    assertNotNull(retrieved)
    assertContentEquals(document.contentsAsByteArray(), retrieved.contentsAsByteArray())

    // quote() wraps the hex digest in double quotes, as ETag header values are written.
    val expectedEtag = sha1(document.contentsAsByteArray()).toHexString().quote()
    assertEquals(expectedEtag, loadState.metaInfo.headers["ETag"])
}
