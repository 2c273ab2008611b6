package unnamed;

/**
 * Joins a throwable handler with Disposable and adds no members.
 */
public abstract class AbstractBaseOptions extends ThrowableHandlerBase implements Disposable {
}
