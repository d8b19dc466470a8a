package world.respect.lib.dataloadstate

/**
 * The result of loading data: either the data is ready, or nothing was loaded. Both carry the
 * meta info of the load (headers and response code).
 */
sealed class DataLoadState<T> {
    abstract val metaInfo: DataLoadMetaInfo
}

data class DataReadyState<T>(
    val data: T,
    override val metaInfo: DataLoadMetaInfo = DataLoadMetaInfo(),
) : DataLoadState<T>()

data class NoDataLoadedState<T>(
    override val metaInfo: DataLoadMetaInfo = DataLoadMetaInfo(),
) : DataLoadState<T>()
