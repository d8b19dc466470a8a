package org.calvevex.libxapi.test

import world.respect.lib.xapi.resources.ISingleDocumentParams

object CacheControl {

    /**
     * The id of the document that [params] name.
     */
    fun documentIdFromParams(params: ISingleDocumentParams<*>): String = params.idString
}
