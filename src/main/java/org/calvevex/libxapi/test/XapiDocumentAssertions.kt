/*
 * Checks that two xAPI documents match on content type, raw contents and modified value, and fails
 * at the first mismatch.
 */
package org.calvevex.libxapi.test

import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import world.respect.lib.xapi.model.XapiDocument

suspend fun assertXapiDocumentsEqual(
    expected: XapiDocument,
    actual: XapiDocument,
    message: String? = null
) {
    assertEquals(expected.contentType, actual.contentType)
    // Both contents are read as byte arrays and compared element by element.
    assertContentEquals(
        expected = expected.contentsAsByteArray(),
        actual = actual.contentsAsByteArray()
    )
    assertEquals(
        expected = expected.modified,
        actual = actual.modified,
    )

}
