/*
 * Holds the immutable settings of a split record: an optional directory name and resource name, a
 * flag set, a part count and a part size, plus any stored keys this class does not know. Builder
 * collects the values and build copies them into an instance. Builder.restore fills a Builder from
 * a PbStore and store writes one back, so the two must agree on the addresses listed in Values.
 * Flags, count and size are PbDefaultable: while left at default they are written only when
 * includeDefaults is set, and readers resolve them through the static default getters. Keys
 * outside Values are kept in unknownOptions and written back, so they survive a round trip.
 */
package de.galberex.xzwo.trio.split;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;
import de.galberex.trio.TrioFlag;

public final class TrioSplitOptions {

    /**
     * The default flag set is empty, so an unset flags field means no TrioFlag is active.
     */
    private static final PbFlagSet<TrioFlag> FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();
    static public PbFlagSet<TrioFlag> getFlagsDefault()
    {
        return FLAGS_DEFAULT;
    }

    /**
     * Ten parts. The value must lie in TrioSplitOptionsCount's accepted range of 2 to 100, or
     * class initialisation fails with IllegalArgumentException.
     */
    private static final TrioSplitOptionsCount COUNT_DEFAULT = TrioSplitOptionsCount.valueOf(10);
    static public TrioSplitOptionsCount getCountDefault()
    {
        return COUNT_DEFAULT;
    }

    /**
     * 100 * 1024 * 1024 = 104857600, ten times the smallest accepted size of 10485760. The product
     * fits in int before it is widened to long.
     */
    private static final TrioSplitOptionsSize SIZE_DEFAULT = TrioSplitOptionsSize.valueOf(100 * 1024 * 1024);
    static public TrioSplitOptionsSize getSizeDefault()
    {
        return SIZE_DEFAULT;
    }

    /**
     * Shared instance with every optional empty, every defaultable at default and no unknown
     * options. TrioSplit's restoreConfig returns it when no options store exists.
     */
    private static final TrioSplitOptions DEFAULT_INSTANCE = new TrioSplitOptions(Builder.newInstance());
    static public TrioSplitOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static public TrioSplitOptions restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    private final PbOptional<String> directoryName;
    private final PbOptional<ResName> directoryResName;
    private final PbDefaultable<PbFlagSet<TrioFlag>> flags;
    private final PbDefaultable<TrioSplitOptionsCount> count;
    private final PbDefaultable<TrioSplitOptionsSize> size;
    /**
     * Whatever the source store held outside the Values addresses, kept so that store can write it
     * back.
     */
    private final PbStore unknownOptions;

    /**
     * Cached hashCode, where 0 means not yet computed. The fields are final, so a cached value
     * stays correct. A hash that really computes to 0 is simply recomputed on each call.
     */
    private int hash;

    private TrioSplitOptions(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        directoryName = builder.directoryName;
        directoryResName = builder.directoryResName;
        flags = builder.flags;
        count = builder.count;
        size = builder.size;
        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<String> getDirectoryName()
    {
        return directoryName;
    }

    public PbOptional<ResName> getDirectoryResName()
    {
        return directoryResName;
    }

    public PbDefaultable<PbFlagSet<TrioFlag>> getFlags()
    {
        return flags;
    }

    public PbDefaultable<TrioSplitOptionsCount> getCount()
    {
        return count;
    }

    public PbDefaultable<TrioSplitOptionsSize> getSize()
    {
        return size;
    }

    public PbStore getUnknownOptions()
    {
        return unknownOptions;
    }

    /**
     * Builds a fresh store. Directory name and resource name are written whenever present,
     * whatever includeDefaults says. Flags, count and size are written only if set explicitly or
     * if includeDefaults is true. Example: a default count writes nothing when includeDefaults is
     * false, and writes 10 when it is true.
     */
    public PbStore store(final boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (directoryName.isPresent()) {
            storeBuilder.setValue(Values.DIRECTORY_NAME.getAddress(), directoryName.get());
        }

        if (directoryResName.isPresent()) {
            // The resource name is stored in its encoded string form, which restore reads back
            // through ResName.fromString.
            storeBuilder.setValue(Values.DIRECTORY_RES_NAME.getAddress(), directoryResName.get().encode());
        }

        if (!flags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(TrioSplitOptions.getFlagsDefault()));
        }

        if (!count.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.COUNT.getAddress(), count.orDefault(TrioSplitOptions.getCountDefault()).intValue());
        }

