package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applies only to annotation types. It is kept in class files but is not visible at runtime.
 */
@KotlinTarget(
   allowedTargets = {AnnotationTarget.ANNOTATION_CLASS}
)
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.ANNOTATION_TYPE})
@KotlinRetention(AnnotationRetention.BINARY)
@Retention2
public @interface OptInMarker {
}
