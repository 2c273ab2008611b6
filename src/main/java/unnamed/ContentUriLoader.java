package unnamed;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ContentUriLoader extends ImageRequestHandler {
    public final Context context;

    public ContentUriLoader(Context context) {
        this.context = context;
    }

    @Override
    public boolean handles(ImageRequest parcelable) {
        // Only the content scheme is accepted. A null scheme gives false, because equals is called
        // on the literal.
        return "content".equals(parcelable.uri.getScheme());
    }

    @Override
    public ImageRequestHandler.Result load(ImageRequest parcelable, int i) throws IOException {
        return new ImageRequestHandler.Result(openInputStream(parcelable), ImageService.Origin.DISK);
    }

    public InputStream openInputStream(ImageRequest parcelable) throws FileNotFoundException {
        // The caller owns the returned stream and must close it. An unopenable URI throws
        // FileNotFoundException.
        return this.context.getContentResolver().openInputStream(parcelable.uri);
    }
}
