package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.NodeDetailStatusRegistrationInformation;
import de.galberex.anynodemon.status.RegistrationState;
import de.galberex.base.Arguments;
import de.galberex.base.DateTime;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/* Immutable */
public final class MonitorNodeDetailStatusRegistrationInformation {

    /**
     * Default instance built from a fresh builder: state NONE, all strings empty and all times
     * absent.
     */
    private static final MonitorNodeDetailStatusRegistrationInformation DEFAULT_INSTANCE = new MonitorNodeDetailStatusRegistrationInformation(Builder.newInstance());

    public static MonitorNodeDetailStatusRegistrationInformation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Maps the node status registration fields one to one onto this class.
     */
    public static MonitorNodeDetailStatusRegistrationInformation newInstance(final NodeDetailStatusRegistrationInformation registrationInformation) {
        return Builder.newInstance(registrationInformation).build();
    }

    /**
     * Fields missing from the store keep the builder defaults rather than failing.
     */
    public static MonitorNodeDetailStatusRegistrationInformation restore(final Store store) {
        return Builder.restore(store).build();
    }
    
    private final RegistrationState state;
    private final String domain;
    private final String addressOfRecordIri;
    private final String addressOfRecordName;
    private final String bindingAddressIri;
    private final String bindingAddressName;
    private final Optional<DateTime> registerTime;
    private final Optional<DateTime> lastRefreshTime;
    private final Optional<DateTime> expiresTime;
    /**
     * Cached hash code; 0 means not yet computed. Not volatile, but a race only recomputes the
     * same value since all other fields are final.
     */
    private int hash;

    /**
     * Copies the builder's fields, so later builder changes do not affect this instance. The
     * builder's setters reject null, so no field here is null.
     */
    private MonitorNodeDetailStatusRegistrationInformation(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.state = builder.state;
        this.domain = builder.domain;
        this.addressOfRecordIri = builder.addressOfRecordIri;
        this.addressOfRecordName = builder.addressOfRecordName;
        this.bindingAddressIri = builder.bindingAddressIri;
        this.bindingAddressName = builder.bindingAddressName;
        this.registerTime = builder.registerTime;
        this.lastRefreshTime = builder.lastRefreshTime;
        this.expiresTime = builder.expiresTime;
    }
    
    public RegistrationState getState() {
        return state;
    }

    public String getDomain() {
        return domain;
    }

    public String getAddressOfRecordIri() {
        return addressOfRecordIri;
    }

    public String getAddressOfRecordName() {
        return addressOfRecordName;
    }

    public String getBindingAddressIri() {
        return bindingAddressIri;
    }

    public String getBindingAddressName() {
        return bindingAddressName;
    }

    public Optional<DateTime> getRegisterTime() {
        return registerTime;
    }

    public Optional<DateTime> getLastRefreshTime() {
        return lastRefreshTime;
    }
    
    public Optional<DateTime> getExpiresTime() {
        return expiresTime;
    }

