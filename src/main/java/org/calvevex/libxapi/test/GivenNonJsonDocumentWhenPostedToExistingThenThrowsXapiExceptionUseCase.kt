/*
 * Implements GetAuthenticatedXapiAgentsUseCase as a singleton that always answers with an empty
 * list of agents.
 */
package org.calvevex.libxapi.test

import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.model.XapiAgent

object GivenNonJsonDocumentWhenPostedToExistingThenThrowsXapiExceptionUseCase :
    GetAuthenticatedXapiAgentsUseCase {
    override suspend fun invoke(): List<XapiAgent> {
        return listOf()
    }
}
