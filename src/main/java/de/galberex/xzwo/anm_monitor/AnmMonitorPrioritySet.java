/*
 * Holds an immutable set of priorities on top of PbBaseEnumSet, with a nested mutable Builder for
 * assembling one. Text enters through fromString, which splits comma-separated names, resolves
 * each through AnmMonitorPriority.fromString and collects the hits in a Builder before building.
 * toString writes the names back comma-joined in declaration order. copyOf and the Builder's
 * copyOfImpl both go through the shared empty and full instances where they can, so equal sets are
 * not always distinct objects.
 */
package de.galberex.xzwo.anm_monitor;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.sets.PbBaseEnumSet;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

public final class AnmMonitorPrioritySet
        extends PbBaseEnumSet<AnmMonitorPriority, AnmMonitorPrioritySet.Builder, AnmMonitorPrioritySet> {

    /* ********************************************************************** */
    /* Static variable(s)                                                     */
    /* ********************************************************************** */

    private static final AnmMonitorPrioritySet EMPTY_INSTANCE = new AnmMonitorPrioritySet(
            Sets.immutableEnumSet(EnumSet.noneOf(AnmMonitorPriority.class)));
    /**
     * Holds all three priorities; copyOf compares sizes against this instance to decide when to
     * reuse it.
     */
    private static final AnmMonitorPrioritySet FULL_INSTANCE = new AnmMonitorPrioritySet(
            Sets.immutableEnumSet(EnumSet.allOf(AnmMonitorPriority.class)));

    /* ********************************************************************** */
    /* Static method(s)                                                       */
    /* ********************************************************************** */

    public static AnmMonitorPrioritySet getEmptyInstance() {
        // The same object is returned on every call, so callers can receive identical references.
        return EMPTY_INSTANCE;
    }

    public static AnmMonitorPrioritySet getFullInstance() {
        return FULL_INSTANCE;
    }

    public static AnmMonitorPrioritySet of(
            final AnmMonitorPriority value0,
            final AnmMonitorPriority... other) {

        // Goes through the Builder, so the result is produced by the Builder's build path rather
        // than by a constructor here.
        return Builder.of(value0, other).build();
    }

    public static AnmMonitorPrioritySet copyOf(final Collection<AnmMonitorPriority> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // An empty collection returns the shared empty instance without any copy.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // Duplicates collapse here: [URGENT, URGENT] gives a set of size 1, which then becomes a
        // new instance rather than the full one.
        final ImmutableSet<AnmMonitorPriority> copy = Sets.immutableEnumSet(collection);

        // A collection with as many distinct values as there are priorities (three) is answered
        // with the shared full instance.
        if (copy.size() == FULL_INSTANCE.size()) {
            return getFullInstance();
        }

        // Any size between one and two produces a new wrapper on each call.
        return new AnmMonitorPrioritySet(copy);
    }

    public static PbOptional<AnmMonitorPrioritySet> fromString(final PbOptional<String> string) {
        PbArguments.checkNotNull(string, "string");

        if (string.isPresent()) {
            // A present value is always parsed, even if no token matches, so the outer PbOptional
            // is only empty when the input is absent.
            return PbOptional.of(fromString(string.get()));
        } else {
            return PbOptional.empty();
        }
    }

    public static AnmMonitorPrioritySet fromString(final String string) {
        // A null string throws a NullPointerException in Builder.fromString at the trim call.
        return Builder.fromString(string).build();
    }

    /* ********************************************************************** */
    /* Constructor(s)                                                         */
    /* ********************************************************************** */

    private AnmMonitorPrioritySet(final ImmutableSet<AnmMonitorPriority> set) {
        super(set);
    }

    /* ********************************************************************** */
    /* Implemented method(s)                                                  */
    /* ********************************************************************** */

    @Override
    public AnmMonitorPriority[] toArray() {
        return set.toArray(new AnmMonitorPriority[size()]);
    }

    @Override
    public String toString() {
        // The backing set iterates in declaration order, so {EMERGENCY, NORMAL} prints as
        // normal,emergency.
        Iterator<AnmMonitorPriority> it = set.iterator();

        if (!it.hasNext()) {
            // An empty set prints as the empty string.
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // The first name is written without a separator so that commas appear only between names.
        sb.append(it.next());

        while (it.hasNext()) {
            sb.append(',');
            sb.append(it.next());
        }

        return sb.toString();
    }

    @Override
    protected AnmMonitorPrioritySet copyOfImpl(final ImmutableSet<AnmMonitorPriority> set) {
        // Wraps the given set directly, with no check for the shared empty or full instances.
        return new AnmMonitorPrioritySet(set);
    }

    @Override
    protected AnmMonitorPrioritySet.Builder copyToBuilderImpl(final ImmutableSet<AnmMonitorPriority> set) {
        return new AnmMonitorPrioritySet.Builder(set);
    }

    /* ********************************************************************** */
    /* Public class(es)                                                       */
    /* ********************************************************************** */

    public static final class Builder
            extends PbBaseEnumSet.Builder<AnmMonitorPriority, AnmMonitorPrioritySet, AnmMonitorPrioritySet.Builder> {

        /* ****************************************************************** */
        /* Static method(s)                                                   */
        /* ****************************************************************** */

        public static AnmMonitorPrioritySet.Builder newInstance() {
            return new AnmMonitorPrioritySet.Builder();
        }

        public static AnmMonitorPrioritySet.Builder copyOf(final Collection<AnmMonitorPriority> collection) {
            return new AnmMonitorPrioritySet.Builder(collection);
        }

        public static AnmMonitorPrioritySet.Builder copyOf(final AnmMonitorPrioritySet source) {
            return new AnmMonitorPrioritySet.Builder(source);
        }

        public static AnmMonitorPrioritySet.Builder of(
                final AnmMonitorPriority value0,
                final AnmMonitorPriority... other) {

            return new AnmMonitorPrioritySet.Builder(value0, other);
        }

        public static PbOptional<AnmMonitorPrioritySet.Builder> fromString(final PbOptional<String> string) {
            PbArguments.checkNotNull(string, "string");

            if (string.isPresent()) {
                return PbOptional.of(fromString(string.get()));
            } else {
                return PbOptional.empty();
            }
        }

        public static AnmMonitorPrioritySet.Builder fromString(final String string) {
            AnmMonitorPrioritySet.Builder builder = newInstance();

            // The whole string and each piece are trimmed, so " normal , urgent " yields NORMAL
            // and URGENT.
            String[] results = string.trim().split(",");
            for (String result : results) {
                PbOptional<AnmMonitorPriority> resultAsEnum = AnmMonitorPriority.fromString(
                        PbOptional.of(result.trim()));

                // Tokens that resolve to no priority are skipped without error, and a repeated
                // token adds nothing new.
                if (resultAsEnum.isPresent()) {
                    builder.add(resultAsEnum.get());
                }
            }

            return builder;
        }

        /* ****************************************************************** */
        /* Constructor(s)                                                     */
        /* ****************************************************************** */

        private Builder() {
            super(AnmMonitorPriority.class);
        }

        private Builder(final Collection<AnmMonitorPriority> collection) {
            super(collection, AnmMonitorPriority.class);
        }

        private Builder(final AnmMonitorPrioritySet source) {
            super(source, AnmMonitorPriority.class);
        }

        private Builder(final AnmMonitorPriority value0, final AnmMonitorPriority... other) {
            super(value0, other);
        }

        /* ****************************************************************** */
        /* Implemented method(s)                                              */
        /* ****************************************************************** */

        @Override
        public AnmMonitorPriority[] toArray() {
            // The array is sized from the builder's current contents, so it reflects the state at
            // the moment of the call.
            return set.toArray(new AnmMonitorPriority[size()]);
        }

        @Override
        protected AnmMonitorPrioritySet copyOfImpl(final EnumSet<AnmMonitorPriority> set) {
            // Routes through copyOf, so a builder holding zero or all three priorities yields the
            // shared empty or full instance.
            return AnmMonitorPrioritySet.copyOf(set);
        }

    }

}
