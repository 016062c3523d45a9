/*
 * Immutable set of PbRuntimeOs values, built on PbBaseEnumSet and backed by a Guava immutable enum
 * set. copyOf hands out two shared instances for the empty and the full set. The Builder collects
 * values and builds through copyOfImpl, which calls copyOf, so built sets reuse those shared
 * instances too. The text form is a comma-joined list. Builder.fromString parses that form and
 * drops tokens it does not recognise, so parsing never fails on content.
 */
package de.galberex.pb.runtime;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.sets.PbBaseEnumSet;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

public final class PbRuntimeOsSet extends PbBaseEnumSet<PbRuntimeOs, PbRuntimeOsSet.Builder, PbRuntimeOsSet> {
    /**
     * Shared instance for the empty set, returned by copyOf for empty input.
     */
    private static final PbRuntimeOsSet EMPTY_INSTANCE = new PbRuntimeOsSet(
            Sets.immutableEnumSet(EnumSet.<PbRuntimeOs>noneOf(PbRuntimeOs.class)));
    /**
     * Shared instance holding every constant; copyOf compares against its size to detect a full
     * set.
     */
    private static final PbRuntimeOsSet FULL_INSTANCE = new PbRuntimeOsSet(
            Sets.immutableEnumSet(EnumSet.<PbRuntimeOs>allOf(PbRuntimeOs.class)));

    public static PbRuntimeOsSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static PbRuntimeOsSet getFullInstance() {
        return FULL_INSTANCE;
    }

    /**
     * Goes through the Builder, so the result passes through copyOf and may be a shared instance.
     */
    public static PbRuntimeOsSet of(PbRuntimeOs value0, PbRuntimeOs... other) {
        return Builder.of(value0, other).build();
    }

    /**
     * Returns the shared instances for empty and full input. Because enum sets cannot hold
     * duplicates and the full size equals the number of constants, the size check detects the full
     * set; it is taken after duplicates in a list have been dropped.
     */
    public static PbRuntimeOsSet copyOf(Collection<PbRuntimeOs> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return PbRuntimeOsSet.getEmptyInstance();
        }
        final ImmutableSet<PbRuntimeOs> set = Sets.immutableEnumSet(collection);
        if (set.size() == PbRuntimeOsSet.FULL_INSTANCE.size()) {
            return PbRuntimeOsSet.getFullInstance();
        }
        return new PbRuntimeOsSet(set);
    }

    /**
     * An absent string gives an empty optional. A present one always gives a set, possibly empty,
     * because parsing only skips tokens and never rejects them.
     */
    public static PbOptional<PbRuntimeOsSet> fromString(PbOptional<String> string) {
        PbArguments.checkNotNull(string, "string");
        if (string.isPresent()) {
            return PbOptional.of(PbRuntimeOsSet.fromString(string.get()));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * A null string fails with NullPointerException at trim inside Builder.fromString.
     */
    public static PbRuntimeOsSet fromString(String string) {
        return Builder.fromString(string).build();
    }

    private PbRuntimeOsSet(ImmutableSet<PbRuntimeOs> source) {
        super(source);
    }

    @Override
    public PbRuntimeOs[] toArray() {
        // Element order follows the iteration order of the Guava enum set, which is the enum
        // declaration order.
        return set.toArray(new PbRuntimeOs[size()]);
    }

    @Override
    public String toString() {
        final Iterator<PbRuntimeOs> it = set.iterator();
        if (!it.hasNext())
            return "";

        final StringBuilder sb = new StringBuilder();
        sb.append(it.next());
        while (it.hasNext()) {
            sb.append(',');
            sb.append(it.next());
        }
        return sb.toString();
    }

    @Override
    protected PbRuntimeOsSet copyOfImpl(ImmutableSet<PbRuntimeOs> set) {
        return new PbRuntimeOsSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSet<PbRuntimeOs> set) {
        return new Builder(set);
    }

    public static final class Builder
            extends
                PbBaseEnumSet.Builder<PbRuntimeOs, PbRuntimeOsSet, PbRuntimeOsSet.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<PbRuntimeOs> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(PbRuntimeOsSet source) {
            return new Builder(source);
        }

        public static Builder of(PbRuntimeOs value0, PbRuntimeOs... other) {
            return new Builder(value0, other);
        }

        public static PbOptional<Builder> fromString(PbOptional<String> string) {
            PbArguments.checkNotNull(string, "string");
            if (string.isPresent()) {
                return PbOptional.of(Builder.fromString(string.get()));
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * The whole string is trimmed and split on commas, and each token is trimmed again. For
         * example, " X , ,Y " yields the tokens "X", "" and "Y". Tokens for which
         * PbRuntimeOs.fromString returns empty are skipped without error. String.split drops
         * trailing empty tokens, so "X,Y," gives just "X" and "Y".
         */
        public static Builder fromString(String string) {
            final Builder builder = Builder.newInstance();
            String[] results = string.trim().split(",");
            for (String result: results) {
                PbOptional<PbRuntimeOs> resultAsEnum = PbRuntimeOs.fromString(PbOptional.of(result.trim()));
                if (resultAsEnum.isPresent()) {
                    builder.add(resultAsEnum.get());
                }
            }
            return builder;
        }

        private Builder() {
            super(PbRuntimeOs.class);
        }

        private Builder(Collection<PbRuntimeOs> collection) {
            super(collection, PbRuntimeOs.class);
        }

        private Builder(PbRuntimeOsSet source) {
            super(source, PbRuntimeOs.class);
        }

        private Builder(PbRuntimeOs value0, PbRuntimeOs... other) {
            super(value0, other);
        }

        @Override
        public PbRuntimeOs[] toArray() {
            return set.toArray(new PbRuntimeOs[size()]);
        }

        @Override
        protected PbRuntimeOsSet copyOfImpl(EnumSet<PbRuntimeOs> set) {
            return PbRuntimeOsSet.copyOf(set);
        }
    }
}
