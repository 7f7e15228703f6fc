// Stand-in for Compose's Density default members in static form (androidx.compose.ui.unit.a_2, the shape of
// Density's DefaultImpls that androidx/compose/ui/graphics/f_2.kt calls). Each takes the Density first and the
// unboxed value: a packed Long for TextUnit, Size and DpSize, a Float for Dp; each answers through that Density.
package androidx.compose.ui.unit

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

object a_2 {
    @JvmStatic
    fun a(density: Density, sp: Long): Int = with(density) { textUnit(sp).roundToPx() }

    @JvmStatic
    fun b(density: Density, dp: Float): Int = with(density) { Dp(dp).roundToPx() }

    @JvmStatic
    fun c(density: Density, sp: Long): Float = with(density) { textUnit(sp).toDp().value }

    @JvmStatic
    fun d(density: Density, px: Float): Float = with(density) { px.toDp().value }

    @JvmStatic
    fun e(density: Density, px: Int): Float = with(density) { px.toDp().value }

    @JvmStatic
    fun f(density: Density, size: Long): Long = with(density) { pack(Size(size).toDpSize()) }

    @JvmStatic
    fun g(density: Density, sp: Long): Float = with(density) { textUnit(sp).toPx() }

    @JvmStatic
    fun h(density: Density, dp: Float): Float = with(density) { Dp(dp).toPx() }

    @JvmStatic
    fun i(density: Density, rect: DpRect): Rect = with(density) { rect.toRect() }

    @JvmStatic
    fun j(density: Density, dpSize: Long): Long = with(density) { dpSize(dpSize).toSize().packedValue }

    @JvmStatic
    fun k(density: Density, dp: Float): Long = with(density) { pack(Dp(dp).toSp()) }

    @JvmStatic
    fun l(density: Density, px: Float): Long = with(density) { pack(px.toSp()) }

    @JvmStatic
    fun m(density: Density, px: Int): Long = with(density) { pack(px.toSp()) }

    // TextUnit packs its unit type in the high 32 bits (1 = sp, 2 = em) and its value's float bits in the low
    // 32; DpSize packs width and height the same way. Both keep their packed constructors to themselves.
    private const val SP: Long = 1L shl 32
    private const val EM: Long = 2L shl 32

    private fun textUnit(packed: Long): TextUnit {
        val value = Float.fromBits(packed.toInt())
        return when (packed and (0xFFL shl 32)) {
            SP -> value.sp
            EM -> value.em
            else -> TextUnit.Unspecified
        }
    }

    private fun pack(unit: TextUnit): Long = when {
        unit.isSp -> SP
        unit.isEm -> EM
        else -> 0L
    } or (unit.value.toRawBits().toLong() and 0xFFFFFFFFL)

    private fun dpSize(packed: Long): DpSize =
        DpSize(Dp(Float.fromBits((packed ushr 32).toInt())), Dp(Float.fromBits(packed.toInt())))

    private fun pack(size: DpSize): Long =
        (size.width.value.toRawBits().toLong() shl 32) or (size.height.value.toRawBits().toLong() and 0xFFFFFFFFL)
}
