package video;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * ExoPlayer's renderers factory with chainable setters for the extension renderer mode and the
 * decoder fallback.
 */
public class FallbackRenderersFactory extends DefaultRenderersFactory {
    public FallbackRenderersFactory(Context context) {
        super(context);
    }

    public FallbackRenderersFactory setRendererMode(int extensionRendererMode) {
        setExtensionRendererMode(extensionRendererMode);
        return this;
    }

    public FallbackRenderersFactory setDecoderFallbackEnabled(boolean enableDecoderFallback) {
        setEnableDecoderFallback(enableDecoderFallback);
        return this;
    }
}