    /**
     * The six plain fields are always written, even when empty; the three times are written only
     * when present, so an absent time leaves no entry and restores as absent.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.STATE.getAddress(), state);
        storeBuilder.setValue(Values.DOMAIN.getAddress(), domain);
        storeBuilder.setValue(Values.ADDRESS_OF_RECORD_IRI.getAddress(), addressOfRecordIri);
        storeBuilder.setValue(Values.ADDRESS_OF_RECORD_NAME.getAddress(), addressOfRecordName);
        storeBuilder.setValue(Values.BINDING_ADDRESS_IRI.getAddress(), bindingAddressIri);
        storeBuilder.setValue(Values.BINDING_ADDRESS_NAME.getAddress(), bindingAddressName);
        if (registerTime.isPresent()) {
            storeBuilder.setValue(Values.REGISTER_TIME.getAddress(), registerTime.get());
        }
        if (lastRefreshTime.isPresent()) {
            storeBuilder.setValue(Values.LAST_REFRESH_TIME.getAddress(), lastRefreshTime.get());
        }
        if (expiresTime.isPresent()) {
            storeBuilder.setValue(Values.EXPIRES_TIME.getAddress(), expiresTime.get());
        }
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A value that really hashes to 0 is recomputed on every call but stays correct.
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            // Fields are combined with multiplier 31 in declaration order; a field list with one
            // value a and another b gives 31*(31*1 + a) + b, so field order matters.
            h = prime * h + state.hashCode();
            h = prime * h + domain.hashCode();
            h = prime * h + addressOfRecordIri.hashCode();
            h = prime * h + addressOfRecordName.hashCode();
            h = prime * h + bindingAddressIri.hashCode();
            h = prime * h + bindingAddressName.hashCode();
            h = prime * h + registerTime.hashCode();
            h = prime * h + lastRefreshTime.hashCode();
            h = prime * h + expiresTime.hashCode();
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorNodeDetailStatusRegistrationInformation)) {
            return false;
        }
        final MonitorNodeDetailStatusRegistrationInformation other = (MonitorNodeDetailStatusRegistrationInformation)obj;
        // Different cached hashes prove inequality cheaply; the check is skipped unless both
        // hashes are already computed, since 0 means unknown.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        // Field comparison must cover the same fields as hashCode so equal objects hash equally.
        if (!state.equals(other.state)) {
            return false;
        }
        if (!domain.equals(other.domain)) {
            return false;
        }
        if (!addressOfRecordIri.equals(other.addressOfRecordIri)) {
            return false;
        }
        if (!addressOfRecordName.equals(other.addressOfRecordName)) {
            return false;
        }
        if (!bindingAddressIri.equals(other.bindingAddressIri)) {
            return false;
        }
        if (!bindingAddressName.equals(other.bindingAddressName)) {
            return false;
        }
        if (!registerTime.equals(other.registerTime)) {
            return false;
        }
        if (!lastRefreshTime.equals(other.lastRefreshTime)) {
            return false;
        }
        if (!expiresTime.equals(other.expiresTime)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /* Not Immutable */
    public static final class Builder {
        
        public static Builder newInstance() {
            return new MonitorNodeDetailStatusRegistrationInformation.Builder();
        }
        
        /**
         * Maps the node status getters onto this builder's setters; since each setter rejects
         * null, a null value from the source fails here.
         */
        public static Builder newInstance(final NodeDetailStatusRegistrationInformation registrationInformation) {
            Arguments.checkNotNull(registrationInformation, "registrationInformation");
            final Builder builder = Builder.newInstance();
            builder.setState(registrationInformation.getRegistrationStatus())
                    .setDomain(registrationInformation.getRegistrationDomain())
                    .setAddressOfRecordIri(registrationInformation.getRegistrationAddressOfRecordIri())
                    .setAddressOfRecordName(registrationInformation.getRegistrationAddressOfRecordName())
                    .setBindingAddressIri(registrationInformation.getRegistrationBindingAddressIri())
                    .setBindingAddressName(registrationInformation.getRegistrationBindingAddressName())
                    .setRegisterTime(registrationInformation.getRegistrationRegisterTime())
                    .setLastRefreshTime(registrationInformation.getRegistrationLastRefreshTime())
                    .setExpiresTime(registrationInformation.getRegistrationExpiresTime());
            return builder;
        }
                
        public static Builder copyOf(final MonitorNodeDetailStatusRegistrationInformation source) {
            return new MonitorNodeDetailStatusRegistrationInformation.Builder(source);
        }
    
