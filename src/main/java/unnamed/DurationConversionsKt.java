package unnamed;

import java.time.Duration;

public final class DurationConversionsKt {
   @InlineOnly
   @SinceVersion(
      version = "1.6"
   )
   @OptInUsage(
      markerClass = {ExperimentalTime.class}
   )
   public static final Duration toJavaDuration(long $this$toJavaDuration) {
      // Splits the value into whole seconds and the nanosecond remainder. For example, 1.5 s
      // becomes 1 s and 500,000,000 ns.
      long seconds = KotlinDuration.wholeSeconds($this$toJavaDuration);
      long nanos = KotlinDuration.nanosecondsComponent($this$toJavaDuration);
      Duration duration = Duration.ofSeconds(seconds, nanos);
      Preconditions.checkNotNullExpressionValue(duration, "toJavaDuration-LRDsOJo");
      return duration;
   }

   @InlineOnly
   @SinceVersion(
      version = "1.6"
   )
   @OptInUsage(
      markerClass = {ExperimentalTime.class}
   )
   public static final long toKotlinDurationValue(Duration $this$toKotlinDuration) {
      // getSeconds may be negative while getNano stays within 0..999,999,999. For example, -0.5 s
      // is -1 s plus 500,000,000 ns.
      Preconditions.checkNotNullParameter($this$toKotlinDuration, "<this>");
      long secs = $this$toKotlinDuration.getSeconds();
      return KotlinDuration.plus(DurationOps.longToDuration(secs, TimeUnit.SECONDS), DurationOps.intToDuration($this$toKotlinDuration.getNano(), TimeUnit.NANOSECONDS));
   }
}
