package com.prisanex.phone;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.Preferences;
import com.squareup.picasso.Picasso;

/**
 * Sets up the image loaders and the stored settings before any screen starts.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // No manifest provider hands Picasso a context, so its singleton is set here. A second
        // start in the same process finds it already set.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // kept from an earlier start
        }
        if (!Fresco.hasBeenInitialized()) {
            // Java memory and transcoder, so images load without Fresco's native libraries.
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .experiment().setNativeCodeDisabled(true)
                    .build();
            Fresco.initialize(this, config, null, false);
        }
        AppConfig.AppPreferences = new Preferences(this);
        AppConfig.loggedIn = AppConfig.AppPreferences.isLoggedIn();
    }
}
