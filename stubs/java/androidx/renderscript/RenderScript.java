package androidx.renderscript;

import android.content.Context;

/**
 * STAND-IN for AndroidX RenderScript's context (androidx.renderscript isn't served here). It only
 * exists to be handed to the easyRS stand-in, which does its work on the CPU.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Empty here, while RenderScript's destroy frees the context.
     */
    public void destroy() {
    }
}
