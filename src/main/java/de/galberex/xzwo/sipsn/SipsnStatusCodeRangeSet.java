/*
 * Holds a set of status codes as inclusive code ranges, kept as keys of a PbDeprecatedRangeMap
 * whose values are all the shared DUMMY placeholder. The Builder collects codes through put,
 * putRange or the comma-separated text read by putRangeSet, and build turns the delegate's builder
 * into the range map. Iteration wraps each range of the delegate as a Range exposing its start and
 * end codes, and toString writes them back in the same comma-and-dash text form.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.deprecated.PbDeprecatedRangeMap;

import java.util.Iterator;

public final class SipsnStatusCodeRangeSet implements Comparable<SipsnStatusCodeRangeSet>, Iterable<SipsnStatusCodeRangeSet.Range> {

    /**
     * Read-only view of one delegate range; each call creates new SipsnStatusCode objects from the
     * stored int keys.
     */
    public static final class Range {

        private final PbDeprecatedRangeMap.Range<Dummy> delegate;

        public Range(final PbDeprecatedRangeMap.Range<Dummy> delegate) {

            PbArguments.checkNotNull(delegate, "delegate");

            this.delegate = delegate;

        }

        public SipsnStatusCode startingStatusCode() {
            return SipsnStatusCode.newInstance(delegate.getStartingKey());
        }

        public SipsnStatusCode endingStatusCode() {
            return SipsnStatusCode.newInstance(delegate.getEndingKey());
        }

    }

    /**
     * Wraps each delegate range only when next is called; remove is forwarded unchanged to the
     * delegate.
     */
    private final class DelegatingIterator implements Iterator<Range> {

        private final Iterator<PbDeprecatedRangeMap.Range<Dummy>> delegate;

        public DelegatingIterator(final Iterator<PbDeprecatedRangeMap.Range<Dummy>> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Range next() {
            return new Range(delegate.next());
        }

        @Override
        public void remove() {
            delegate.remove();
        }

    }

    /**
     * Single placeholder value shared by every entry, since only the keys carry meaning.
     */
    private static final Dummy DUMMY = new Dummy();
    /**
     * Built from an empty builder, so it holds no codes.
     */
    private static final SipsnStatusCodeRangeSet EMPTY_INSTANCE = Builder.newInstance().build();

    public static SipsnStatusCodeRangeSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Builds from text via putRangeSet, which drops invalid pieces; a null string fails the
     * checkNotNull there.
     */
    public static SipsnStatusCodeRangeSet valueOf(final String rangeSet) {
        return Builder.valueOf(rangeSet).build();
    }

    /**
     * Keys are status codes as int values; the values carry no information.
     */
    private final PbDeprecatedRangeMap<Dummy> rangeMap;

    private SipsnStatusCodeRangeSet(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        rangeMap = builder.rangeMapBuilder.build();

    }

    public boolean isEmpty() {
        return rangeMap.isEmpty();
    }

    public int size() {
        return rangeMap.size();
    }

    @Override
    public Iterator<Range> iterator() {
        return new DelegatingIterator(rangeMap.iterator());
    }

    public boolean contains(final SipsnStatusCode statusCode) {
        // A null code throws NullPointerException from intValue.
        return rangeMap.contains(statusCode.intValue());
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        return rangeMap.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipsnStatusCodeRangeSet)) {
            return false;
        }

        final SipsnStatusCodeRangeSet other = (SipsnStatusCodeRangeSet) obj;

        // Equality, hashing and ordering all rest on the range map alone.
        if (!rangeMap.equals(other.rangeMap)) {
            return false;
        }

        return true;

    }

    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder();

        // Produces text such as "404,480-489"; a range covering a single code is written without a
        // dash, matching what putRangeSet reads.
        for (final Range range : this) {

            if (sb.length() > 0) {
                sb.append(',');
            }

            final SipsnStatusCode startingStatusCode = range.startingStatusCode();
            final SipsnStatusCode endingStatusCode = range.endingStatusCode();

            sb.append(startingStatusCode);

            if (!startingStatusCode.equals(endingStatusCode)) {
                sb.append('-');
                sb.append(endingStatusCode);
            }

        }

        return sb.toString();

    }

    @Override
    public int compareTo(final SipsnStatusCodeRangeSet other) {
        return this.rangeMap.compareTo(other.rangeMap);
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder valueOf(final String rangeSet) {
            return new Builder(rangeSet);
        }

        public static Builder copyOf(final SipsnStatusCodeRangeSet source) {
            return new Builder(source);
        }

        private final PbDeprecatedRangeMap.Builder<Dummy> rangeMapBuilder;

        private Builder() {
            rangeMapBuilder = PbDeprecatedRangeMap.Builder.newInstance(true);
        }

        private Builder(final String rangeSet) {
            rangeMapBuilder = PbDeprecatedRangeMap.Builder.newInstance(true);
            putRangeSet(rangeSet);
        }

        private Builder(final SipsnStatusCodeRangeSet source) {
            PbArguments.checkNotNull(source, "source");
            rangeMapBuilder = PbDeprecatedRangeMap.Builder.copyOf(source.rangeMap, true);
        }

        public void clear() {
            rangeMapBuilder.clear();
        }

        public void put(final SipsnStatusCode statusCode) {
            rangeMapBuilder.put(statusCode.intValue(), DUMMY);
        }

        public void putRange(final SipsnStatusCode startingStatusCode, final SipsnStatusCode endingStatusCode) {
            rangeMapBuilder.putRange(startingStatusCode.intValue(), endingStatusCode.intValue(), DUMMY);
        }

        /**
         * Parses text such as "480-489, 503": each comma-separated piece is one code or a
         * dash-separated range, with spaces trimmed around each number. Pieces that fail to parse
         * fully or give no code from fromInt are skipped silently, as are codes reported as
         * informational, success or redirection, so bad pieces never make the method throw.
         */
        public void putRangeSet(final String rangeSet) {

            PbArguments.checkNotNull(rangeSet, "rangeSet");

            final String[] vec = rangeSet.split(Character.toString(','));

            for (int i = 0; i < vec.length; i++) {

                // Splitting at the first dash only leaves any further dash inside the ending part,
                // where it fails the full-length parse check and the piece is skipped.
                final String[] statusCodesVec = vec[i].split(Character.toString('-'), 2);

                final String startingStatusCodeString = statusCodesVec[0].trim();
                final PbOptional<PbIntegers.ParseResult> startingStatusParseResult = PbIntegers.parse(startingStatusCodeString);

                // The parse must consume the whole trimmed string; "48x" reads fewer characters
                // than its length and is skipped.
                if (!startingStatusParseResult.isPresent() || startingStatusParseResult.get().getCharsRead() != startingStatusCodeString.length()) {
                    continue;
                }

                final PbOptional<SipsnStatusCode> startingStatusCode = SipsnStatusCode.fromInt(startingStatusParseResult.get().intValue());

                if (!startingStatusCode.isPresent() || startingStatusCode.get().isInformational() || startingStatusCode.get().isSuccess() || startingStatusCode.get().isRedirection()) {
                    continue;
                }

                if (statusCodesVec.length == 1) {

                    put(startingStatusCode.get());

                } else {

                    final String endingStatusCodeString = statusCodesVec[1].trim();
                    final PbOptional<PbIntegers.ParseResult> endingStatusParseResult = PbIntegers.parse(endingStatusCodeString);

                    if (!endingStatusParseResult.isPresent() || endingStatusParseResult.get().getCharsRead() != endingStatusCodeString.length()) {
                        continue;
                    }

                    final PbOptional<SipsnStatusCode> endingStatusCode = SipsnStatusCode.fromInt(endingStatusParseResult.get().intValue());

                    if (!endingStatusCode.isPresent() || endingStatusCode.get().isInformational() || endingStatusCode.get().isSuccess() || endingStatusCode.get().isRedirection()) {
                        continue;
                    }

                    // Reversed ends are swapped, so "503-480" adds codes 480 through 503.
                    if (startingStatusCode.get().compareTo(endingStatusCode.get()) <= 0) {
                        putRange(startingStatusCode.get(), endingStatusCode.get());
                    } else {
                        putRange(endingStatusCode.get(), startingStatusCode.get());
                    }

                }

            }

        }

        public boolean remove(final SipsnStatusCode statusCode) {
            // Passes on the delegate's boolean result unchanged.
            return rangeMapBuilder.remove(statusCode.intValue());
        }

        public boolean removeRange(final SipsnStatusCode startingStatusCode, final SipsnStatusCode endingStatusCode) {
            return rangeMapBuilder.removeRange(startingStatusCode.intValue(), endingStatusCode.intValue());
        }

        public SipsnStatusCodeRangeSet build() {
            return new SipsnStatusCodeRangeSet(this);
        }

        @Override
        public String toString() {
            // Builds a full snapshot on each call to render the current contents.
            return build().toString();
        }

    }

    /**
     * Value type for the range map; compareTo returns 0 for any pair, so any comparison the map
     * makes between values finds them equal.
     */
    private static final class Dummy implements Comparable<Dummy> {

        @Override
        public int compareTo(Dummy o) {
            return 0;
        }

    }

}
