/*
 * Holds five immutable settings (include defaults, private data, info, stack traces, and a
 * variant) that steer how objects write themselves into a PbStore, and converts them to and from a
 * store. Instances come only from a Builder: callers set fields on a Builder, build copies them
 * into a new PbStoreOptions, and newBuilder or Builder.copyOf goes the other way for a modified
 * copy. restore reads the same five addresses that store writes, keeping Builder defaults for any
 * value the store lacks. The hash code is computed lazily and cached in a field, and equals uses
 * that cache to reject early.
 */
package de.galberex.pb;

import de.galberex.pb.PbStoreField;
import de.galberex.base.Booleans;
import de.galberex.base.Storable;

/**
 * Store options.
 * Immutable.
 */
public final class PbStoreOptions implements Storable {
    
    /**
     * Lets generic restore code rebuild options from a store; it delegates to the static restore
     * below.
     */
    public static final PbRestoreFactory<PbStoreOptions> RESTORE_FACTORY =
            (store, options) -> restore(store, options);
    
    /**
     * Used by toString, so printed options include info and stack traces; private data stays at
     * its default false.
     */
    public static final PbStoreOptions TO_STRING_INSTANCE =
            new PbStoreOptions(Builder.newInstance()
                    .setIncludeInfo(true)
                    .setIncludeStackTraces(true));
    
    /**
     * Holds the same settings as TO_STRING_INSTANCE but is a separate object; the two are equal
     * under equals.
     */
    public static final PbStoreOptions TRACING_INSTANCE =
            new PbStoreOptions(Builder.newInstance()
                    .setIncludeInfo(true)
                    .setIncludeStackTraces(true));
    
    /**
     * Only private data is switched on; defaults, info and stack traces stay false and the variant
     * is PbStoreVariant.DEFAULT_INSTANCE.
     */
    public static final PbStoreOptions SERIALIZATION_INSTANCE =
            new PbStoreOptions(Builder.newInstance()
                    .setIncludePrivateData(true));
    
    /**
     * All booleans false and the default variant, exactly as a fresh Builder has them.
     */
    private static final PbStoreOptions DEFAULT_INSTANCE = new PbStoreOptions(
            Builder.newInstance());
    
    public static PbStoreOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static PbStoreOptions newInstance(
            final boolean includeDefaults,
            final boolean includePrivateData)
    {
        // Info and stack traces stay false; only the two given flags are set.
        return Builder.newInstance(includeDefaults, includePrivateData).build();
    }
    
    public static PbStoreOptions restore(
            final PbStore store,
            final PbRestoreOptions options)
    {
        return Builder.restore(store, options).build();
    }
    
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder newInstance(
                final boolean includeDefaults,
                final boolean includePrivateData)
        {
            return Builder.newInstance()
                    .setIncludeDefaults(includeDefaults)
                    .setIncludePrivateData(includePrivateData);
        }
        
        public static Builder copyOf(
                final PbStoreOptions source)
        {
            return new Builder(source);
        }
        
        /**
         * Starts from a fresh Builder and overrides a field only where the store holds a value at
         * its address, so a missing entry leaves false or the default variant in place instead of
         * failing.
         */
        public static Builder restore(
                final PbStore store,
                final PbRestoreOptions options)
        {
            PbArguments.checkNotNull(store, "store");
            PbArguments.checkNotNull(options, "options");
            
            Builder builder = Builder.newInstance();
            
            PbOptional<Boolean> includeDefaults =
                    store.getValueBool(Values.INCLUDE_DEFAULTS.getAddress());
            if (includeDefaults.isPresent()) {
                builder.setIncludeDefaults(includeDefaults.get());
            }
            
            PbOptional<Boolean> includePrivateData =
                    store.getValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress());
            if (includePrivateData.isPresent()) {
                builder.setIncludePrivateData(includePrivateData.get());
            }
            
            PbOptional<Boolean> includeInfo =
                    store.getValueBool(Values.INCLUDE_INFO.getAddress());
            if (includeInfo.isPresent()) {
                builder.setIncludeInfo(includeInfo.get());
            }
            
            PbOptional<Boolean> includeStackTraces =
                    store.getValueBool(Values.INCLUDE_STACK_TRACES.getAddress());
            if (includeStackTraces.isPresent()) {
                builder.setIncludeStackTraces(includeStackTraces.get());
            }
            
            // The variant is kept in the store as text and parsed back here; when the parsed
            // result is empty the default variant stays.
            PbOptional<PbStoreVariant> variant = PbStoreVariant.fromString(
                    store.getValue(Values.VARIANT.getAddress()));
            
            if (variant.isPresent()) {
                builder.setVariant(variant.get());
            }
            
