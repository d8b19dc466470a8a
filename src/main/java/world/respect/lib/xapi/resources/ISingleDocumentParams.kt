package world.respect.lib.xapi.resources

/**
 * Names one document of a resource; [multiParams] names the group of documents it belongs to.
 */
interface ISingleDocumentParams<MultiDocParams> {

    val multiParams: MultiDocParams

    val idString: String

    fun matches(multiDocParams: MultiDocParams): Boolean = multiParams == multiDocParams
}
