// Stand-in for the Moloco SDK ad-renderer interface
// com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec.b_2: the event type of the
// renderer's event stream (Flow<b_2> in dec.a_2); no member of it is called, so it declares none.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

public interface b_2 {
}
