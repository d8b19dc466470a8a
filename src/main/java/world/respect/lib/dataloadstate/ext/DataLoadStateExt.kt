/*
 * Gives the data of a DataReadyState, or null for any other state.
 */
package world.respect.lib.dataloadstate.ext

import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState

fun <T> DataLoadState<T>.dataOrNull(): T? = (this as? DataReadyState<T>)?.data
