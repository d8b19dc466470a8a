/*
 * Provides a GetAuthenticatedXapiAgentsUseCase object whose invoke yields an empty list, so no
 * authenticated agent is reported.
 */
package org.calvevex.libxapi.test

import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.model.XapiAgent

object GivenNonExistentDocumentWhenPostedThenCreatesNewDocumentUseCase :
    GetAuthenticatedXapiAgentsUseCase {
    override suspend fun invoke(): List<XapiAgent> {
        return listOf()
    }
}
