package unnamed;

import java.util.List;

public interface MatchResult {

    public static final class Destructured {
        @NonNullMarker
        public final MatchResult match;

        /**
         * Rejects a null match before it is stored.
         */
        public Destructured(@NonNullMarker MatchResult match) {
            Preconditions.checkParameterNotNull(match, "match");
            this.match = match;
        }

        @NonNullMarker
        public final MatchResult getMatch() {
            return this.match;
        }

        @NonNullMarker
        public final List<String> getGroupValues() {
            // Drops index 0, the whole match. For [whole, a, b] this gives [a, b].
            return this.match.getGroupValues().subList(1, this.match.getGroupValues().size());
        }

        @InlineMarker
        public final String component1() {
            // componentN indexes the full list, so component1 is group 1, not groupValues.get(0)
            // of this class. It throws if the pattern has fewer than N groups.
            return (String) getMatch().getGroupValues().get(1);
        }

        @InlineMarker
        public final String component2() {
            return (String) getMatch().getGroupValues().get(2);
        }

        @InlineMarker
        public final String component3() {
            return (String) getMatch().getGroupValues().get(3);
        }

        @InlineMarker
        public final String component4() {
            return (String) getMatch().getGroupValues().get(4);
        }

        @InlineMarker
        public final String component5() {
            return (String) getMatch().getGroupValues().get(5);
        }

        @InlineMarker
        public final String component6() {
            return (String) getMatch().getGroupValues().get(6);
        }

        @InlineMarker
        public final String component7() {
            return (String) getMatch().getGroupValues().get(7);
        }

        @InlineMarker
        public final String component8() {
            return (String) getMatch().getGroupValues().get(8);
        }

        @InlineMarker
        public final String component9() {
            return (String) getMatch().getGroupValues().get(9);
        }

        @InlineMarker
        public final String component10() {
            return (String) getMatch().getGroupValues().get(10);
        }
    }

    public static final class Companion {
        @NonNullMarker
        public static Destructured from(@NonNullMarker MatchResult matchResult) {
            // Wraps the result without copying it, so later reads go to the same match.
            return new Destructured(matchResult);
        }
    }

    @NonNullMarker
    List<String> getGroupValues();

    @NonNullMarker
    Destructured getDestructured();

    @NonNullMarker
    GroupCollection getGroups();

    @NonNullMarker
    IndexRange getRange();

    @NonNullMarker
    String getValue();

    /**
     * Marked nullable, so callers must handle null.
     */
    @NullableMarker
    MatchResult next();
}
