package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source marker
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface SourceMarker {
}