            return builder;
        }
        
        private Builder() {
            // Do nothing
        }
        
        /**
         * Copies every field of an existing instance, so a builder from newBuilder starts out
         * equal to its source.
         */
        private Builder(
                final PbStoreOptions source)
        {
            PbArguments.checkNotNull(source, "source");
            
            this.includeDefaults = source.includeDefaults;
            this.includePrivateData = source.includePrivateData;
            this.includeInfo = source.includeInfo;
            this.includeStackTraces = source.includeStackTraces;
            this.variant = source.variant;
        }
        
        private boolean includeDefaults;
        
        public boolean isIncludeDefaults() {
            return includeDefaults;
        }
        
        public Builder setIncludeDefaults(
                final boolean includeDefaults)
        {
            this.includeDefaults = includeDefaults;
            return this;
        }
        
        private boolean includePrivateData;
        
        public boolean isIncludePrivateData() {
            return includePrivateData;
        }
        
        public Builder setIncludePrivateData(
                final boolean includePrivateData)
        {
            this.includePrivateData = includePrivateData;
            return this;
        }
        
        private boolean includeInfo;
        
        public boolean isIncludeInfo() {
            return includeInfo;
        }
        
        public Builder setIncludeInfo(
                final boolean includeInfo)
        {
            this.includeInfo = includeInfo;
            return this;
        }
        
        private boolean includeStackTraces;
        
        public boolean isIncludeStackTraces() {
            return includeStackTraces;
        }
        
        public Builder setIncludeStackTraces(
                final boolean includeStackTraces)
        {
            this.includeStackTraces = includeStackTraces;
            return this;
        }
        
        /**
         * The only field with a start value other than false; setVariant stores its argument as
         * given, and built options call variant.hashCode and variant.equals, so a null variant
         * makes those calls throw.
         */
        private PbStoreVariant variant = PbStoreVariant.DEFAULT_INSTANCE;
        
        public PbStoreVariant getVariant() {
            return variant;
        }
        
        public Builder setVariant(
                final PbStoreVariant variant)
        {
            this.variant = variant;
            return this;
        }
        
        /**
         * Each call makes a new instance from the current field values; later setter calls do not
         * change options already built.
         */
        public PbStoreOptions build() {
            return new PbStoreOptions(this);
        }
        
        public PbStore store(
                final PbStoreOptions options)
        {
            return build().store(options);
        }
        
        /**
         * Builder equality and hashing are defined by building a snapshot, so two builders are
         * equal exactly when the options they would build are equal; each call allocates a new
         * PbStoreOptions.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        
        @Override
        public boolean equals(
                final Object obj)
        {
            if (this == obj) {
                return true;
            }
            
            if (!(obj instanceof Builder)) {
                return false;
            }
            
            final Builder other =
                    (Builder) obj;
            
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
    
    /**
     * Copies the builder's current values, so the builder can be changed or reused afterwards
     * without affecting this instance.
     */
    private PbStoreOptions(
            final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        
        this.includeDefaults = builder.includeDefaults;
        this.includePrivateData = builder.includePrivateData;
        this.includeInfo = builder.includeInfo;
        this.includeStackTraces = builder.includeStackTraces;
        this.variant = builder.variant;
    }
    
    private final boolean includeDefaults;
    
    public boolean isIncludeDefaults() {
        return includeDefaults;
    }
    
    private final boolean includePrivateData;
    
    public boolean isIncludePrivateData() {
        return includePrivateData;
    }
    
    private final boolean includeInfo;
    
    public boolean isIncludeInfo() {
        return includeInfo;
    }
    
    private final boolean includeStackTraces;
    
    public boolean isIncludeStackTraces() {
        return includeStackTraces;
    }
    
    private final PbStoreVariant variant;
    
    public PbStoreVariant getVariant() {
        return variant;
    }
    
    /**
     * Writes all five fields every time, whatever their values, at the addresses defined in
     * Values, so the result holds everything restore reads back; the options argument must not be
     * null.
     */
    @Override
    public PbStore store(
            final PbStoreOptions options)
    {
        PbArguments.checkNotNull(options, "options");
        
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValueBool(
                Values.INCLUDE_DEFAULTS.getAddress(),
                includeDefaults);
        
        storeBuilder.setValueBool(
                Values.INCLUDE_PRIVATE_DATA.getAddress(),
                includePrivateData);
        
        storeBuilder.setValueBool(
                Values.INCLUDE_INFO.getAddress(),
                includeInfo);
        
        storeBuilder.setValueBool(
                Values.INCLUDE_STACK_TRACES.getAddress(),
                includeStackTraces);
        
        storeBuilder.setValue(
                Values.VARIANT.getAddress(),
                variant);
        
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    /**
     * Cached hash code, 0 until first computed; threads that race on the first call each compute
     * and store the same number.
     */
    private int hash;
    
    @Override
    public int hashCode() {
        int result = hash;
        
        // A stored 0 is treated as not yet computed; if the real hash were 0 it would simply be
        // recomputed on each call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            
            // Standard 31-based combination over the same five fields that equals compares, which
            // keeps hashCode consistent with equals.
            result = prime * result + Booleans.hashCode(this.includeDefaults);
            result = prime * result + Booleans.hashCode(this.includePrivateData);
            result = prime * result + Booleans.hashCode(this.includeInfo);
            result = prime * result + Booleans.hashCode(this.includeStackTraces);
            result = prime * result + this.variant.hashCode();
            
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(
            final Object obj)
    {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof PbStoreOptions)) {
            return false;
        }
        
        final PbStoreOptions other =
                (PbStoreOptions) obj;
        
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field checks are skipped; a cached 0 means unknown and gives no shortcut.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        
        if (this.includeDefaults != other.includeDefaults) {
            return false;
        }
        
        if (this.includePrivateData != other.includePrivateData) {
            return false;
        }
        
        if (this.includeInfo != other.includeInfo) {
            return false;
        }
        
        if (this.includeStackTraces != other.includeStackTraces) {
            return false;
        }
        
        if (!this.variant.equals(other.variant)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // Renders through the store form using TO_STRING_INSTANCE, so the text is whatever
        // PbStore.toString makes of the five stored values.
        return store(TO_STRING_INSTANCE).toString();
    }
    
    /**
     * Store addresses for the five fields; store and restore both take their addresses from here,
     * so renaming one of these strings means stores written under the old name no longer restore
     * that field.
     */
    private enum Values implements PbStoreField {
        
        INCLUDE_DEFAULTS("includeDefaults"),
        INCLUDE_PRIVATE_DATA("includePrivateData"),
        INCLUDE_INFO("includeInfo"),
        INCLUDE_STACK_TRACES("includeStackTraces"),
        VARIANT("variant");
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address =
                    PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
