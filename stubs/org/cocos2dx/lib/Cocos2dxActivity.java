// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here).
// It keeps the members the project calls: the static context, the GL view and the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    /** The engine's GL thread: scripts and GL work run on it, one at a time. */
    static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));
    private GLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Cocos2d-x puts its own GL view with a renderer here; this plain view gets no renderer.
        mGLSurfaceView = new GLSurfaceView(this);
        frame.addView(mGLSurfaceView);
        setContentView(frame);
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        // Cocos2d-x queues this on the GL view's render thread instead.
        GL_THREAD.execute(runnable);
    }
}
