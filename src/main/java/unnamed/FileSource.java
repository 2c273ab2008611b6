package unnamed;

import java.io.File;

public final class FileSource extends FileBackedSource {
    public FileSource(File file, File extraFile, String text, int mask, ConstructorMarker marker) {
        // Bit 2 nulls extraFile and bit 4 nulls text. A mask of 6 nulls both.
        this(file, (mask & 2) != 0 ? null : extraFile, (mask & 4) != 0 ? null : text);
    }

    public FileSource(@NonNullMarker File file, @NullableMarker File extraFile, @NullableMarker String text) {
        super(requireFile(file), extraFile, text);
    }

    // Checks the argument before it is handed to the superclass constructor.
    private static File requireFile(File file) {
        Preconditions.checkParameterNotNull(file, "file");
        return file;
    }
}
