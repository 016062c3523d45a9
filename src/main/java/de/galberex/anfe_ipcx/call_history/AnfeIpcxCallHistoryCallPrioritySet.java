/*
 * Holds an immutable set of call-history call priorities, backed by a Guava immutable enum set,
 * together with a nested mutable Builder. The static factories `of` and `fromString` go through
 * the Builder, and the Builder's `copyOfImpl` goes back to the outer `copyOf`. `copyOf` hands back
 * the shared empty or full instance when it can, so only partial sets get a new object. `toString`
 * joins the elements with commas, `Builder.fromString` splits text on commas, and `toXzwo` maps
 * each element into the monitor priority set.
 */
package de.galberex.anfe_ipcx.call_history;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.sets.PbBaseEnumSet;
import de.galberex.xzwo.anm_monitor.AnmMonitorPrioritySet;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * This set represents a group of call priorities.
 */
public final class AnfeIpcxCallHistoryCallPrioritySet extends PbBaseEnumSet<AnfeIpcxCallHistoryCallPriority, AnfeIpcxCallHistoryCallPrioritySet.Builder, AnfeIpcxCallHistoryCallPrioritySet> {

    /**
     * Shared instances built once in the static block below; `copyOf` returns them, so every empty
     * or complete result is one of these two objects.
     */
    private final static AnfeIpcxCallHistoryCallPrioritySet EMPTY_INSTANCE;
    private final static AnfeIpcxCallHistoryCallPrioritySet FULL_INSTANCE;

    static {
        EMPTY_INSTANCE = new AnfeIpcxCallHistoryCallPrioritySet(
                Sets.immutableEnumSet(EnumSet.noneOf(AnfeIpcxCallHistoryCallPriority.class)));
        FULL_INSTANCE = new AnfeIpcxCallHistoryCallPrioritySet(
                Sets.immutableEnumSet(EnumSet.allOf(AnfeIpcxCallHistoryCallPriority.class)));
    }

    public static AnfeIpcxCallHistoryCallPrioritySet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxCallHistoryCallPrioritySet getFullInstance() {
        return FULL_INSTANCE;
    }

    /**
     * The first parameter forces at least one element at compile time; the Builder then decides
     * whether the result is new or shared.
     */
    public static AnfeIpcxCallHistoryCallPrioritySet of(AnfeIpcxCallHistoryCallPriority value0, AnfeIpcxCallHistoryCallPriority... other) {
        return Builder.of(value0, other)
                .build();
    }

