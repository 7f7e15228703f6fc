/*
 * Extension functions on GraphicsLayerScope that either return fixed values or pass the call on to
 * another function. The getters a and c both give the default shadow colour's value as a Long, and
 * b gives null. The setters d, e and f discard their argument. The wrappers g, h, i, l, m and n
 * forward to those. The functions j through y hand the receiver and argument unchanged to a_2 in
 * the unit package.
 */
@file:JvmName("f_2")

package androidx.compose.ui.graphics

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.a_2

// Static forms of the default GraphicsLayerScope and Density members.

fun GraphicsLayerScope.a(): Long = DefaultShadowColor.value.toLong()

/**
 * Gives the same result as a; i reaches this one and g reaches a, so both chains end on the same
 * value.
 */
fun GraphicsLayerScope.c(): Long = DefaultShadowColor.value.toLong()

fun GraphicsLayerScope.g(): Long = a()

fun GraphicsLayerScope.h(): RenderEffect? = b()

fun GraphicsLayerScope.i(): Long = c()

fun GraphicsLayerScope.j(value: Long): Int = a_2.a(this, value)

fun GraphicsLayerScope.k(value: Float): Int = a_2.b(this, value)

fun GraphicsLayerScope.l(value: Long) {
    d(value)
}

fun GraphicsLayerScope.m(effect: RenderEffect?) {
    e(effect)
}

fun GraphicsLayerScope.n(value: Long) {
    f(value)
}

fun GraphicsLayerScope.o(value: Long): Float = a_2.c(this, value)

fun GraphicsLayerScope.p(value: Float): Float = a_2.d(this, value)

fun GraphicsLayerScope.q(value: Int): Float = a_2.e(this, value)

fun GraphicsLayerScope.r(value: Long): Long = a_2.f(this, value)

fun GraphicsLayerScope.s(value: Long): Float = a_2.g(this, value)

fun GraphicsLayerScope.t(value: Float): Float = a_2.h(this, value)

fun GraphicsLayerScope.u(rect: DpRect): Rect = a_2.i(this, rect)

fun GraphicsLayerScope.v(value: Long): Long = a_2.j(this, value)

fun GraphicsLayerScope.w(value: Float): Long = a_2.k(this, value)

fun GraphicsLayerScope.x(value: Float): Long = a_2.l(this, value)

fun GraphicsLayerScope.y(value: Int): Long = a_2.m(this, value)

fun GraphicsLayerScope.b(): RenderEffect? = null

fun GraphicsLayerScope.d(value: Long) = Unit

fun GraphicsLayerScope.e(effect: RenderEffect?) = Unit

fun GraphicsLayerScope.f(value: Long) = Unit
