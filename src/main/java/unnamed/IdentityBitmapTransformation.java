package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class IdentityBitmapTransformation extends WrappedTransformation<Bitmap> {
    public IdentityBitmapTransformation(@NonNull ImageTransformation<Drawable> transformation) {
        super(transformation);
    }

    @Override
    @NonNull
    public Bitmap convert(@NonNull Bitmap bitmap) {
        return bitmap;
    }
}
