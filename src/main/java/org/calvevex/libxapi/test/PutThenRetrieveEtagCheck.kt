/*
 * Runs a round trip on a document resource: it stores a fixed test document under the given
 * params, reads it back, and checks both the contents and the ETag header.
 */
package org.calvevex.libxapi.test

import io.ktor.http.quote
import io.ktor.util.sha1
import kotlin.test.assertEquals
import kotlin.test.assertIs
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.resources.ISingleDocumentParams
import world.respect.lib.xapi.resources.XapiDocumentResource

class PutThenRetrieveEtagCheck<M, S : ISingleDocumentParams<M>>(
    private val documentParams: S
) {

    suspend operator fun invoke(
        documentResource: XapiDocumentResource<M, S>
    ) {
        val doc = XapiActivityProfileTestParams.DOC
        documentResource.put(documentParams, doc)

        val retrieveResult = documentResource.get(documentParams)
        // Fails the test on any other load state, and narrows the type so that data and metaInfo
        // can be read.
        assertIs<DataReadyState<XapiDocument>>(retrieveResult)
        val retrievedDocument = retrieveResult.data

        assertXapiDocumentsEqual(doc, retrievedDocument)

        // The expected ETag is the SHA-1 hex digest of the stored bytes, wrapped in double quotes.
        val documentContentSha1 = sha1(doc.contentsAsByteArray())
        val expectedEtag = documentContentSha1.toHexString().quote()
        assertEquals(expectedEtag, retrieveResult.metaInfo.headers["ETag"])
    }
}
