/*
 * Makes a ktor GMTDate at the Instant's epoch millisecond, dropping finer precision.
 */
package world.respect.lib.dataloadstate.datetime

import io.ktor.util.date.GMTDate
import kotlin.time.Instant

fun Instant.toGMTDate(): GMTDate = GMTDate(toEpochMilliseconds())
