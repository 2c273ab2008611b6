package unnamed;

/**
 * A coroutine context element that also exposes a result once it completes.
 */
public interface Deferred<T> extends CoroutineContext {
/**
 * Static forwarders that pass the deferred as receiver to CoroutineContext.DefaultImpls.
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
        public static void cancel(Deferred $this) {
            CoroutineContext.DefaultImpls.cancel($this);
        }

        @NonNullMarker
        public static <T> Element minusKey(@NonNullMarker Deferred<? extends T> $this, @NonNullMarker Element.ElementKey<?> key) {
            return CoroutineContext.DefaultImpls.minusKey($this, key);
        }

        /**
         * Delegates to plusJob: the right-hand context replaces this one, so the call is rejected
         * at error level.
         */
        @NonNullMarker
        @KotlinDeprecated(
                level = DeprecationLevel.ERROR,
                message = "Operator '+' on two Job objects is meaningless. Job is a coroutine context element and `+` is a set-sum operator for coroutine contexts. The job to the right of `+` just replaces the job the left of `+`."
        )
        public static <T> CoroutineContext plusDeferred(@NonNullMarker Deferred<? extends T> $this, @NonNullMarker CoroutineContext other) {
            return CoroutineContext.DefaultImpls.plusJob($this, other);
        }

        /**
         * Threads initial through operation for each element of this context.
         */
        public static <T, R> R fold(@NonNullMarker Deferred<? extends T> $this, R initial, @NonNullMarker Accumulator<? super R, ? super Element.Key, ? extends R> operation) {
            return CoroutineContext.DefaultImpls.fold($this, initial, operation);
        }

        /**
         * Returns null when no element for key is present.
         */
        @Nullable2
        public static <T, E extends Element.Key> E get(@NonNullMarker Deferred<? extends T> $this, @NonNullMarker Element.ElementKey<E> key) {
            return CoroutineContext.DefaultImpls.get($this, key);
        }

    @NonNullMarker
        public static <T> Element plus(@NonNullMarker Deferred<? extends T> $this, @NonNullMarker Element context) {
            return CoroutineContext.DefaultImpls.plus($this, context);
        }
    }

   @Volatile
   public T getCompleted();

   @Nullable2
   @Volatile
   public Throwable getCompletionExceptionOrNull();



   @NonNullMarker
   public SelectClause<T> getOnAwait();

   /**
    * Continuation-passing form: the value may arrive later through $completion. That is why the
    * return type is Object rather than T.
    */
   @Nullable2
   public Object await(@NonNullMarker Continuation<? super T> $completion);
}
