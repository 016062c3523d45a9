/*
 * Holds the split-tracing options flags, count and size, each as a PbDefaultable that is either
 * explicit or left at its default, plus any store entries this class does not recognise.
 * Builder.restore reads a PbStore into a builder and moves unrecognised entries into
 * unknownOptions, and build freezes the builder into an immutable instance. store reverses this:
 * it writes explicit fields always and defaulted ones only on request, then merges the unknown
 * entries back. Default values come from TrioSplitOptions, not from this class. Builders compare,
 * hash and print by building a fresh instance.
 */
package de.galberex.anfe.config.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbFlagSet;
import de.galberex.trio.TrioFlag;
import de.galberex.xzwo.trio.split.TrioSplitOptions;
import de.galberex.xzwo.trio.split.TrioSplitOptionsCount;
import de.galberex.xzwo.trio.split.TrioSplitOptionsSize;

/**
 * Immutable value object; newBuilder is the way to derive a modified copy.
 */
public final class TracingSplitOptions {
    
    /**
     * Every field is defaulted and there are no unknown options; the same instance is shared by
     * all callers of getDefaultInstance.
     */
    private static final TracingSplitOptions DEFAULT_INSTANCE = Builder.newInstance().build();
    
    public static TracingSplitOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static TracingSplitOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    public static PbFlagSet<TrioFlag> getFlagsDefault() {
        return TrioSplitOptions.getFlagsDefault();
    }
    
    public static TrioSplitOptionsCount getCountDefault() {
        return TrioSplitOptions.getCountDefault();
    }
    
    public static TrioSplitOptionsSize getSizeDefault() {
        return TrioSplitOptionsSize.valueOf(TrioSplitOptions.getSizeDefault().longValue());
    }
    
    private final PbDefaultable<PbFlagSet<TrioFlag>> flags;
    
    private final PbDefaultable<TrioSplitOptionsCount> count;
    
    private final PbDefaultable<TrioSplitOptionsSize> size;
    
    /**
     * Entries from the restored store whose addresses are not among Values, kept so that a restore
     * followed by store does not drop them.
     */
    private final PbStore unknownOptions;
    
    /**
     * Lazily cached hash; zero means not yet computed.
     */
    private int hash;
    
