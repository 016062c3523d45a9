/*
 * Ranks a filter's answer as EXACT_MATCH, RANGE_MATCH, UNKNOWN or NO_MATCH, strongest first. or
 * returns whichever of the two results ranks higher, so folding results with or keeps the
 * strongest one seen. isMatch is true only for EXACT_MATCH and RANGE_MATCH.
 */
package de.galberex.in.filter;

public enum InFilterMatchResult {
    EXACT_MATCH {
        @Override
        public InFilterMatchResult or(InFilterMatchResult other) {
            // The highest rank wins outright, so the other result is not inspected; even a null
            // argument returns EXACT_MATCH.
            return this;
        }

        @Override
        public boolean isMatch() {
            return true;
        }
    },
    RANGE_MATCH {
        @Override
        public InFilterMatchResult or(InFilterMatchResult other) {
            // Only EXACT_MATCH outranks a range match: RANGE_MATCH.or(EXACT_MATCH) is EXACT_MATCH,
            // and RANGE_MATCH.or(UNKNOWN) stays RANGE_MATCH.
            switch (other) {
                case EXACT_MATCH:
                    return other;
                default:
                    return this;
            }
        }

        @Override
        public boolean isMatch() {
            return true;
        }
    },
    UNKNOWN {
        @Override
        public InFilterMatchResult or(InFilterMatchResult other) {
            // UNKNOWN yields to either kind of match but beats NO_MATCH, so an unknown answer is
            // kept until a real match appears.
            switch (other) {
                case EXACT_MATCH:
                case RANGE_MATCH:
                    return other;
                default:
                    return this;
            }
        }

        @Override
        public boolean isMatch() {
            return false;
        }
    },
    NO_MATCH {
        @Override
        public InFilterMatchResult or(InFilterMatchResult other) {
            // Every other value outranks NO_MATCH, so NO_MATCH acts as the neutral starting value
            // when combining results.
            switch (other) {
                case EXACT_MATCH:
                case RANGE_MATCH:
                case UNKNOWN:
                    return other;
                default:
                    return this;
            }
        }

        @Override
        public boolean isMatch() {
            return false;
        }
    };

    public abstract InFilterMatchResult or(InFilterMatchResult other);

    public abstract boolean isMatch();
}
