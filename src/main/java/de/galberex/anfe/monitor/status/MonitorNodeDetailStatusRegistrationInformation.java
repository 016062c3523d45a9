/*
 * Holds one node's registration details as an immutable value, with a mutable Builder to create
 * and change it. The details are a state, a domain, address-of-record and binding address strings,
 * and three optional timestamps. Values arrive from a NodeDetailStatusRegistrationInformation,
 * from a PbStore through restore, or from an existing instance through newBuilder, and build fixes
 * them. store and restore share the keys in the Values enum. store writes the state and all five
 * strings every time but each timestamp only when present, and restore leaves any field it cannot
 * read at its Builder default.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.NodeDetailStatusRegistrationInformation;
import de.galberex.anynodemon.status.RegistrationState;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/* Immutable */
public final class MonitorNodeDetailStatusRegistrationInformation {

    /**
     * Built from an untouched Builder, so it holds state NONE, five empty strings and three empty
     * timestamps.
     */
    private static final MonitorNodeDetailStatusRegistrationInformation DEFAULT_INSTANCE = new MonitorNodeDetailStatusRegistrationInformation(Builder.newInstance());

    public static MonitorNodeDetailStatusRegistrationInformation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Copies all nine fields from the given source through the Builder's null-checking setters.
     */
    public static MonitorNodeDetailStatusRegistrationInformation newInstance(final NodeDetailStatusRegistrationInformation registrationInformation) {
        return Builder.newInstance(registrationInformation).build();
    }

    public static MonitorNodeDetailStatusRegistrationInformation restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * No field is ever null, because the Builder starts every field with a non-null default and
     * each setter rejects null. hashCode and equals rely on this when they call methods on the
     * fields directly.
     */
    private final RegistrationState state;
    private final String domain;
    private final String addressOfRecordIri;
    private final String addressOfRecordName;
    private final String bindingAddressIri;
    private final String bindingAddressName;
    private final PbOptional<DateTime> registerTime;
    private final PbOptional<DateTime> lastRefreshTime;
    private final PbOptional<DateTime> expiresTime;
    /**
     * Lazily cached hash code, where 0 means not yet computed.
     */
    private int hash;

