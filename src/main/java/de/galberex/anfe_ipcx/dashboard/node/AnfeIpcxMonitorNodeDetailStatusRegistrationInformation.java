/*
 * Holds one node's registration details, each as a PbOptional that may be empty: the state, the
 * domain, the address of record and the binding address as IRI and name, and the register,
 * last-refresh and expiry times. Instances are immutable and are made by the nested Builder,
 * either fresh, copied from an existing instance, or filled by restore from a PbStore. store
 * writes only the present fields, under the keys held in the Values enum. It writes the state as
 * its toString text and the times with an AnfeIpcxDateTimeFormat. restore reads the same keys
 * back, so a field that was absent stays absent across a round trip. equals and hashCode cover all
 * nine fields, and the hash is cached after its first computation.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anynodemon.status.RegistrationState;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMonitorNodeDetailStatusRegistrationInformation
    implements
        PbToStoreConvertible {

    /**
     * Maps each field to the key it is stored under. store and restore both look their keys up
     * here, so the key string, not the constant name, decides where a value lands in the store.
     */
    private static enum Values
        implements
            PbStoreField {
        /**
         * The two NAME_OF_RECORD constants use the addressOfRecord keys, matching the
         * addressOfRecord fields they are written from and read into.
         */
        STATE("state"), DOMAIN("domain"), NAME_OF_RECORD_IRI("addressOfRecordIri"), NAME_OF_RECORD_NAME(
                "addressOfRecordName"), BINDING_ADDRESS_IRI("bindingAddressIri"), BINDING_ADDRESS_NAME(
                "bindingAddressName"), REGISTER_TIME("registerTime"), LAST_REFRESH_TIME("lastRefreshTime"), EXPIRES_TIME(
                "expiresTime");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from a fresh Builder, so all nine fields are empty and storing it yields a store with
     * no values.
     */
    private static final AnfeIpcxMonitorNodeDetailStatusRegistrationInformation DEFAULT_INSTANCE = new AnfeIpcxMonitorNodeDetailStatusRegistrationInformation(
            Builder.newInstance());

    public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; a key missing from the store leaves its
     * field empty instead of failing.
     */
    public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformation restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<RegistrationState>        state;
    private final PbOptional<String>                   domain;
    private final PbOptional<String>                   addressOfRecordIri;
    private final PbOptional<String>                   addressOfRecordName;
    private final PbOptional<String>                   bindingAddressIri;
    private final PbOptional<String>                   bindingAddressName;
    private final PbOptional<DateTime>               registerTime;
    private final PbOptional<DateTime>               lastRefreshTime;
    private final PbOptional<DateTime>               expiresTime;
    /**
     * Cached hash code, where 0 means not yet computed; an object whose fields really combine to 0
     * recomputes the hash on every call.
     */
    private int                                        hash;

    /**
     * Takes the builder's current field references. The builder's setters replace those references
     * rather than change them, so later builder calls don't alter this instance.
     */
    public AnfeIpcxMonitorNodeDetailStatusRegistrationInformation(Builder builder) {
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

    public PbOptional<RegistrationState> getState() {
        return state;
    }

    public PbOptional<String> getDomain() {
        return domain;
    }

    public PbOptional<String> getAddressOfRecordIri() {
        return addressOfRecordIri;
    }

    public PbOptional<String> getAddressOfRecordName() {
        return addressOfRecordName;
    }

    public PbOptional<String> getBindingAddressIri() {
        return bindingAddressIri;
    }

    public PbOptional<String> getBindingAddressName() {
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

    @Override
    public PbStore store(PbStoreOptions options) {
        // Uses AnfeIpcxDateTimeFormat.getDefault(); toString and Builder.store also reach this
        // path.
        return store(options, AnfeIpcxDateTimeFormat.getDefault());
    }

    public PbStore store(PbStoreOptions options, AnfeIpcxDateTimeFormat dateTimeFormat) {
        // A plain keyed store rather than an array store. Each key is set only when its field is
        // present, so an all-empty instance yields no values.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (state.isPresent()) {
            // The state is written as its toString text, and Builder.restore reads it back through
            // RegistrationState.fromString.
            storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
        }

        if (domain.isPresent()) {
            storeBuilder.setValue(Values.DOMAIN.getAddress(), domain.get());
        }

        if (addressOfRecordIri.isPresent()) {
            storeBuilder.setValue(Values.NAME_OF_RECORD_IRI.getAddress(), addressOfRecordIri.get());
        }

        if (addressOfRecordName.isPresent()) {
            storeBuilder.setValue(Values.NAME_OF_RECORD_NAME.getAddress(), addressOfRecordName.get());
        }

        if (bindingAddressIri.isPresent()) {
            storeBuilder.setValue(Values.BINDING_ADDRESS_IRI.getAddress(), bindingAddressIri.get());
        }

        if (bindingAddressName.isPresent()) {
            storeBuilder.setValue(Values.BINDING_ADDRESS_NAME.getAddress(), bindingAddressName.get());
        }

        if (registerTime.isPresent()) {
            // Each of the three times is rendered through dateToString with the same
            // dateTimeFormat passed in by the caller.
            storeBuilder.setValue(Values.REGISTER_TIME.getAddress(), AnfeIpcxDateTimeFormat.dateToString(
                registerTime.get(), dateTimeFormat));
        }

        if (lastRefreshTime.isPresent()) {
            storeBuilder.setValue(Values.LAST_REFRESH_TIME.getAddress(), AnfeIpcxDateTimeFormat.dateToString(
                lastRefreshTime.get(), dateTimeFormat));
        }

        if (expiresTime.isPresent()) {
            storeBuilder.setValue(Values.EXPIRES_TIME.getAddress(), AnfeIpcxDateTimeFormat.dateToString(
                expiresTime.get(), dateTimeFormat));
        }

        return storeBuilder.build();
    }

    /**
     * @return new builder containing the state of this object
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the nine field hashes in declaration order, starting from 1. After the first
        // step, result is 31 * 1 + state.hashCode(), so a state hash of 5 gives 36. Each following
        // field multiplies the running value by 31 and adds its own hash, and int overflow wraps.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + state.hashCode();
            result = prime * result + domain.hashCode();
            result = prime * result + addressOfRecordIri.hashCode();
            result = prime * result + addressOfRecordName.hashCode();
            result = prime * result + bindingAddressIri.hashCode();
            result = prime * result + bindingAddressName.hashCode();
            result = prime * result + registerTime.hashCode();
            result = prime * result + lastRefreshTime.hashCode();
            result = prime * result + expiresTime.hashCode();

            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // instanceof is false for null, so null needs no separate check.
        if (!(obj instanceof AnfeIpcxMonitorNodeDetailStatusRegistrationInformation)) {
            return false;
        }
        AnfeIpcxMonitorNodeDetailStatusRegistrationInformation other = (AnfeIpcxMonitorNodeDetailStatusRegistrationInformation)obj;

        // Fast rejection only when both hashes are cached and they differ. A zero on either side
        // means not computed yet, so the field-by-field comparison still runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // Fields are compared in the same order in which hashCode combines them.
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
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxMonitorNodeDetailStatusRegistrationInformation source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and sets a field only when its key yields a present value.
         * No key is required, so an empty store gives the same contents as the default instance.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // store.getValue yields a PbOptional, which RegistrationState.fromString turns into an
            // optional state; an empty result leaves the state unset.
            PbOptional<RegistrationState> state = RegistrationState.fromString(store.getValue(Values.STATE.getAddress()));
            if (state.isPresent()) {
                builder.setState(state.get());
            }

            PbOptional<String> domain = store.getValue(Values.DOMAIN.getAddress());
            if (domain.isPresent()) {
                builder.setDomain(domain.get());
            }

            PbOptional<String> addressOfRecordIri = store.getValue(Values.NAME_OF_RECORD_IRI.getAddress());
            if (addressOfRecordIri.isPresent()) {
                builder.setAddressOfRecordIri(addressOfRecordIri.get());
            }

            PbOptional<String> addressOfRecordName = store.getValue(Values.NAME_OF_RECORD_NAME.getAddress());
            if (addressOfRecordName.isPresent()) {
                builder.setAddressOfRecordName(addressOfRecordName.get());
            }

            PbOptional<String> bindingAddressIri = store.getValue(Values.BINDING_ADDRESS_IRI.getAddress());
            if (bindingAddressIri.isPresent()) {
                builder.setBindingAddressIri(bindingAddressIri.get());
            }

            PbOptional<String> bindingAddressName = store.getValue(Values.BINDING_ADDRESS_NAME.getAddress());
            if (bindingAddressName.isPresent()) {
                builder.setBindingAddressName(bindingAddressName.get());
            }

            // The three times follow the same pattern through DateTime.fromString, and an empty
            // result leaves the time unset.
            PbOptional<DateTime> registerTime = DateTime.fromString(store.getValue(Values.REGISTER_TIME.getAddress()));
            if (registerTime.isPresent()) {
                builder.setRegisterTime(registerTime.get());
            }

            PbOptional<DateTime> lastRefreshTime = DateTime.fromString(store.getValue(Values.LAST_REFRESH_TIME.getAddress()));
            if (lastRefreshTime.isPresent()) {
                builder.setLastRefreshTime(lastRefreshTime.get());
            }

            PbOptional<DateTime> expiresTime = DateTime.fromString(store.getValue(Values.EXPIRES_TIME.getAddress()));
            if (expiresTime.isPresent()) {
                builder.setExpiresTime(expiresTime.get());
            }

            return builder;
        }

        /**
         * Every field starts empty and the setters refuse null optionals, so build never hands the
         * instance a null field, which hashCode and equals depend on.
         */
        private PbOptional<RegistrationState> state               = PbOptional.empty();
        private PbOptional<String>            domain              = PbOptional.empty();
        private PbOptional<String>            addressOfRecordIri  = PbOptional.empty();
        private PbOptional<String>            addressOfRecordName = PbOptional.empty();
        private PbOptional<String>            bindingAddressIri   = PbOptional.empty();
        private PbOptional<String>            bindingAddressName  = PbOptional.empty();
        private PbOptional<DateTime>        registerTime        = PbOptional.empty();
        private PbOptional<DateTime>        lastRefreshTime     = PbOptional.empty();
        private PbOptional<DateTime>        expiresTime         = PbOptional.empty();

        private Builder() {
        }

        /**
         * Shares the source's PbOptional references. The setters assign new references, so editing
         * this builder leaves the source instance unchanged.
         */
        private Builder(AnfeIpcxMonitorNodeDetailStatusRegistrationInformation source) {
            PbArguments.checkNotNull(source, "source");

            this.state = source.state;
            this.domain = source.domain;
            this.addressOfRecordIri = source.addressOfRecordIri;
            this.addressOfRecordName = source.addressOfRecordName;
            this.bindingAddressIri = source.bindingAddressIri;
            this.bindingAddressName = source.bindingAddressName;
            this.registerTime = source.registerTime;
            this.lastRefreshTime = source.lastRefreshTime;
            this.expiresTime = source.expiresTime;
        }

        public PbOptional<RegistrationState> getState() {
            return state;
        }

        /**
         * Taking a PbOptional lets a caller clear the field by passing an empty one; a null
         * optional is rejected by the check.
         */
        public Builder setState(PbOptional<RegistrationState> state) {
            PbArguments.checkNotNull(state, "state");

            this.state = state;
            return this;
        }

        public Builder setState(RegistrationState state) {
            // Wraps the value with PbOptional.of; every field has the same pair of setters.
            return setState(PbOptional.of(state));
        }

        public PbOptional<String> getDomain() {
            return domain;
        }

        public Builder setDomain(PbOptional<String> domain) {
            PbArguments.checkNotNull(domain, "domain");

            this.domain = domain;
            return this;
        }

        public Builder setDomain(String domain) {
            return setDomain(PbOptional.of(domain));
        }

        public PbOptional<String> getAddressOfRecordIri() {
            return addressOfRecordIri;
        }

        public Builder setAddressOfRecordIri(PbOptional<String> addressOfRecordIri) {
            PbArguments.checkNotNull(addressOfRecordIri, "addressOfRecordIri");

            this.addressOfRecordIri = addressOfRecordIri;
            return this;
        }

        public Builder setAddressOfRecordIri(String addressOfRecordIri) {
            return setAddressOfRecordIri(PbOptional.of(addressOfRecordIri));
        }

        public PbOptional<String> getAddressOfRecordName() {
            return addressOfRecordName;
        }

        public Builder setAddressOfRecordName(PbOptional<String> addressOfRecordName) {
            PbArguments.checkNotNull(addressOfRecordName, "addressOfRecordName");

            this.addressOfRecordName = addressOfRecordName;
            return this;
        }

        public Builder setAddressOfRecordName(String addressOfRecordName) {
            return setAddressOfRecordName(PbOptional.of(addressOfRecordName));
        }

        public PbOptional<String> getBindingAddressIri() {
            return bindingAddressIri;
        }

        public Builder setBindingAddressIri(PbOptional<String> bindingAddressIri) {
            PbArguments.checkNotNull(bindingAddressIri, "bindingAddressIri");

            this.bindingAddressIri = bindingAddressIri;
            return this;
        }

        public Builder setBindingAddressIri(String bindingAddressIri) {
            return setBindingAddressIri(PbOptional.of(bindingAddressIri));
        }

        public PbOptional<String> getBindingAddressName() {
            return bindingAddressName;
        }

        public Builder setBindingAddressName(PbOptional<String> bindingAddressName) {
            PbArguments.checkNotNull(bindingAddressName, "bindingAddressName");

            this.bindingAddressName = bindingAddressName;
            return this;
        }

        public Builder setBindingAddressName(String bindingAddressName) {
            return setBindingAddressName(PbOptional.of(bindingAddressName));
        }

        public PbOptional<DateTime> getRegisterTime() {
            return registerTime;
        }

        public Builder setRegisterTime(PbOptional<DateTime> registerTime) {
            PbArguments.checkNotNull(registerTime, "registerTime");

            this.registerTime = registerTime;
            return this;
        }

        public Builder setRegisterTime(DateTime registerTime) {
            return setRegisterTime(PbOptional.of(registerTime));
        }

        public PbOptional<DateTime> getLastRefreshTime() {
            return lastRefreshTime;
        }

        public Builder setLastRefreshTime(PbOptional<DateTime> lastRefreshTime) {
            PbArguments.checkNotNull(lastRefreshTime, "lastRefreshTime");

            this.lastRefreshTime = lastRefreshTime;
            return this;
        }

        public Builder setLastRefreshTime(DateTime lastRefreshTime) {
            return setLastRefreshTime(PbOptional.of(lastRefreshTime));
        }

        public PbOptional<DateTime> getExpiresTime() {
            return expiresTime;
        }

        public Builder setExpiresTime(PbOptional<DateTime> expiresTime) {
            PbArguments.checkNotNull(expiresTime, "expiresTime");

            this.expiresTime = expiresTime;
            return this;
        }

        public Builder setExpiresTime(DateTime expiresTime) {
            return setExpiresTime(PbOptional.of(expiresTime));
        }

        /**
         * Each call creates a new instance from the current fields, so one builder can produce
         * several instances that differ by the setters called between builds.
         */
        public AnfeIpcxMonitorNodeDetailStatusRegistrationInformation build() {
            return new AnfeIpcxMonitorNodeDetailStatusRegistrationInformation(this);
        }

        public PbStore store(PbStoreOptions options) {
            // Builds first, so the output uses the default date format.
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on each call. The hash therefore matches an instance
            // with the same fields, and it changes whenever a setter changes a field.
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

            Builder other = (Builder)obj;
            // Two builders are equal when their built instances are equal, meaning all nine fields
            // match; each call costs two builds.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Builds first and renders through the instance's toString, so the text matches the
            // instance the builder would produce now.
            return build().toString();
        }
    }
}
