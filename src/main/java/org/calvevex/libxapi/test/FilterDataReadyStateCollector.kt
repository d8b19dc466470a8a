/*
 * Passes only DataReadyState values from an untyped flow on to a typed downstream collector and
 * silently drops every other emitted value.
 */
package org.calvevex.libxapi.test

import kotlinx.coroutines.flow.FlowCollector
import world.respect.lib.dataloadstate.DataReadyState

class FilterDataReadyStateCollector<T>(
    private val downstream: FlowCollector<T>
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        if(value is DataReadyState<*>)
            downstream.emit(value as T)
    }

}
