/*
 * Extension functions on NestedScrollConnection that give neutral results. b and d return a zero
 * offset as a packed Long, and i and j return zero velocity. The others only delegate: f to b, h
 * to d, e through a to i, and g through c to j. The Velocity functions suspend, so they must be
 * called from a coroutine.
 */
@file:JvmName("a_2")

package androidx.compose.ui.input.nestedscroll

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Velocity

// Static forms of the default NestedScrollConnection members.

fun NestedScrollConnection.b(consumed: Long, available: Long, source: Int): Long {
    // The zero offset goes back in packed Long form, matching the Long parameters.
    return Offset.Zero.packedValue
}

fun NestedScrollConnection.d(available: Long, source: Int): Long {
    return Offset.Zero.packedValue
}

suspend fun NestedScrollConnection.e(consumed: Long, available: Long): Velocity {
    return a(consumed, available)
}

fun NestedScrollConnection.f(consumed: Long, available: Long, source: Int): Long {
    return b(consumed, available, source)
}

suspend fun NestedScrollConnection.g(available: Long): Velocity {
    return c(available)
}

fun NestedScrollConnection.h(available: Long, source: Int): Long {
    return d(available, source)
}

suspend fun NestedScrollConnection.i(consumed: Long, available: Long): Velocity {
    return Velocity.Zero
}

suspend fun NestedScrollConnection.j(available: Long): Velocity {
    return Velocity.Zero
}

suspend fun NestedScrollConnection.a(consumed: Long, available: Long): Velocity {
    return i(consumed, available)
}

suspend fun NestedScrollConnection.c(available: Long): Velocity {
    return j(available)
}