        /**
         * Each field is set only when the store holds a readable value; a missing entry or an
         * unparsable state or time leaves the builder default in place.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // The state is stored as text and parsed back; an unknown name yields empty and keeps
            // NONE.
            final Optional<RegistrationState> optState = RegistrationState.fromString(store.getValue(Values.STATE.getAddress()));
            if (optState.isPresent()) {
                builder.setState(optState.get());
            }
            final Optional<String> optDomain = store.getValue(Values.DOMAIN.getAddress());
            if (optDomain.isPresent()) {
                builder.setDomain(optDomain.get());
            }
            final Optional<String> optAddressOfRecordIri = store.getValue(Values.ADDRESS_OF_RECORD_IRI.getAddress());
            if (optAddressOfRecordIri.isPresent()) {
                builder.setAddressOfRecordIri(optAddressOfRecordIri.get());
            }
            final Optional<String> optAddressOfRecordName = store.getValue(Values.ADDRESS_OF_RECORD_NAME.getAddress());
            if (optAddressOfRecordName.isPresent()) {
                builder.setAddressOfRecordName(optAddressOfRecordName.get());
            }
            final Optional<String> optBindingAddressIri = store.getValue(Values.BINDING_ADDRESS_IRI.getAddress());
            if (optBindingAddressIri.isPresent()) {
                builder.setBindingAddressIri(optBindingAddressIri.get());
            }
            final Optional<String> optBindingAddressName = store.getValue(Values.BINDING_ADDRESS_NAME.getAddress());
            if (optBindingAddressName.isPresent()) {
                builder.setBindingAddressName(optBindingAddressName.get());
            }
            // Times are parsed from their stored text; an entry that does not parse is treated as
            // absent.
            final Optional<DateTime> optRegisterTime = DateTime.fromString(store.getValue(Values.REGISTER_TIME.getAddress()));
            if (optRegisterTime.isPresent()) {
                builder.setRegisterTime(optRegisterTime);
            }
            final Optional<DateTime> optLastRefreshTime = DateTime.fromString(store.getValue(Values.LAST_REFRESH_TIME.getAddress()));
            if (optLastRefreshTime.isPresent()) {
                builder.setLastRefreshTime(optLastRefreshTime);
            }
            final Optional<DateTime> optExpiresTime = DateTime.fromString(store.getValue(Values.EXPIRES_TIME.getAddress()));
            if (optExpiresTime.isPresent()) {
                builder.setExpiresTime(optExpiresTime);
            }
            return builder;
        }
        
        private RegistrationState state;
        private String domain;
        private String addressOfRecordIri;
        private String addressOfRecordName;
        private String bindingAddressIri;
        private String bindingAddressName;
        private Optional<DateTime> registerTime;
        private Optional<DateTime> lastRefreshTime;
        private Optional<DateTime> expiresTime;
        
        /**
         * Defaults are non-null so build() and hashCode never meet a null field.
         */
        private Builder() {
            state = RegistrationState.NONE;
            domain = "";
            addressOfRecordIri = "";
            addressOfRecordName = "";
            bindingAddressIri = "";
            bindingAddressName = "";
            registerTime = Optional.empty();
            lastRefreshTime = Optional.empty();
            expiresTime = Optional.empty();
        }
        
        /**
         * Copying is shallow; the copied values are themselves immutable, so sharing them is
         * harmless.
         */
        private Builder(final MonitorNodeDetailStatusRegistrationInformation source) {
            Arguments.checkNotNull(source, "source");
            state = source.state;
            domain = source.domain;
            addressOfRecordIri = source.addressOfRecordIri;
            addressOfRecordName = source.addressOfRecordName;
            bindingAddressIri = source.bindingAddressIri;
            bindingAddressName = source.bindingAddressName;
            registerTime = source.registerTime;
            lastRefreshTime = source.lastRefreshTime;
            expiresTime = source.expiresTime;
        }

        public RegistrationState getState() {
            return state;
        }
        
