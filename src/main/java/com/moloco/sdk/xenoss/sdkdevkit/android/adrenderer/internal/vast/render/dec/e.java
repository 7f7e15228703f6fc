/*
 * Declares an interface that merges four parent interfaces and adds a no-argument b plus three
 * String accessors, f, k and x, each annotated as possibly returning null, so callers must check
 * for null.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.n_2;

import org.jetbrains.annotations.Nullable;

public interface e extends com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.d_2,
        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.b_2, n_2,
        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.e {


    void b();

    @Nullable
    String f();

    @Nullable
    String k();

    @Nullable
    String x();
}