    private MonitorNodeDetailStatusRegistrationInformation(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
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

    public PbOptional<DateTime> getRegisterTime() {
        return registerTime;
    }

    public PbOptional<DateTime> getLastRefreshTime() {
        return lastRefreshTime;
    }
    
    public PbOptional<DateTime> getExpiresTime() {
        return expiresTime;
    }

    /**
     * The state and the five strings are written even when empty. An absent timestamp writes no
     * entry at all, so restore leaves that timestamp empty.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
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
    
    /**
     * The returned Builder starts with this instance's values. Changing it does not affect this
     * instance, since the Builder's setters replace only the Builder's own references.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the nine field hashes by multiply-by-31 chaining; for example, after the first
        // field h is 31 * 1 + state.hashCode(). A result that is itself 0 is never cached, so it
        // is recomputed on each call.
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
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
        // Cached hashes are compared only when both have been computed. Unequal hashes prove the
        // objects differ, but equal hashes still fall through to the field comparisons.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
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
         * Rejects a null source. Each value the source returns passes through a setter's null
         * check, so a null value fails there instead of entering the builder.
         */
        public static Builder newInstance(final NodeDetailStatusRegistrationInformation registrationInformation) {
            PbArguments.checkNotNull(registrationInformation, "registrationInformation");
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
         * Starts from the defaults and overwrites a field only when the store yields a value for
         * its key. A store with missing entries, or an empty store, therefore gives a builder with
         * those fields at their defaults.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // Maps the stored state text back through RegistrationState.fromString. When that
            // yields nothing, state stays NONE.
            final PbOptional<RegistrationState> optState = RegistrationState.fromString(store.getValue(Values.STATE.getAddress()));
            if (optState.isPresent()) {
                builder.setState(optState.get());
            }
            final PbOptional<String> optDomain = store.getValue(Values.DOMAIN.getAddress());
            if (optDomain.isPresent()) {
                builder.setDomain(optDomain.get());
            }
            final PbOptional<String> optAddressOfRecordIri = store.getValue(Values.ADDRESS_OF_RECORD_IRI.getAddress());
            if (optAddressOfRecordIri.isPresent()) {
                builder.setAddressOfRecordIri(optAddressOfRecordIri.get());
            }
            final PbOptional<String> optAddressOfRecordName = store.getValue(Values.ADDRESS_OF_RECORD_NAME.getAddress());
            if (optAddressOfRecordName.isPresent()) {
                builder.setAddressOfRecordName(optAddressOfRecordName.get());
            }
            final PbOptional<String> optBindingAddressIri = store.getValue(Values.BINDING_ADDRESS_IRI.getAddress());
            if (optBindingAddressIri.isPresent()) {
                builder.setBindingAddressIri(optBindingAddressIri.get());
            }
            final PbOptional<String> optBindingAddressName = store.getValue(Values.BINDING_ADDRESS_NAME.getAddress());
            if (optBindingAddressName.isPresent()) {
                builder.setBindingAddressName(optBindingAddressName.get());
            }
            // The stored text is parsed by DateTime.fromString. When parsing yields nothing, the
            // timestamp stays empty.
            final PbOptional<DateTime> optRegisterTime = DateTime.fromString(store.getValue(Values.REGISTER_TIME.getAddress()));
            if (optRegisterTime.isPresent()) {
                builder.setRegisterTime(optRegisterTime);
            }
            final PbOptional<DateTime> optLastRefreshTime = DateTime.fromString(store.getValue(Values.LAST_REFRESH_TIME.getAddress()));
            if (optLastRefreshTime.isPresent()) {
                builder.setLastRefreshTime(optLastRefreshTime);
            }
            final PbOptional<DateTime> optExpiresTime = DateTime.fromString(store.getValue(Values.EXPIRES_TIME.getAddress()));
            if (optExpiresTime.isPresent()) {
                builder.setExpiresTime(optExpiresTime);
            }
            return builder;
        }
        
        /**
         * Mutable working values of the instance fields. build copies these references into a new
         * instance.
         */
        private RegistrationState state;
        private String domain;
        private String addressOfRecordIri;
        private String addressOfRecordName;
        private String bindingAddressIri;
        private String bindingAddressName;
        private PbOptional<DateTime> registerTime;
        private PbOptional<DateTime> lastRefreshTime;
        private PbOptional<DateTime> expiresTime;
        
        /**
         * Defaults used for any field that is never set: NONE, empty strings and empty timestamps.
         */
        private Builder() {
            state = RegistrationState.NONE;
            domain = "";
            addressOfRecordIri = "";
            addressOfRecordName = "";
            bindingAddressIri = "";
            bindingAddressName = "";
            registerTime = PbOptional.empty();
            lastRefreshTime = PbOptional.empty();
            expiresTime = PbOptional.empty();
        }
        
        /**
         * Takes over the source's references. Setters later replace them rather than change them,
         * so the source instance is left as it was.
         */
        private Builder(final MonitorNodeDetailStatusRegistrationInformation source) {
            PbArguments.checkNotNull(source, "source");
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
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        public String getDomain() {
            return domain;
        }
        
        /**
         * Accepts an empty string, which is also the default; only null is rejected.
         */
        public Builder setDomain(final String domain) {
            PbArguments.checkNotNull(domain, "domain");
            this.domain = domain;
            return this;
        }

        public String getAddressOfRecordIri() {
            return addressOfRecordIri;
        }
        
        public Builder setAddressOfRecordIri(final String addressOfRecordIri) {
            PbArguments.checkNotNull(addressOfRecordIri, "addressOfRecordIri");
            this.addressOfRecordIri = addressOfRecordIri;
            return this;
        }

        public String getAddressOfRecordName() {
            return addressOfRecordName;
        }
        
        public Builder setAddressOfRecordName(final String addressOfRecordName) {
            PbArguments.checkNotNull(addressOfRecordName, "addressOfRecordName");
            this.addressOfRecordName = addressOfRecordName;
            return this;
        }

        public String getBindingAddressIri() {
            return bindingAddressIri;
        }
        
        public Builder setBindingAddressIri(final String bindingAddressIri) {
            PbArguments.checkNotNull(bindingAddressIri, "bindingAddressIri");
            this.bindingAddressIri = bindingAddressIri;
            return this;
        }

        public String getBindingAddressName() {
            return bindingAddressName;
        }
        
        public Builder setBindingAddressName(final String bindingAddressName) {
            PbArguments.checkNotNull(bindingAddressName, "bindingAddressName");
            this.bindingAddressName = bindingAddressName;
            return this;
        }

        public PbOptional<DateTime> getRegisterTime() {
            return registerTime;
        }
        
        /**
         * Accepts an empty optional, which clears the timestamp, but rejects null.
         */
        public Builder setRegisterTime(final PbOptional<DateTime> registerTime) {
            PbArguments.checkNotNull(registerTime, "registerTime");
            this.registerTime = registerTime;
            return this;
        }
        
        /**
         * Wraps a DateTime as a present optional and passes it to the optional setter.
         */
        public Builder setRegisterTime(final DateTime registerTime) {
            return setRegisterTime(PbOptional.of(registerTime));
        }

        public PbOptional<DateTime> getLastRefreshTime() {
            return lastRefreshTime;
        }
        
        public Builder setLastRefreshTime(final PbOptional<DateTime> lastRefreshTime) {
            PbArguments.checkNotNull(lastRefreshTime, "lastRefreshTime");
            this.lastRefreshTime = lastRefreshTime;
            return this;
        }
        
        public Builder setLastRefreshTime(final DateTime lastRefreshTime) {
            return setLastRefreshTime(PbOptional.of(lastRefreshTime));
        }
        
        public PbOptional<DateTime> getExpiresTime() {
            return expiresTime;
        }
        
        public Builder setExpiresTime(final PbOptional<DateTime> expiresTime) {
            PbArguments.checkNotNull(expiresTime, "expiresTime");
            this.expiresTime = expiresTime;
            return this;
        }
        
        public Builder setExpiresTime(final DateTime expiresTime) {
            return setExpiresTime(PbOptional.of(expiresTime));
        }
        
        /**
         * Each call makes a new instance from the current fields. The builder stays usable, and
         * later changes do not reach earlier results.
         */
        public MonitorNodeDetailStatusRegistrationInformation build() {
            return new MonitorNodeDetailStatusRegistrationInformation(this);
        }

        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            return build().hashCode();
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
            return build().equals(other.build());    
        }
        
        @Override
        public String toString() {
            return build().toString();
        }

    }
    
    /**
     * Keys of the stored form, shared by store and restore. Renaming a key string changes what
     * store writes and stops restore from finding values stored under the old name.
     */
    private enum Values implements PbStoreField {
        STATE("state"),
        DOMAIN("domain"),
        ADDRESS_OF_RECORD_IRI("addressOfRecordIri"), 
        ADDRESS_OF_RECORD_NAME("addressOfRecordName"),
        BINDING_ADDRESS_IRI("bindingAddressIri"), 
        BINDING_ADDRESS_NAME("bindingAddressName"),
        REGISTER_TIME("registerTime"),
        LAST_REFRESH_TIME("lastRefreshTime"),
        EXPIRES_TIME("expiresTime");
        
        private final PbStoreAddress address;

        /**
         * Each key string is turned into a PbStoreAddress once, when the enum constant is created.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    };

}
