/*
 * Wraps an upstream flow so that each collect call routes its values through a
 * FilterDataReadyStateCollector, letting only DataReadyState items through.
 */
package org.calvevex.libxapi.test

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilterDataReadyStateFlow(
    private val upstream: Flow<Any>
) : Flow<Any> {

    override suspend fun collect(
        collector: FlowCollector<Any>
    ) {
        upstream.collect(FilterDataReadyStateCollector(collector))
    }
}
