// Stand-in for the Moloco SDK ad-renderer interface com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.o_2: a
// super-interface of the VAST renderer contract dec.a_2; no member of it is called, so it declares none.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer;

public interface o_2 {
}
