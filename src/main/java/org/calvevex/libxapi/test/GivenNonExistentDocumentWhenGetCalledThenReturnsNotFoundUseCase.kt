/*
 * Supplies a GetAuthenticatedXapiAgentsUseCase singleton whose invoke always returns an empty
 * agent list.
 */
package org.calvevex.libxapi.test

import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.model.XapiAgent

object GivenNonExistentDocumentWhenGetCalledThenReturnsNotFoundUseCase : GetAuthenticatedXapiAgentsUseCase{
    override suspend fun invoke(): List<XapiAgent> {
        return listOf()
    }

}
