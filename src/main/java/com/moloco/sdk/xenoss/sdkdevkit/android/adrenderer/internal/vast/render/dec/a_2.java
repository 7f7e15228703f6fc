/*
 * Declares an interface joining e and o_2, adding a method that returns a Flow of b_2 and a
 * no-argument s.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.o_2;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public interface a_2 extends e, o_2 {

    @NotNull
    Flow<b_2> a();

    void s();
}
