/*
 * Supplies a stand-alone use case that reports no authenticated xAPI agents, returning an empty
 * list.
 */
package org.calvevex.libxapi.test

import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.model.XapiAgent

object EmptyAuthenticatedXapiAgentsUseCase: GetAuthenticatedXapiAgentsUseCase {
    override suspend fun invoke(): List<XapiAgent> {
        return emptyList()
    }
}
