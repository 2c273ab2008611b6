package unnamed;

public final class DebugStringsKt {
   @NonNullMarker
   public static final String getSimpleClassName(@NonNullMarker Object $this$simpleClassName) {
      return $this$simpleClassName.getClass().getSimpleName();
   }

   @NonNullMarker
   public static final String identityHex(@NonNullMarker Object $this$identityHex) {
      // Uses the identity hash, so an overridden hashCode cannot change or break the output.
      return Integer.toHexString(System.identityHashCode($this$identityHex));
   }

   /**
    * toString of an arbitrary continuation may throw. On failure this falls back to class name
    * plus identity hash, for example "Foo@1b6d3586".
    */
   @NonNullMarker
   public static final String safeToString(@NonNullMarker Continuation<?> $this$safeToString) {
      Object text;
      // Completed continuations use their own toString without the guard.
      if ($this$safeToString instanceof CompletedContinuation) {
         text = $this$safeToString.toString();
      } else {
         Object value;
         try {
            Result.ResultBuilder companion = Result.companion;
            value = Result.create($this$safeToString + "@" + identityHex($this$safeToString));
         } catch (Throwable throwable) {
            Result.ResultBuilder companion = Result.companion;
            value = Result.create(ExceptionsKt.createFailure(throwable));
         }

         Object result = value;
         text = Result.exceptionOrNull(result) != null ? $this$safeToString.getClass().getName() + "@" + identityHex($this$safeToString) : result;
      }

      return (String)text;
   }

}
