/*
 * Holds one JSON document, a JSON object that drops one of its keys, and one plain-text document,
 * built on first use of this object and shared by every caller.
 */
package org.calvevex.libxapi.test

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okio.ByteString.Companion.encodeUtf8
import world.respect.lib.xapi.model.XapiDocument

/**
 * Fixed documents for the helper checks.
 */
object XapiActivityProfileTestParams {

    val DOC_JSON = JsonObject(
        mapOf("name" to JsonPrimitive("initial"), "score" to JsonPrimitive(1)),
    )

    /**
     * Lacks the "score" key of [DOC_JSON].
     */
    val DOC_UPDATED_JSON = JsonObject(
        mapOf("name" to JsonPrimitive("updated")),
    )

    /**
     * Its blob is the compact text of DOC_JSON, and modified is the clock time at which this
     * object was first initialised.
     */
    val DOC = XapiDocument(
        blobData = DOC_JSON.toString().encodeUtf8(),
        contentType = "application/json",
        id = "doc-json",
    )

    val DOC_NON_JSON = XapiDocument(
        blobData = "plain text content".encodeUtf8(),
        contentType = "text/plain",
        id = "doc-non-json",
    )
}
