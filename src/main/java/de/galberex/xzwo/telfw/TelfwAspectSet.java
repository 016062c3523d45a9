/*
 * Holds which TelfwAspect constants are switched on, together with a sorted map of aspect names
 * that match no constant, each with its own boolean. Instances are immutable and are made only
 * through the nested Builder, which edits a mutable EnumSet and TreeMap and copies them when build
 * is called. The store method writes every constant as a boolean and every unknown entry under its
 * store address, and restore reads that form back. Lookups for unknown aspects fall back to the
 * known set when the name parses to a constant.
 */
package de.galberex.xzwo.telfw;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbIntegers.assertAddOk;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Sets;

import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class TelfwAspectSet {

    /**
     * build returns this shared instance whenever both the known set and the unknown map are
     * empty.
     */
    private static final TelfwAspectSet DEFAULT_INSTANCE = new TelfwAspectSet(ImmutableSet.<TelfwAspect> of(),
            ImmutableSortedMap.<TelfwUnknownAspect, Boolean> of());

    public static TelfwAspectSet getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelfwAspectSet restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Plain membership test that the instance and the Builder both use, so they apply the same
     * null checks.
     */
    public static boolean getKnownAspect(Set<TelfwAspect> knownAspects, TelfwAspect aspect) {
        checkNotNull(knownAspects, "knownAspects");
        checkNotNull(aspect, "aspect");
        return knownAspects.contains(aspect);
    }

    /**
     * The lookup runs in three steps. An explicit entry in the unknown map wins. Failing that, the
     * name is parsed against the TelfwAspect constants and answered from the known set. A name
     * that matches neither gives false. For example, a name equal to a constant's string with no
     * map entry returns whether that constant is in knownAspects.
     */
    private static boolean getUnknownAspect(Set<TelfwAspect> knownAspects,
            Map<TelfwUnknownAspect, Boolean> unknownAspects, TelfwUnknownAspect aspect) {
        checkNotNull(knownAspects, "knownAspects");
        checkNotNull(unknownAspects, "unknownAspects");
        checkNotNull(aspect, "aspect");
        final Boolean value = unknownAspects.get(aspect);
        if (value != null) {
            return value;
        } else {
            final PbOptional<TelfwAspect> aspectEnum = PbIdEnums.fromString(aspect.toString(),
                    TelfwAspect.values());
            if (aspectEnum.isPresent()) {
                return knownAspects.contains(aspectEnum.get());
            } else {
                return false;
            }
        }
    }

    private final ImmutableSet<TelfwAspect> knownAspects;
    private final ImmutableSortedMap<TelfwUnknownAspect, Boolean> unknownAspects;
    /**
     * Lazily cached hash code, where 0 means not computed yet. A hash that really is 0 is
     * recomputed on each call, which gives the same value because both fields are immutable.
     */
    private int hash;

    private TelfwAspectSet(ImmutableSet<TelfwAspect> knownAspects,
            ImmutableSortedMap<TelfwUnknownAspect, Boolean> unknownAspects) {
        checkNotNull(knownAspects, "knownAspects");
        checkNotNull(unknownAspects, "unknownAspects");
        this.knownAspects = knownAspects;
        this.unknownAspects = unknownAspects;
    }

    public ImmutableSet<TelfwAspect> getKnownAspects() {
        return knownAspects;
    }

    public ImmutableSortedMap<TelfwUnknownAspect, Boolean> getUnknownAspects() {
        return unknownAspects;
    }

    public boolean getKnownAspect(TelfwAspect aspect) {
        return getKnownAspect(knownAspects, aspect);
    }

    public boolean getUnknownAspect(TelfwUnknownAspect aspect) {
        return getUnknownAspect(knownAspects, unknownAspects, aspect);
    }

    /**
     * The string is wrapped through TelfwUnknownAspect.newInstance, so what happens with null or
     * malformed names is decided there.
     */
    public boolean getUnknownAspect(String aspect) {
        return getUnknownAspect(TelfwUnknownAspect.newInstance(aspect));
    }

    /**
     * assertAddOk rejects the case where the two sizes overflow an int when added, before their
     * sum is passed to the store builder. The first loop writes every constant, not only the ones
     * that are set. With one aspect set out of N constants, the store therefore holds N known
     * entries, one true and the others false.
     */
    public PbStore store() {
        assertAddOk(knownAspects.size(), "knownAspects.size()", unknownAspects.size(),
                "unknownAspects.size()");
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(knownAspects.size()
                + unknownAspects.size());
        for (TelfwAspect aspect : TelfwAspect.values()) {
            storeBuilder.setValueBool(aspect.toString(), knownAspects.contains(aspect));
        }
        for (Map.Entry<TelfwUnknownAspect, Boolean> entry : unknownAspects.entrySet()) {
            // Unknown entries keep their explicit true or false value and are written in the map's
            // sorted key order.
            storeBuilder.setValueBool(entry.getKey().asStoreAddress(), entry.getValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + knownAspects.hashCode();
            result = prime * result + unknownAspects.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelfwAspectSet)) {
            return false;
        }
        final TelfwAspectSet other = (TelfwAspectSet) obj;
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // collection comparisons are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!knownAspects.equals(other.knownAspects)) {
            return false;
        }
        if (!unknownAspects.equals(other.unknownAspects)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text comes from store(), so it lists every constant with its boolean.
        return store().toString();
    }

    /**
     * Mutable counterpart used to create and edit aspect sets. build takes an immutable snapshot
     * of it.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelfwAspectSet source) {
            return new Builder(source);
        }

        /**
         * Entries whose value cannot be read as a boolean are skipped. Addresses that parse to a
         * constant go to the known set, and all others go to the unknown map. Because store writes
         * false constants explicitly, restoring such an entry removes that constant. Since this
         * starts from an empty builder, the removal has no visible effect here.
         */
        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (PbStore.Entry entry : store.entries()) {
                final PbOptional<Boolean> value = entry.getValueAsBool();
                if (!value.isPresent()) {
                    continue;
                }
                final PbOptional<TelfwAspect> aspect = TelfwAspect.fromString(entry.getAddress()
                        .toString());
                if (aspect.isPresent()) {
                    builder.setKnownAspect(aspect.get(), value.get());
                } else {
                    builder.setUnknownAspect(TelfwUnknownAspect.newInstance(entry.getAddress()),
                            value.get().booleanValue());
                }
            }
            return builder;
        }

        /**
         * Membership means the aspect is on; setting an aspect to false removes it.
         */
        private final EnumSet<TelfwAspect> knownAspects;
        private final TreeMap<TelfwUnknownAspect, Boolean> unknownAspects;

        private Builder() {
            knownAspects = EnumSet.noneOf(TelfwAspect.class);
            unknownAspects = new TreeMap<TelfwUnknownAspect, Boolean>();
        }

        private Builder(TelfwAspectSet source) {
            checkNotNull(source, "source");
            // Copies into fresh mutable collections, so edits on the builder never reach the
            // source instance.
            knownAspects = PbEnumSets.copyOf(source.knownAspects, TelfwAspect.class);
            unknownAspects = new TreeMap<TelfwUnknownAspect, Boolean>(source.unknownAspects);
        }

        public boolean getKnownAspect(TelfwAspect aspect) {
            return TelfwAspectSet.getKnownAspect(knownAspects, aspect);
        }

        public Builder setKnownAspect(TelfwAspect aspect, boolean value) {
            checkNotNull(aspect, "aspect");
            if (value) {
                knownAspects.add(aspect);
            } else {
                knownAspects.remove(aspect);
            }
            return this;
        }

        /**
         * True adds every constant. False clears only the known set and leaves the unknown map
         * untouched.
         */
        public Builder setAllKnownAspects(boolean value) {
            if (value) {
                for (TelfwAspect aspect : TelfwAspect.values()) {
                    knownAspects.add(aspect);
                }
            } else {
                knownAspects.clear();
            }
            return this;
        }

        public boolean getUnknownAspect(TelfwUnknownAspect aspect) {
            return TelfwAspectSet.getUnknownAspect(knownAspects, unknownAspects, aspect);
        }

        public boolean getUnknownAspect(String aspect) {
            return getUnknownAspect(TelfwUnknownAspect.newInstance(aspect));
        }

        /**
         * A name that parses to a constant is redirected to setKnownAspect, so through the builder
         * the map never holds such a name. Other names always get an entry. Unlike known aspects,
         * false is kept as an explicit entry instead of being removed, and only
         * removeUnknownAspect deletes it.
         */
        public Builder setUnknownAspect(TelfwUnknownAspect aspect, boolean value) {
            checkNotNull(aspect, "aspect");
            final PbOptional<TelfwAspect> aspectEnum = PbIdEnums.fromString(aspect.toString(),
                    TelfwAspect.values());
            if (aspectEnum.isPresent()) {
                setKnownAspect(aspectEnum.get(), value);
            } else if (value) {
                unknownAspects.put(aspect, Boolean.TRUE);
            } else {
                unknownAspects.put(aspect, Boolean.FALSE);
            }
            return this;
        }

        public Builder setUnknownAspect(String aspect, boolean value) {
            return setUnknownAspect(TelfwUnknownAspect.newInstance(aspect), value);
        }

        /**
         * Affects only the unknown map. A name that matches a constant is never held there, so
         * removing it changes nothing.
         */
        public Builder removeUnknownAspect(TelfwUnknownAspect aspect) {
            checkNotNull(aspect, "aspect");
            unknownAspects.remove(aspect);
            return this;
        }

        public Builder removeUnknownAspect(String aspect) {
            return removeUnknownAspect(TelfwUnknownAspect.newInstance(aspect));
        }

        /**
         * The copies are snapshots, so later edits on the builder do not change an instance that
         * has already been built.
         */
        public TelfwAspectSet build() {
            if (knownAspects.isEmpty() && unknownAspects.isEmpty()) {
                return getDefaultInstance();
            } else {
                return new TelfwAspectSet(Sets.immutableEnumSet(knownAspects),
                        ImmutableSortedMap.copyOfSorted(unknownAspects));
            }
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString build a new instance on each call and compare by content.
         * A builder's hash therefore changes whenever it is edited.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