    private TracingSplitOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.flags = builder.flags;
        this.count = builder.count;
        this.size = builder.size;
        this.unknownOptions = builder.unknownOptions;
    }
    
    public PbDefaultable<PbFlagSet<TrioFlag>> getFlags() {
        return this.flags;
    }
    
    public PbDefaultable<TrioSplitOptionsCount> getCount() {
        return this.count;
    }
    
    public PbDefaultable<TrioSplitOptionsSize> getSize() {
        return this.size;
    }
    
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }
    
    /**
     * Example: with includeDefaults false, options where only count was set explicitly write just
     * "count" plus the unknown entries; with true, flags and size are also written using
     * getFlagsDefault and getSizeDefault.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        if (!this.flags.isDefault() || includeDefaults) {
            // orDefault supplies the default only when the field is defaulted, and that case
            // reaches this line only when includeDefaults is true.
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
        }
        
        if (!this.count.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.COUNT.getAddress(), this.count.orDefault(getCountDefault()).intValue());
        }
        
        if (!this.size.isDefault() || includeDefaults) {
            storeBuilder.setValueLong(Values.SIZE.getAddress(), this.size.orDefault(getSizeDefault()).longValue());
        }
        
        // Unknown entries are merged after the known fields have been written.
        storeBuilder.merge(this.unknownOptions, true);
        
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        int result = this.hash;
        
        if (result == 0) {
            final int prime = 31;
            
            result = 1;
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.count.hashCode();
            result = prime * result + this.size.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            
            this.hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof TracingSplitOptions)) {
            return false;
        }
        
        final TracingSplitOptions other = (TracingSplitOptions)obj;
        
        // Fast-fail if hash values are both calculated and different
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        
        // The hash shortcut above is valid because hashCode and equals use the same four fields,
        // so equal objects always have equal hashes.
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        
        if (!this.count.equals(other.count)) {
            return false;
        }
        
        if (!this.size.equals(other.size)) {
            return false;
        }
        
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        return this.store(false).toString();
    }
    
    /**
     * These addresses are the ones restore strips from unknownOptions; a new field must be listed
     * here to keep it out of the unknown entries.
     */
    public static enum Values implements PbStoreField {
        FLAGS("flags"),
        COUNT("count"),
        SIZE("size");
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final TracingSplitOptions source) {
            return new Builder(source);
        }
        
        /**
         * Example: a store holding "count", "size" and "color" yields a builder whose
         * unknownOptions contains only "color", while count and size are parsed below.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
            
            // The copy starts with every entry of the input, and deleting each known address
            // leaves only the unrecognised ones.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            
            final PbDefaultable<PbFlagSet<TrioFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), TrioFlag.values(), TrioFlag.class);
            // A flags value that parses as default leaves the builder's own default in place.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }
            
            final PbOptional<TrioSplitOptionsCount> count = TrioSplitOptionsCount.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            // An empty result from fromInt, whatever the cause, keeps count at its default rather
            // than failing the restore; size below is handled the same way.
            if (count.isPresent()) {
                builder.setCount(count.get());
            }
            
            final PbOptional<TrioSplitOptionsSize> size = TrioSplitOptionsSize.fromLong(store.getValueLong(Values.SIZE.getAddress()));
            if (size.isPresent()) {
                builder.setSize(size.get());
            }
            
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            
            return builder;
        }
        
        private PbDefaultable<PbFlagSet<TrioFlag>> flags;
        
        private PbDefaultable<TrioSplitOptionsCount> count;
        
        private PbDefaultable<TrioSplitOptionsSize> size;
        
        private PbStore unknownOptions;
        
        /**
         * A fresh builder has every field defaulted and an empty unknown-options store, which is
         * exactly what DEFAULT_INSTANCE is built from.
         */
        private Builder() {
            this.flags = PbDefaultable.getDefault();
            this.count = PbDefaultable.getDefault();
            this.size = PbDefaultable.getDefault();
            this.unknownOptions = PbStore.getEmptyInstance();
        }
        
        /**
         * Copies the source's references; this works because the source's fields are final and are
         * held as given.
         */
        private Builder(final TracingSplitOptions source) {
            PbArguments.checkNotNull(source, "source");
            
            this.flags = source.flags;
            this.count = source.count;
            this.size = source.size;
            this.unknownOptions = source.unknownOptions;
        }
        
        public PbDefaultable<PbFlagSet<TrioFlag>> getFlags() {
            return this.flags;
        }
        
        public Builder setFlags(final PbDefaultable<PbFlagSet<TrioFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }
        
        /**
         * The convenience setters wrap their argument with PbDefaultable.of and end in the
         * PbDefaultable overload, the single place where the field is assigned.
         */
        public Builder setFlags(final PbFlagSet<TrioFlag> flags) {
            return this.setFlags(PbDefaultable.of(flags));
        }
        
        public Builder setFlags(final Iterable<TrioFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");
            return this.setFlags(PbFlagSet.of(flags));
        }
        
        public Builder setFlags(final TrioFlag flag0, final TrioFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");
            return this.setFlags(PbFlagSet.of(flag0, otherFlags));
        }
        
        public PbDefaultable<TrioSplitOptionsCount> getCount() {
            return this.count;
        }
        
        public Builder setCount(final PbDefaultable<TrioSplitOptionsCount> count) {
            PbArguments.checkNotNull(count, "count");
            this.count = count;
            return this;
        }
        
        public Builder setCount(final TrioSplitOptionsCount count) {
            return this.setCount(PbDefaultable.of(count));
        }
        
        /**
         * The int is first converted by TrioSplitOptionsCount.valueOf, so any rule that type
         * applies to its input applies here too.
         */
        public Builder setCount(final int count) {
            return this.setCount(TrioSplitOptionsCount.valueOf(count));
        }
        
        public PbDefaultable<TrioSplitOptionsSize> getSize() {
            return this.size;
        }
        
        public Builder setSize(final PbDefaultable<TrioSplitOptionsSize> size) {
            PbArguments.checkNotNull(size, "size");
            this.size = size;
            return this;
        }
        
        public Builder setSize(final TrioSplitOptionsSize size) {
            return this.setSize(PbDefaultable.of(size));
        }
        
        public Builder setSize(final long size) {
            return this.setSize(TrioSplitOptionsSize.valueOf(size));
        }
        
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }
        
        public TracingSplitOptions build() {
            return new TracingSplitOptions(this);
        }
        
        /**
         * Builds a throwaway instance on each call; the builder caches nothing.
         */
        public PbStore store(final boolean includeDefaults) {
            return this.build().store(includeDefaults);
        }
        
        @Override
        public int hashCode() {
            // Each call builds a new instance, so the hash is recomputed every time, and builders
            // that would build equal options hash alike.
            return this.build().hashCode();
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            
            if (!(obj instanceof Builder)) {
                return false;
            }
            
            final Builder other = (Builder)obj;
            
            // Two builders are equal exactly when the options they would build are equal.
            return this.build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
