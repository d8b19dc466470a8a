package world.respect.lib.xapi.auth

import world.respect.lib.xapi.model.XapiAgent

/**
 * Gives the agents that the caller is authenticated as.
 */
fun interface GetAuthenticatedXapiAgentsUseCase {
    suspend operator fun invoke(): List<XapiAgent>
}
