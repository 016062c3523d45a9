package de.galberex.base;

import de.galberex.base.deprecated.StoreField;

/**
 * Store options.
 * Immutable.
 */
public final class StoreOptions implements Storable {
    
    /**
     * Lets generic restore code build StoreOptions from a Store.
     */
    public static final RestoreFactory<StoreOptions> RESTORE_FACTORY =
            (store, options) -> restore(store, options);
    
    /**
     * Holds the same flags as TRACING_INSTANCE; the two are separate objects, but equals treats
     * them as equal.
     */
    public static final StoreOptions TO_STRING_INSTANCE =
            new StoreOptions(Builder.newInstance()
                    .setIncludeInfo(true)
                    .setIncludeStackTraces(true));
    
    public static final StoreOptions TRACING_INSTANCE =
            new StoreOptions(Builder.newInstance()
                    .setIncludeInfo(true)
                    .setIncludeStackTraces(true));
    
    public static final StoreOptions SERIALIZATION_INSTANCE =
            new StoreOptions(Builder.newInstance()
                    .setIncludePrivateData(true));
    
    /**
     * All flags false and the default variant.
     */
    private static final StoreOptions DEFAULT_INSTANCE = new StoreOptions(
            Builder.newInstance());
    
    public static StoreOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static StoreOptions newInstance(
            final boolean includeDefaults,
            final boolean includePrivateData)
    {
        return Builder.newInstance(includeDefaults, includePrivateData).build();
    }
    
    public static StoreOptions restore(
            final Store store,
            final RestoreOptions options)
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
                final StoreOptions source)
        {
            return new Builder(source);
        }
        
        /**
         * Values absent from the store keep the builder defaults (false, default variant), so a
         * partial or empty store still restores. The options argument is checked but not used.
         */
        public static Builder restore(
                final Store store,
                final RestoreOptions options)
        {
            Arguments.checkNotNull(store, "store");
            Arguments.checkNotNull(options, "options");
            
            Builder builder = Builder.newInstance();
            
            Optional<Boolean> includeDefaults =
                    store.getValueBool(Values.INCLUDE_DEFAULTS.getAddress());
            if (includeDefaults.isPresent()) {
                builder.setIncludeDefaults(includeDefaults.get());
            }
            
            Optional<Boolean> includePrivateData =
                    store.getValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress());
            if (includePrivateData.isPresent()) {
                builder.setIncludePrivateData(includePrivateData.get());
            }
            
            Optional<Boolean> includeInfo =
                    store.getValueBool(Values.INCLUDE_INFO.getAddress());
            if (includeInfo.isPresent()) {
                builder.setIncludeInfo(includeInfo.get());
            }
            
            Optional<Boolean> includeStackTraces =
                    store.getValueBool(Values.INCLUDE_STACK_TRACES.getAddress());
            if (includeStackTraces.isPresent()) {
                builder.setIncludeStackTraces(includeStackTraces.get());
            }
            
            // An unreadable variant string is dropped silently and the default variant stays.
            Optional<StoreVariant> variant = StoreVariant.fromString(
                    store.getValue(Values.VARIANT.getAddress()));
            
            if (variant.isPresent()) {
                builder.setVariant(variant.get());
            }
            
            return builder;
        }
        
        private Builder() {
            // Do nothing
        }
        
        private Builder(
                final StoreOptions source)
        {
            Arguments.checkNotNull(source, "source");
            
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
         * Defaults to a non-null variant, but setVariant does not check for null, and a null
         * variant makes hashCode and equals throw.
         */
        private StoreVariant variant = StoreVariant.DEFAULT_INSTANCE;
        
        public StoreVariant getVariant() {
            return variant;
        }
        
        public Builder setVariant(
                final StoreVariant variant)
        {
            this.variant = variant;
            return this;
        }
        
        public StoreOptions build() {
            return new StoreOptions(this);
        }
        
        public Store store(
                final StoreOptions options)
        {
            return build().store(options);
        }
        
        /**
         * Builds a snapshot each time; a builder changed after being put in a hash set ends up in
         * the wrong bucket.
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
    
    private StoreOptions(
            final Builder builder)
    {
        Arguments.checkNotNull(builder, "builder");
        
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
    
    private final StoreVariant variant;
    
    public StoreVariant getVariant() {
        return variant;
    }
    
    /**
     * Writes every field, defaults included; the options argument only gets its null check.
     */
    @Override
    public Store store(
            final StoreOptions options)
    {
        Arguments.checkNotNull(options, "options");
        
        Store.Builder storeBuilder = Store.Builder.newInstance();
        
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
     * Lazily cached hash; 0 means not yet computed. A hash that really is 0 is computed again on
     * each call, with the same result. No synchronization is needed, because every thread computes
     * the same value.
     */
    private int hash;
    
    @Override
    public int hashCode() {
        int result = hash;
        
        if (result == 0) {
            final int prime = 31;
            result = 1;
            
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
        
        if (!(obj instanceof StoreOptions)) {
            return false;
        }
        
        final StoreOptions other =
                (StoreOptions) obj;
        
        // Cached hashes that are both set and differ prove the objects are unequal, without
        // comparing the fields.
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
        // Uses the options that include info and stack traces; the flags make no difference here,
        // because store ignores its argument.
        return store(TO_STRING_INSTANCE).toString();
    }
    
    /**
     * Field addresses of the stored form; changing a string breaks restoring stores written
     * earlier.
     */
    private enum Values implements StoreField {
        
        INCLUDE_DEFAULTS("includeDefaults"),
        INCLUDE_PRIVATE_DATA("includePrivateData"),
        INCLUDE_INFO("includeInfo"),
        INCLUDE_STACK_TRACES("includeStackTraces"),
        VARIANT("variant");
        
        private final StoreAddress address;
        
        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address =
                    StoreAddress.newInstance(address);
        }
        
        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }
}
