/*
 * Holds an immutable set of built-in roles on top of PbBaseEnumSet, with shared instances for the
 * empty and the full set. copyOf and the Builder both lead to the same constructor, and copyOf
 * returns a shared instance when the input is empty or covers every role. The Builder collects
 * roles from nothing, a collection, a set, listed values or text, and its build hook calls copyOf,
 * so built sets reuse the shared instances too. Text goes out through PbEnumSets.toString and
 * comes in through PbEnumSets.parseEnums.
 */
package de.galberex.anfe_ipcx.users;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.sets.PbBaseEnumSet;

import java.util.Collection;
import java.util.EnumSet;

public final class AnfeIpcxRoleBuiltInSet extends PbBaseEnumSet<AnfeIpcxRoleBuiltIn, AnfeIpcxRoleBuiltInSet.Builder, AnfeIpcxRoleBuiltInSet> {

    /**
     * Both shared instances call the constructor directly instead of copyOf, because copyOf reads
     * FULL_INSTANCE, which is still null while this line runs.
     */
    private static final AnfeIpcxRoleBuiltInSet EMPTY_INSTANCE = new AnfeIpcxRoleBuiltInSet(Sets.immutableEnumSet(EnumSet.noneOf(AnfeIpcxRoleBuiltIn.class)));

    public static AnfeIpcxRoleBuiltInSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    private static final AnfeIpcxRoleBuiltInSet FULL_INSTANCE = new AnfeIpcxRoleBuiltInSet(Sets.immutableEnumSet(EnumSet.allOf(AnfeIpcxRoleBuiltIn.class)));

    public static AnfeIpcxRoleBuiltInSet getFullInstance() {
        return FULL_INSTANCE;
    }

    public static AnfeIpcxRoleBuiltInSet of(AnfeIpcxRoleBuiltIn value0, AnfeIpcxRoleBuiltIn... other) {
        return AnfeIpcxRoleBuiltInSet.Builder.of(value0, other).build();
    }

    public static AnfeIpcxRoleBuiltInSet copyOf(Collection<AnfeIpcxRoleBuiltIn> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // Because enum sets hold no duplicates, a collection of distinct roles as large as the
        // whole enum is the full set. The size is taken after repeats in the collection have
        // been dropped.
        ImmutableSet<AnfeIpcxRoleBuiltIn> set = Sets.immutableEnumSet(collection);
        // With six roles, a collection of all six in any order, even with repeats, returns the
        // shared full instance; ADMINISTRATOR, ADMINISTRATOR, MONITOR gives a size of 2 and a new
        // set.
        if (set.size() == FULL_INSTANCE.size()) {
            return getFullInstance();
        }
        return new AnfeIpcxRoleBuiltInSet(set);
    }

    /**
     * An absent string gives an empty result; a present one is always parsed into a set, so the
     * result is never empty for present input.
     */
    public static PbOptional<AnfeIpcxRoleBuiltInSet> fromString(PbOptional<String> string) {
        PbArguments.checkNotNull(string, "string");
        if (string.isPresent()) {
            return PbOptional.of(fromString(string.get()));
        }
        return PbOptional.empty();
    }

    public static AnfeIpcxRoleBuiltInSet fromString(String string) {
        return Builder.fromString(string).build();
    }

    private AnfeIpcxRoleBuiltInSet(ImmutableSet<AnfeIpcxRoleBuiltIn> set) {
        super(set);
    }

    @Override
    public AnfeIpcxRoleBuiltIn[] toArray() {
        // The array is sized to the set and filled in enum declaration order, which is the
        // iteration order of Guava's immutable enum sets.
        return set.toArray(new AnfeIpcxRoleBuiltIn[size()]);
    }

    @Override
    public String toString() {
        return PbEnumSets.toString(set);
    }

    /**
     * Hook for the base class to wrap a result set; unlike copyOf it always creates a new
     * instance, even for an empty or full set.
     */
    @Override
    protected AnfeIpcxRoleBuiltInSet copyOfImpl(ImmutableSet<AnfeIpcxRoleBuiltIn> set) {
        return new AnfeIpcxRoleBuiltInSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSet<AnfeIpcxRoleBuiltIn> set) {
        return new Builder(set);
    }

    public static final class Builder extends PbBaseEnumSet.Builder<AnfeIpcxRoleBuiltIn, AnfeIpcxRoleBuiltInSet, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<AnfeIpcxRoleBuiltIn> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxRoleBuiltInSet source) {
            return new Builder(source);
        }

        /**
         * The signature requires at least one role; further roles are optional.
         */
        public static Builder of(AnfeIpcxRoleBuiltIn value0, AnfeIpcxRoleBuiltIn... other) {
            return new Builder(value0, other);
        }

        public static PbOptional<Builder> fromString(PbOptional<String> string) {
            PbArguments.checkNotNull(string, "string");
            if (string.isPresent()) {
                return PbOptional.of(fromString(string.get()));
            }
            return PbOptional.empty();
        }

        public static Builder fromString(String string) {
            Builder builder = newInstance();
            // The role values and the enum class are passed so parseEnums can resolve each name;
            // whatever it returns is added to the fresh builder.
            builder.addAll(PbEnumSets.parseEnums(string, AnfeIpcxRoleBuiltIn.values(), AnfeIpcxRoleBuiltIn.class));
            return builder;
        }

        private Builder() {
            super(AnfeIpcxRoleBuiltIn.class);
        }

        private Builder(Collection<AnfeIpcxRoleBuiltIn> collection) {
            super(collection, AnfeIpcxRoleBuiltIn.class);
        }

        private Builder(AnfeIpcxRoleBuiltInSet source) {
            super(source, AnfeIpcxRoleBuiltIn.class);
        }

        private Builder(AnfeIpcxRoleBuiltIn value0, AnfeIpcxRoleBuiltIn... other) {
            super(value0, other);
        }

        @Override
        public AnfeIpcxRoleBuiltIn[] toArray() {
            return set.toArray(new AnfeIpcxRoleBuiltIn[size()]);
        }

        /**
         * Building through copyOf means a builder holding no roles or all six returns the shared
         * empty or full instance rather than a new object.
         */
        @Override
        protected AnfeIpcxRoleBuiltInSet copyOfImpl(EnumSet<AnfeIpcxRoleBuiltIn> set) {
            return AnfeIpcxRoleBuiltInSet.copyOf(set);
        }
    }
}