        public Builder setState(final RegistrationState state) {
            Arguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        public String getDomain() {
            return domain;
        }
        
        public Builder setDomain(final String domain) {
            Arguments.checkNotNull(domain, "domain");
            this.domain = domain;
            return this;
        }

        public String getAddressOfRecordIri() {
            return addressOfRecordIri;
        }
        
        public Builder setAddressOfRecordIri(final String addressOfRecordIri) {
            Arguments.checkNotNull(addressOfRecordIri, "addressOfRecordIri");
            this.addressOfRecordIri = addressOfRecordIri;
            return this;
        }

        public String getAddressOfRecordName() {
            return addressOfRecordName;
        }
        
        public Builder setAddressOfRecordName(final String addressOfRecordName) {
            Arguments.checkNotNull(addressOfRecordName, "addressOfRecordName");
            this.addressOfRecordName = addressOfRecordName;
            return this;
        }

        public String getBindingAddressIri() {
            return bindingAddressIri;
        }
        
        public Builder setBindingAddressIri(final String bindingAddressIri) {
            Arguments.checkNotNull(bindingAddressIri, "bindingAddressIri");
            this.bindingAddressIri = bindingAddressIri;
            return this;
        }

        public String getBindingAddressName() {
            return bindingAddressName;
        }
        
        public Builder setBindingAddressName(final String bindingAddressName) {
            Arguments.checkNotNull(bindingAddressName, "bindingAddressName");
            this.bindingAddressName = bindingAddressName;
            return this;
        }

        public Optional<DateTime> getRegisterTime() {
            return registerTime;
        }
        
        public Builder setRegisterTime(final Optional<DateTime> registerTime) {
            Arguments.checkNotNull(registerTime, "registerTime");
            this.registerTime = registerTime;
            return this;
        }
        
        /**
         * Wraps a plain time as present; passing null here is not accepted by these setters'
         * contract, use the Optional overload with empty to clear a time.
         */
        public Builder setRegisterTime(final DateTime registerTime) {
            return setRegisterTime(Optional.of(registerTime));
        }

        public Optional<DateTime> getLastRefreshTime() {
            return lastRefreshTime;
        }
        
        public Builder setLastRefreshTime(final Optional<DateTime> lastRefreshTime) {
            Arguments.checkNotNull(lastRefreshTime, "lastRefreshTime");
            this.lastRefreshTime = lastRefreshTime;
            return this;
        }
        
        public Builder setLastRefreshTime(final DateTime lastRefreshTime) {
            return setLastRefreshTime(Optional.of(lastRefreshTime));
        }
        
        public Optional<DateTime> getExpiresTime() {
            return expiresTime;
        }
        
        public Builder setExpiresTime(final Optional<DateTime> expiresTime) {
            Arguments.checkNotNull(expiresTime, "expiresTime");
            this.expiresTime = expiresTime;
            return this;
        }
        
        public Builder setExpiresTime(final DateTime expiresTime) {
            return setExpiresTime(Optional.of(expiresTime));
        }
        
        /**
         * Each call makes a new immutable snapshot; the builder stays usable afterwards.
         */
        public MonitorNodeDetailStatusRegistrationInformation build() {
            return new MonitorNodeDetailStatusRegistrationInformation(this);
        }

        public Store store() {
            return build().store();
        }
        
        /**
         * Builder hash and equality follow the built value, so they change as the builder is
         * mutated; avoid using a builder as a key in a hashed collection.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            // A builder is never equal to a built instance, even with the same fields.
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return build().equals(other.build());    
        }
        
        @Override
        public String toString() {
            return build().toString();
        }

    }
    
    /**
     * Store keys for each field; renaming a key string breaks restoring stores written under the
     * old name.
     */
    private enum Values implements StoreField {
        STATE("state"),
        DOMAIN("domain"),
        ADDRESS_OF_RECORD_IRI("addressOfRecordIri"), 
        ADDRESS_OF_RECORD_NAME("addressOfRecordName"),
        BINDING_ADDRESS_IRI("bindingAddressIri"), 
        BINDING_ADDRESS_NAME("bindingAddressName"),
        REGISTER_TIME("registerTime"),
        LAST_REFRESH_TIME("lastRefreshTime"),
        EXPIRES_TIME("expiresTime");
        
        private final StoreAddress address;

        /**
         * Each name is turned once into a store address and reused for both writing and reading.
         */
        Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    };

}
