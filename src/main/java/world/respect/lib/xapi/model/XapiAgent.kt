package world.respect.lib.xapi.model

/**
 * An xAPI agent, identified by its mailbox (e.g. mailto:someone@example.com).
 */
data class XapiAgent(
    val mbox: String,
)
