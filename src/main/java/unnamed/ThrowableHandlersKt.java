package unnamed;

public final class ThrowableHandlersKt {
    @NonNullMarker
    public static final Operation<Throwable, UnitValue> toCancelHandler(@NonNullMarker CancellationHandler handler) {
        // Returns the handler itself without wrapping, so identity is kept.
        return handler;
    }

    @NonNullMarker
    public static final Operation<Throwable, UnitValue> toHandler(@NonNullMarker ThrowableHandlerBase handler) {
        return handler;
    }

    /**
     * A null cause is passed through unchanged.
     */
    public static final void invokeHandler(@NonNullMarker Operation<? super Throwable, UnitValue> operation, @NullableMarker Throwable cause) {
        operation.invoke(cause);
    }
}
