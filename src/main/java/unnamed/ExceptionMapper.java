package unnamed;

/**
 * Chooses, per exception class, a function that converts a throwable into another throwable.
 */
public abstract class ExceptionMapper {

	@NonNullMarker
	public abstract Operation<Throwable, Throwable> mapException(@NonNullMarker Class<? extends Throwable> exceptionClass);
}
