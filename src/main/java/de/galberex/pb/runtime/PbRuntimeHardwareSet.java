/*
 * Holds an immutable set of PbRuntimeHardware values built on the PbBaseEnumSet base class, with a
 * nested Builder that collects values into an EnumSet. The static factories of, fromString and
 * copyOf either go through the Builder or call copyOf directly, and copyOf maps empty and complete
 * inputs to two shared instances. Each class implements the base class hooks copyOfImpl and
 * copyToBuilderImpl so that conversions between set and builder keep the concrete types. toString
 * and fromString read and write the same comma-separated text.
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

/**
 * Immutable set of runtime hardware with shared empty and full instances.
 */
public final class PbRuntimeHardwareSet extends PbBaseEnumSet<PbRuntimeHardware, PbRuntimeHardwareSet.Builder, PbRuntimeHardwareSet> {
    private static final PbRuntimeHardwareSet EMPTY_INSTANCE = new PbRuntimeHardwareSet(
            Sets.immutableEnumSet(EnumSet.<PbRuntimeHardware>noneOf(PbRuntimeHardware.class)));
    /**
     * Both constants are built with the constructor directly because copyOf reads FULL_INSTANCE.
     * Building this one through copyOf would compare against a still-null field during static
     * initialisation.
     */
    private static final PbRuntimeHardwareSet FULL_INSTANCE = new PbRuntimeHardwareSet(
            Sets.immutableEnumSet(EnumSet.<PbRuntimeHardware>allOf(PbRuntimeHardware.class)));

    public static PbRuntimeHardwareSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static PbRuntimeHardwareSet getFullInstance() {
        return FULL_INSTANCE;
    }

    public static PbRuntimeHardwareSet of(PbRuntimeHardware value0, PbRuntimeHardware... other) {
        // The result is whatever the Builder's build produces from the given values.
        return Builder.of(value0, other).build();
    }

    /**
     * Returns the shared instances for empty and full input. Because enum sets cannot hold
     * duplicates and the full size equals the number of constants, the size check detects the full
     * set; it is taken after duplicates in a list have been dropped.
     */
    public static PbRuntimeHardwareSet copyOf(Collection<PbRuntimeHardware> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return PbRuntimeHardwareSet.getEmptyInstance();
        }
        // immutableEnumSet collapses repeats, so a list [X32, X64, X32] becomes a two-element set
        // before the size comparison below.
        final ImmutableSet<PbRuntimeHardware> set = Sets.immutableEnumSet(collection);
        if (set.size() == PbRuntimeHardwareSet.FULL_INSTANCE.size()) {
            return PbRuntimeHardwareSet.getFullInstance();
        }
        return new PbRuntimeHardwareSet(set);
    }

    public static PbOptional<PbRuntimeHardwareSet> fromString(PbOptional<String> string) {
        PbArguments.checkNotNull(string, "string");
        if (string.isPresent()) {
            // A present but blank string is still parsed, so the result is present and holds
            // whatever values were recognised.
            return PbOptional.of(PbRuntimeHardwareSet.fromString(string.get()));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbRuntimeHardwareSet fromString(String string) {
        return Builder.fromString(string).build();
    }

    private PbRuntimeHardwareSet(ImmutableSet<PbRuntimeHardware> source) {
        super(source);
    }

    @Override
    public PbRuntimeHardware[] toArray() {
        // Passing a typed array of exact size returns PbRuntimeHardware[] rather than Object[].
        // The elements come in the enum set's ordinal order.
        return set.toArray(new PbRuntimeHardware[size()]);
    }

    /**
     * Joins names without spaces, e.g. "PB_RUNTIME_HARDWARE_X32,PB_RUNTIME_HARDWARE_X64", the format
     * fromString reads back.
     */
    @Override
    public String toString() {
        final Iterator<PbRuntimeHardware> it = set.iterator();
        // An empty set gives "", and fromString turns that back into a set with no recognised
        // values.
        if (!it.hasNext())
            return "";

        final StringBuilder sb = new StringBuilder();
        // The first element is written before the loop so that commas appear only between
        // elements.
        sb.append(it.next());
        while (it.hasNext()) {
            sb.append(',');
            sb.append(it.next());
        }
        return sb.toString();
    }

    @Override
    protected PbRuntimeHardwareSet copyOfImpl(ImmutableSet<PbRuntimeHardware> set) {
        // The constructor is called directly here, so the result is a new object even when its
        // contents match the shared empty or full instance.
        return new PbRuntimeHardwareSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSet<PbRuntimeHardware> set) {
        return new Builder(set);
    }

    public static final class Builder
            extends
                PbBaseEnumSet.Builder<PbRuntimeHardware, PbRuntimeHardwareSet, PbRuntimeHardwareSet.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<PbRuntimeHardware> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(PbRuntimeHardwareSet source) {
            return new Builder(source);
        }

        public static Builder of(PbRuntimeHardware value0, PbRuntimeHardware... other) {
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
         * Splits on commas and trims each part; unknown or blank parts are silently dropped, so
         * "PB_RUNTIME_HARDWARE_X32,,x" gives a set with at most the recognised values. A null string throws
         * NullPointerException.
         */
        public static Builder fromString(String string) {
            final Builder builder = Builder.newInstance();
            // String.split drops trailing empty parts but keeps leading ones. For example, " ,X32,
            // " becomes ["", "X32"] after the outer trim, and the per-part trim below removes the
            // remaining spaces.
            String[] results = string.trim().split(",");
            for (String result: results) {
                // Each part is trimmed and looked up. An absent result means the text named no
                // constant, and that part is skipped.
                PbOptional<PbRuntimeHardware> resultAsEnum = PbRuntimeHardware.fromString(PbOptional.of(result.trim()));
                if (resultAsEnum.isPresent()) {
                    builder.add(resultAsEnum.get());
                }
            }
            return builder;
        }

        private Builder() {
            super(PbRuntimeHardware.class);
        }

        private Builder(Collection<PbRuntimeHardware> collection) {
            super(collection, PbRuntimeHardware.class);
        }

        private Builder(PbRuntimeHardwareSet source) {
            super(source, PbRuntimeHardware.class);
        }

        private Builder(PbRuntimeHardware value0, PbRuntimeHardware... other) {
            super(value0, other);
        }

        @Override
        public PbRuntimeHardware[] toArray() {
            return set.toArray(new PbRuntimeHardware[size()]);
        }

        @Override
        protected PbRuntimeHardwareSet copyOfImpl(EnumSet<PbRuntimeHardware> set) {
            // Delegating to the outer copyOf lets builder output reuse the shared empty and full
            // instances instead of allocating new ones.
            return PbRuntimeHardwareSet.copyOf(set);
        }
    }
}
