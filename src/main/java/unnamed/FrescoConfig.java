package unnamed;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The image pipeline configuration the Application hands to Fresco.initialize.
 */
public class FrescoConfig {
    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        return ImagePipelineConfig.newBuilder(context).build();
    }
}
