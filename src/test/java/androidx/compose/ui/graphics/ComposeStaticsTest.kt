/*
 * Checks results of functions that run with no SDK state, reached through GraphicsLayerScope and
 * NestedScrollConnection. The layer scope is a dynamic proxy that answers only density 2 and font
 * scale 1.5 and runs every default method as written, so each expected number follows from those
 * two values. The nested-scroll checks use an empty connection, so only the interface's defaults
 * answer; they pass a nonzero offset and expect zero back. packedSp builds the packed Long for an
 * sp value through reflection, and the density checks convert it both ways.
 */
package androidx.compose.ui.graphics

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.a as postFling
import androidx.compose.ui.input.nestedscroll.b as preScroll
import androidx.compose.ui.input.nestedscroll.c as preFling
import androidx.compose.ui.input.nestedscroll.d as preScrollAvailable
import androidx.compose.ui.input.nestedscroll.f as onPostScroll
import androidx.compose.ui.input.nestedscroll.h as onPreScroll
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ComposeStaticsTest {
    // A layer scope at density 2 and font scale 1.5: 1dp = 2px, 1sp = 1.5dp = 3px.
    private val scope = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GraphicsLayerScope::class.java),
        InvocationHandler { proxy, method, args ->
            when {
                method.name == "getDensity" -> 2f
                method.name == "getFontScale" -> 1.5f
                // invokeDefault runs the interface body itself; args is null for methods without
                // parameters, so an empty array is passed in its place.
                method.isDefault -> InvocationHandler.invokeDefault(proxy, method, *(args ?: emptyArray()))
                else -> throw UnsupportedOperationException(method.name)
            }
        }) as GraphicsLayerScope

    @Test
    fun layerAndNestedScrollStaticsGiveTheDefaults() {
        // The expected value for black: ARGB 0xFF000000 shifted into the upper 32 bits, with the
        // lower bits zero.
        val black = 0xFF000000L shl 32
        assertEquals(black, scope.a())
        assertEquals(black, scope.c())
        assertEquals(black, scope.g())
        assertEquals(black, scope.i())
        assertNull(scope.b())
        assertNull(scope.h())

        val connection = object : NestedScrollConnection {}
        // A nonzero offset packed into one Long, so a zero result shows the defaults ignore their
        // input.
        val moved = Offset(3f, 4f).packedValue
        assertEquals(Offset.Zero.packedValue, connection.preScroll(moved, moved, 1))
        assertEquals(Offset.Zero.packedValue, connection.onPostScroll(moved, moved, 1))
        assertEquals(Offset.Zero.packedValue, connection.preScrollAvailable(moved, 1))
        assertEquals(Offset.Zero.packedValue, connection.onPreScroll(moved, 1))
        // runBlocking lets the test call the fling functions, which run as coroutines, and wait
        // for their Velocity.
        runBlocking {
            assertEquals(Velocity.Zero, connection.postFling(moved, moved))
            assertEquals(Velocity.Zero, connection.preFling(moved))
        }
    }

    @Test
    fun densityStaticsConvertThroughTheLayerDensityAndFontScale() {
        // With these numbers 4sp = 6dp = 12px, 12.4 is not involved, and 10.4 × 2 = 20.8 is
        // expected as the Int 21; 20px is 10dp.
        val fourSp = packedSp(4f)
        assertEquals(12, scope.j(fourSp))
        assertEquals(6f, scope.o(fourSp))
        assertEquals(12f, scope.s(fourSp))
        assertEquals(21, scope.k(10.4f))
        assertEquals(20f, scope.t(10f))
        assertEquals(10f, scope.p(20f))
        assertEquals(10f, scope.q(20))
        assertEquals(fourSp, scope.w(6f))
        assertEquals(fourSp, scope.x(12f))
        assertEquals(fourSp, scope.y(12))
        assertEquals(Rect(2f, 4f, 6f, 8f), scope.u(DpRect(1.dp, 2.dp, 3.dp, 4.dp)))
        // Converting a pixel size and passing the result to v gives back 20 by 40; passing the raw
        // pixels to v doubles them to 40 by 80.
        val dpSize = scope.r(Size(20f, 40f).packedValue)
        assertEquals(Size(20f, 40f).packedValue, scope.v(dpSize))
        assertEquals(Size(40f, 80f).packedValue, scope.v(Size(20f, 40f).packedValue))
    }

    // Compose keeps TextUnit's packed form internal; its JVM facade gives it for a value in sp.
    private fun packedSp(value: Float): Long = Class.forName("androidx.compose.ui.unit.TextUnitKt")
        .getMethod("getSp", Float::class.javaPrimitiveType).invoke(null, value) as Long
}
