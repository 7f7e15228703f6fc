// Stand-in for the Moloco SDK ad-renderer interface
// com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.b_2: a super-interface of the VAST
// renderer contract dec.e; no member of it is called, so it declares none.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render;

public interface b_2 {
}