        if (!size.isDefault() || includeDefaults) {
            storeBuilder.setValueLong(Values.SIZE.getAddress(), size.orDefault(TrioSplitOptions.getSizeDefault()).longValue());
        }

        // Merged after the known fields are set. In options produced by restore the known
        // addresses were already removed from this store, so the two sets of keys do not overlap.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Reads the cache once into a local. Threads that race here each compute the same value
        // from final fields and write it.
        int result = hash;

        if (result == 0) {

            int prime = 31;
            result = 1;

            result = prime * result + directoryName.hashCode();
            result = prime * result + directoryResName.hashCode();
            result = prime * result + flags.hashCode();
            result = prime * result + count.hashCode();
            result = prime * result + size.hashCode();
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TrioSplitOptions)) {
            return false;
        }

        final TrioSplitOptions other = (TrioSplitOptions)obj;
        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal, so
        // the field comparisons are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!directoryName.equals(other.directoryName)) {
            return false;
        }
        if (!directoryResName.equals(other.directoryResName)) {
            return false;
        }
        if (!flags.equals(other.flags)) {
            return false;
        }
        if (!count.equals(other.count)) {
            return false;
        }
        if (!size.equals(other.size)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Shows only non-default values, because store is called with includeDefaults false.
        return store(false).toString();
    }

    /**
     * Unsynchronised collector of the same six fields. Setters reject null wrappers and return
     * this for chaining, and build copies the current references into a new TrioSplitOptions.
     */
    public final static class Builder {

        static public Builder newInstance()
        {
            return new Builder();
        }

        static public Builder copyOf(final TrioSplitOptions source)
        {
            return new Builder(source);
        }

        /**
         * Starts from a copy of the whole store and deletes every known address from it, so what
         * remains becomes unknownOptions. Each known field is then parsed separately and set only
         * if valid. A stored count of 1 gives an empty result from fromInt, so the builder keeps
         * the default count; because the count key was already deleted from the copy, the 1 is
         * kept nowhere.
         */
        static public Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            //- directoryName ---------------------------//

            final PbOptional<String> directoryName = store.getValue(Values.DIRECTORY_NAME.getAddress());
            if (directoryName.isPresent()) {
                builder.setDirectoryName(directoryName);
            }

            //- directoryResName ------------------------//

            final PbOptional<ResName> directoryResName = ResName.fromString(store.getValue(Values.DIRECTORY_RES_NAME.getAddress()));
            // ResName.fromString takes the optional string directly, and an empty result leaves
            // directoryResName empty.
            if (directoryResName.isPresent()) {
                builder.setDirectoryResName(directoryResName);
            }

            //- flags ------------------------//

            final PbDefaultable<PbFlagSet<TrioFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), TrioFlag.values(), TrioFlag.class);
            // A default result leaves the builder's initial default in place, so an explicit value
            // is recorded only when one was parsed.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            //- count ------------------------//

            final PbOptional<TrioSplitOptionsCount> count = TrioSplitOptionsCount.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            if (count.isPresent()) {
                builder.setCount(count.get());
            }

            //- size ------------------------//

            final PbOptional<TrioSplitOptionsSize> size = TrioSplitOptionsSize.fromLong(store.getValueLong(Values.SIZE.getAddress()));
            // A stored size below 10485760 comes back empty from fromLong and is dropped, leaving
            // size at its default of 104857600.
            if (size.isPresent()) {
                builder.setSize(size.get());
            }

            //- unknownOptions --------------------------//

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            //- done -------------------------------//

            return builder;
        }

        private PbOptional<String> directoryName;
        private PbOptional<ResName> directoryResName;
        private PbDefaultable<PbFlagSet<TrioFlag>> flags;
        private PbDefaultable<TrioSplitOptionsCount> count;
        private PbDefaultable<TrioSplitOptionsSize> size;
        private PbStore unknownOptions;

        /**
         * Every optional starts empty and every defaultable starts at default, matching
         * DEFAULT_INSTANCE.
         */
        private Builder()
        {
            directoryName = PbOptional.empty();
            directoryResName = PbOptional.empty();
            flags = PbDefaultable.getDefault();
            count = PbDefaultable.getDefault();
            size = PbDefaultable.getDefault();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies the field references of source. A later setter on this builder replaces a
         * reference and leaves source as it was.
         */
        private Builder(final TrioSplitOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            directoryName = source.directoryName;
            directoryResName = source.directoryResName;
            flags = source.flags;
            count = source.count;
            size = source.size;
            unknownOptions = source.unknownOptions;
        }

        public PbOptional<String> getDirectoryName()
        {
            return directoryName;
        }

        public Builder setDirectoryName(final PbOptional<String> directoryName)
        {
            PbArguments.checkNotNull(directoryName, "directoryName");

            this.directoryName = directoryName;

            return this;
        }

        public Builder setDirectoryName(final String directoryName)
        {
            return setDirectoryName(PbOptional.of(directoryName));
        }

        public PbOptional<ResName> getDirectoryResName()
        {
            return directoryResName;
        }

        public Builder setDirectoryResName(final PbOptional<ResName> directoryResName)
        {
            PbArguments.checkNotNull(directoryResName, "directoryResName");

            this.directoryResName = directoryResName;

            return this;
        }

        public Builder setDirectoryResName(final ResName directoryResName)
        {
            return setDirectoryResName(PbOptional.of(directoryResName));
        }

        public PbDefaultable<PbFlagSet<TrioFlag>> getFlags() {
            return this.flags;
        }

        public Builder setFlags(final PbDefaultable<PbFlagSet<TrioFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;

            return this;
        }

        public Builder setFlags(final PbFlagSet<TrioFlag> flags) {
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Requires at least one flag. flag0 and the varargs array must both be non-null, and the
         * two are combined into one PbFlagSet.
         */
        public Builder setFlags(final TrioFlag flag0, final TrioFlag... otherFlags)
        {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbDefaultable<TrioSplitOptionsCount> getCount()
        {
            return count;
        }

        public Builder setCount(final PbDefaultable<TrioSplitOptionsCount> count)
        {
            PbArguments.checkNotNull(count, "count");

            this.count = count;

            return this;
        }

        public Builder setCount(final TrioSplitOptionsCount count)
        {
            return setCount(PbDefaultable.of(count));
        }

        /**
         * Converts through valueOf, so a count outside 2 to 100 throws IllegalArgumentException
         * here, whereas restore silently drops it.
         */
        public Builder setCount(final int count)
        {
            return setCount(TrioSplitOptionsCount.valueOf(count));
        }

        public PbDefaultable<TrioSplitOptionsSize> getSize()
        {
            return size;
        }

        public Builder setSize(final PbDefaultable<TrioSplitOptionsSize> size)
        {
            PbArguments.checkNotNull(size, "size");

            this.size = size;

            return this;
        }

        public Builder setSize(final TrioSplitOptionsSize size)
        {
            return setSize(PbDefaultable.of(size));
        }
        /**
         * Like setCount(int): a size below 10485760 throws IllegalArgumentException.
         */
        public Builder setSize(final long size)
        {
            return setSize(TrioSplitOptionsSize.valueOf(size));
        }

        public PbStore getUnknownOptions()
        {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * The new instance shares the builder's current references, and later setter calls on this
         * builder do not affect it.
         */
        public TrioSplitOptions build()
        {
            return new TrioSplitOptions(this);
        }

        public PbStore store(boolean includeDefaults)
        {
            return build().store(includeDefaults);
        }

        /**
         * Hash and equality come from a freshly built instance, so the result changes whenever a
         * setter changes a field.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            } else {

                final Builder other = (Builder)obj;

                return build().equals(other.build());
            }
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

    /**
     * Addresses of the scalar values in the store. restore deletes each one from its
     * unknown-options copy, so a constant added here must also be read in restore and written in
     * store, or its value is lost on a round trip.
     */
    public enum Values implements PbStoreField {

        DIRECTORY_NAME("directoryName"),
        DIRECTORY_RES_NAME("directoryResName"),
        FLAGS("flags"),
        COUNT("count"),
        SIZE("size");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * Addresses of nested sub-stores. It has no constants, so restore removes no sub-store from
     * the unknown options.
     */
    private enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

}