    /**
     * Returns a shared instance for an empty collection or one holding every enum constant;
     * otherwise wraps an immutable enum-set copy of the elements.
     */
    public static AnfeIpcxCallHistoryCallPrioritySet copyOf(Collection<AnfeIpcxCallHistoryCallPriority> collection/* PbNonnull */) {
        PbArguments.checkNotNull(collection /* PbNonnull */, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // The immutable enum set drops duplicates, so a collection of five entries with repeats is
        // compared by its distinct count in the check below.
        final ImmutableSet<AnfeIpcxCallHistoryCallPriority> copy = Sets.immutableEnumSet(collection);

        // If the distinct values have the same size as the full set, then it
        // must be the same set.
        if (copy.size() == FULL_INSTANCE.size()) {
            return getFullInstance();
        }

        return new AnfeIpcxCallHistoryCallPrioritySet(copy);
    }

    /**
     * An empty optional maps straight to an empty result, and a present string is parsed by the
     * String overload. Unknown tokens there are dropped, not reported.
     */
    public static PbOptional<AnfeIpcxCallHistoryCallPrioritySet> fromString(PbOptional<String> string/* PbNonnull */)/* PbUnchecked */ {
        PbArguments.checkNotNull(string /* PbNonnull */, "string");

        if (string.isPresent()) {
            return PbOptional.of(fromString(string.get()));
        }

        return PbOptional.empty();
    }

    public static AnfeIpcxCallHistoryCallPrioritySet fromString(String string/* PbNonnull */)/* PbUnchecked */ {
        return Builder.fromString(string)
                .build();
    }

    private AnfeIpcxCallHistoryCallPrioritySet(ImmutableSet<AnfeIpcxCallHistoryCallPriority> set/* PbNonnull & PbNonempty */) {
        super(set);
    }

    @Override
    public AnfeIpcxCallHistoryCallPriority[] toArray()/* PbNonnull */ {
        // The array is sized to `size()`, so it is filled exactly. Elements come out in enum
        // declaration order, which is the iteration order of an immutable enum set.
        return set.toArray(new AnfeIpcxCallHistoryCallPriority[size()]);
    }

    /**
     * Converts one priority at a time into a fresh monitor builder; an empty set gives whatever an
     * empty monitor builder builds.
     */
    public AnmMonitorPrioritySet toXzwo()/* PbNonnull */ {
        AnmMonitorPrioritySet.Builder builder = AnmMonitorPrioritySet.Builder.newInstance();
        for (AnfeIpcxCallHistoryCallPriority prio : this) {
            builder.add(prio.toXzwo());
        }
        return builder.build();
    }

    @Override
    public String toString()/* PbNonnull */ {
        // An empty set yields an empty string. Two elements give the first, one comma and the
        // second, with no spaces and nothing trailing.
        Iterator<AnfeIpcxCallHistoryCallPriority> it = set.iterator();
        if (!it.hasNext()) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        sb.append(it.next());
        while (it.hasNext()) {
            sb.append(',');
            sb.append(it.next());
        }
        return sb.toString();
    }

    /**
     * Hook used by the base class to wrap an immutable set it has already prepared in this
     * concrete type.
     */
    @Override
    protected AnfeIpcxCallHistoryCallPrioritySet copyOfImpl(ImmutableSet<AnfeIpcxCallHistoryCallPriority> set/* PbNonnull & PbNonempty */) {
        return new AnfeIpcxCallHistoryCallPrioritySet(set);
    }

    /**
     * Hook used by the base class to open a builder preloaded with this set's elements.
     */
    @Override
    protected Builder copyToBuilderImpl(ImmutableSet<AnfeIpcxCallHistoryCallPriority> set/* PbNonnull & PbNonempty */) {
        return new Builder(set);
    }

    /**
     * Mutable builder over an `EnumSet`; its result is produced through `copyOfImpl`, which reuses
     * the outer shared instances.
     */
    public static final class Builder extends PbBaseEnumSet.Builder<AnfeIpcxCallHistoryCallPriority, AnfeIpcxCallHistoryCallPrioritySet, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<AnfeIpcxCallHistoryCallPriority> collection/* PbNonnull */) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxCallHistoryCallPrioritySet source/* PbNonnull */) {
            return new Builder(source);
        }

        public static Builder of(AnfeIpcxCallHistoryCallPriority value0, AnfeIpcxCallHistoryCallPriority... other) {
            return new Builder(value0, other);
        }

        public static PbOptional<Builder> fromString(PbOptional<String> string/* PbNonnull */)/* PbUnchecked */ {
            PbArguments.checkNotNull(string /* PbNonnull */, "string");

            if (string.isPresent()) {
                return PbOptional.of(fromString(string.get()));
            }

            return PbOptional.empty();
        }

        public static Builder fromString(String string/* PbNonnull */)/* PbUnchecked */ {
            final Builder builder = Builder.newInstance();

            // The whole string is trimmed, split on commas, and each token is trimmed again, so "
            // a , b " yields the tokens "a" and "b". A null string fails on `trim`.
            final String[] results = string.trim().split(",");
            for (String result : results) {
                PbOptional<AnfeIpcxCallHistoryCallPriority> resultAsEnum = AnfeIpcxCallHistoryCallPriority.fromString(PbOptional.of(result.trim()));
                // Tokens the enum parser does not recognise, including empty ones from input such
                // as "" or "a,,b", are skipped. So the builder can end up smaller than the token
                // count, or empty.
                if (resultAsEnum.isPresent()) {
                    builder.add(resultAsEnum.get());
                }
            }
            return builder;
        }

        private Builder() {
            super(AnfeIpcxCallHistoryCallPriority.class);
        }

        private Builder(Collection<AnfeIpcxCallHistoryCallPriority> collection/* PbNonnull */) {
            super(collection, AnfeIpcxCallHistoryCallPriority.class);
        }

        private Builder(AnfeIpcxCallHistoryCallPrioritySet source/* PbNonnull */) {
            super(source, AnfeIpcxCallHistoryCallPriority.class);
        }

        private Builder(AnfeIpcxCallHistoryCallPriority value0, AnfeIpcxCallHistoryCallPriority... other) {
            super(value0, other);
        }

        @Override
        public AnfeIpcxCallHistoryCallPriority[] toArray()/* PbNonnull */ {
            return set.toArray(new AnfeIpcxCallHistoryCallPriority[size()]);
        }

        /**
         * Delegating to the outer `copyOf` means sets built here reuse the shared empty and full
         * instances instead of always allocating a new one.
         */
        @Override
        protected AnfeIpcxCallHistoryCallPrioritySet copyOfImpl(EnumSet<AnfeIpcxCallHistoryCallPriority> set/* PbNonnull & PbNonempty */) {
            return AnfeIpcxCallHistoryCallPrioritySet.copyOf(set);
        }
    }
}
