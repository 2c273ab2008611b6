package unnamed;

import java.util.concurrent.CancellationException;

@KotlinDeprecated(
        level = DeprecationLevel.ERROR,
        message = "This is internal API and may be removed in the future releases"
)
@OptIn
public interface Job extends CoroutineContext {
    @NonNullMarker
    @OptIn
    CancellationException getCancellationException();

    /**
     * Static forwarders for the interface's default members. Each one passes the job as receiver
     * to CoroutineContext.DefaultImpls.
     */
    public final class DefaultImpls {
        /**
         * Kept only for binary compatibility. Hidden deprecation makes it uncallable from new
         * source.
         */
        @KotlinDeprecated(
        level = DeprecationLevel.HIDDEN,
        message = "Since 1.2.0, binary compatibility with versions <= 1.1.x"
        )
        public static void cancel(Job $this) {
            CoroutineContext.DefaultImpls.cancel($this);
        }

        /**
         * Adding two jobs keeps only the right-hand one, so this use is rejected at error level.
         */
        @KotlinDeprecated(
                level = DeprecationLevel.ERROR,
                message = "Operator '+' on two Job objects is meaningless. Job is a coroutine context element and `+` is a set-sum operator for coroutine contexts. The job to the right of `+` just replaces the job the left of `+`."
        )

        @NonNullMarker
        public static CoroutineContext plusJob(@NonNullMarker Job $this, @NonNullMarker CoroutineContext other) {
            return CoroutineContext.DefaultImpls.plusJob($this, other);
        }

        /**
         * Threads initial through operation for each element of this context.
         */
        public static <R> R fold(@NonNullMarker Job $this, R initial, @NonNullMarker Accumulator<? super R, ? super Element.Key, ? extends R> operation) {
            return CoroutineContext.DefaultImpls.fold($this, initial, operation);
        }

        /**
         * Returns null when this context holds no element for key.
         */
        @Nullable2
        public static <E extends Element.Key> E get(@NonNullMarker Job $this, @NonNullMarker Element.ElementKey<E> key) {
            return CoroutineContext.DefaultImpls.get($this, key);
        }

        /**
         * Returns the context without the element for key.
         */
        @NonNullMarker
        public static Element minusKey(@NonNullMarker Job $this, @NonNullMarker Element.ElementKey<?> key) {
            return CoroutineContext.DefaultImpls.minusKey($this, key);
        }

        @NonNullMarker
        public static Element plus(@NonNullMarker Job $this, @NonNullMarker Element context) {
            return CoroutineContext.DefaultImpls.plus($this, context);
        }


    }
}
