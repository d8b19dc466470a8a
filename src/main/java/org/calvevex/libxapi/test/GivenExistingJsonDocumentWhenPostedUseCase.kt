/*
 * Provides a GetAuthenticatedXapiAgentsUseCase whose invoke always returns an empty list, with no
 * agents.
 */
package org.calvevex.libxapi.test

import world.respect.lib.xapi.auth.GetAuthenticatedXapiAgentsUseCase
import world.respect.lib.xapi.model.XapiAgent

internal object GivenExistingJsonDocumentWhenPostedUseCase: GetAuthenticatedXapiAgentsUseCase {
    override suspend fun invoke(): List<XapiAgent> {
        return listOf()
    }
}
