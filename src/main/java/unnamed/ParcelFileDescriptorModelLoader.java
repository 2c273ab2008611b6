package unnamed;

import android.content.Context;
import android.os.ParcelFileDescriptor;

@Deprecated
public class ParcelFileDescriptorModelLoader extends FrameDecoder<ParcelFileDescriptor> {

    /**
     * Takes its bitmap pool from the context's ImageLibrary.
     */
    public ParcelFileDescriptorModelLoader(Context context) {
        this(ImageLibrary.get(context).getBitmapPool());
    }

    public ParcelFileDescriptorModelLoader(BitmapReusePool pool) {
        // Frames are read through a file-descriptor initializer.
        super(pool, new FrameDecoder.DescriptorInitializer());
    }
}
