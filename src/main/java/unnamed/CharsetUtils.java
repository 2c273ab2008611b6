package unnamed;

import java.nio.charset.Charset;

public final class CharsetUtils {
    @InlineMarker
    public static final Charset forName(String charsetName) {
        Preconditions.checkParameterNotNull(charsetName, "charsetName");
        // Throws for an unknown or illegal name instead of returning null.
        Charset forName = Charset.forName(charsetName);
        // This check never fails, because forName never returns null.
        Preconditions.checkExpressionNotNull(forName, "forName(charsetName)");
        return forName;
    }
}
