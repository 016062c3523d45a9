/*
 * Holds the registration part of a node's detail status as an immutable value. A mutable Builder
 * fills its nine fields, and the value is persisted as a flat PbStore keyed by the Values enum.
 * Builder.newInstance or copyOf start a builder, its setters reject null, and build copies the
 * builder fields into a new instance. store writes the status and string fields always but the
 * time fields only when they hold a value; restore reads each key back and keeps the builder
 * default for any key that yields nothing. Equality, hashing and text form follow the nine field
 * values, and the builder's versions of them build a throwaway instance first.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

/**
 * Registration-related information part of {@link NodeDetailStatus}.
 */
public final class NodeDetailStatusRegistrationInformation {

    /**
     * Built from an untouched builder, so it carries status NONE, five empty strings and three
     * empty times. A single shared instance is enough because nothing can change it after
     * construction.
     */
    private static final NodeDetailStatusRegistrationInformation DEFAULT_INSTANCE = new NodeDetailStatusRegistrationInformation(Builder.newInstance());

    public static NodeDetailStatusRegistrationInformation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build. Keys missing from the store fall back to the
     * builder defaults, so an empty store yields a value equal to the default instance.
     */
    public static NodeDetailStatusRegistrationInformation restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * None of these fields is ever null. The builder starts them with non-null defaults and every
     * setter checks its argument, which is why hashCode and equals call methods on them without a
     * null guard.
     */
    private final RegistrationState registrationStatus;
    private final String registrationDomain;
    private final String registrationAddressOfRecordIri;
    private final String registrationAddressOfRecordName;
    private final String registrationBindingAddressIri;
    private final String registrationBindingAddressName;
    private final PbOptional<DateTime> registrationRegisterTime;
    private final PbOptional<DateTime> registrationLastRefreshTime;
    private final PbOptional<DateTime> registrationExpiresTime;
    /**
     * Lazily cached result of hashCode. Zero means it has not been computed yet, so a value whose
     * real hash is zero is recomputed on every call. It is the only field that is not final.
     */
    private int hash;

    /**
     * Copies the builder's current field values without checking them again. Later changes to the
     * same builder do not affect this instance, because the fields are reassigned in the builder
     * rather than mutated in place.
     */
    private NodeDetailStatusRegistrationInformation(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        registrationStatus = builder.registrationStatus;
        registrationDomain = builder.registrationDomain;
        registrationAddressOfRecordIri = builder.registrationAddressOfRecordIri;
        registrationAddressOfRecordName = builder.registrationAddressOfRecordName;
        registrationBindingAddressIri = builder.registrationBindingAddressIri;
        registrationBindingAddressName = builder.registrationBindingAddressName;
        registrationRegisterTime = builder.registrationRegisterTime;
        registrationLastRefreshTime = builder.registrationLastRefreshTime;
        registrationExpiresTime = builder.registrationExpiresTime;
    }

    public RegistrationState getRegistrationStatus() {
        return registrationStatus;
    }

    public String getRegistrationDomain() {
        return registrationDomain;
    }

    public String getRegistrationAddressOfRecordIri() {
        return registrationAddressOfRecordIri;
    }

    public String getRegistrationAddressOfRecordName() {
        return registrationAddressOfRecordName;
    }

    public String getRegistrationBindingAddressIri() {
        return registrationBindingAddressIri;
    }

    public String getRegistrationBindingAddressName() {
        return registrationBindingAddressName;
    }

    public PbOptional<DateTime> getRegistrationRegisterTime() {
        return registrationRegisterTime;
    }

    public PbOptional<DateTime> getRegistrationLastRefreshTime() {
        return registrationLastRefreshTime;
    }

    public PbOptional<DateTime> getRegistrationExpiresTime() {
        return registrationExpiresTime;
    }

    /**
     * Writes one store entry per field, using the address from the matching Values constant. An
     * absent time is left out entirely rather than written as an empty entry, and restore treats a
     * missing key the same as the default. For example, an instance with only the register time
     * set produces seven entries: the status, the five strings and that one time.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The enum itself is handed to the store here, while restore reads the entry back as an
        // optional string and converts it with RegistrationState.fromString. The two must stay in
        // step for the status to survive a round trip.
        storeBuilder.setValue(Values.REGISTRATION_STATUS.getAddress(), registrationStatus);

        storeBuilder.setValue(Values.REGISTRATION_DOMAIN.getAddress(), registrationDomain);

        storeBuilder.setValue(Values.REGISTRATION_ADDRESS_OF_RECORD_IRI.getAddress(), registrationAddressOfRecordIri);

        storeBuilder.setValue(Values.REGISTRATION_ADDRESS_OF_RECORD_NAME.getAddress(), registrationAddressOfRecordName);

        storeBuilder.setValue(Values.REGISTRATION_BINDING_ADDRESS_IRI.getAddress(), registrationBindingAddressIri);

        storeBuilder.setValue(Values.REGISTRATION_BINDING_ADDRESS_NAME.getAddress(), registrationBindingAddressName);

        // Each optional is unwrapped before being stored, so the store receives the DateTime
        // itself. restore turns it back into an optional through
        // AnmMonitorDateTimeUtils.fromString.
        if (registrationRegisterTime.isPresent()) {
            storeBuilder.setValue(Values.REGISTRATION_REGISTER_TIME.getAddress(), registrationRegisterTime.get());
        }

        if (registrationLastRefreshTime.isPresent()) {
            storeBuilder.setValue(Values.REGISTRATION_LAST_REFRESH_TIME.getAddress(), registrationLastRefreshTime.get());
        }

        if (registrationExpiresTime.isPresent()) {
            storeBuilder.setValue(Values.REGISTRATION_EXPIRES_TIME.getAddress(), registrationExpiresTime.get());
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder that already holds this instance's values, so setting one field and calling
     * build yields a changed copy while this instance stays as it was.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Standard 31-based combination over all nine fields in declaration order, with int overflow
     * wrapping silently. tmp starts at 1, so after the status step it is 31 + the status hash. The
     * next step multiplies that by 31 and adds the domain hash, and so on.
     */
    @Override
    public int hashCode() {
        int tmp = hash;

        // Reads the field once into a local so the check and the return use the same value. Every
        // call computes the same number from the final fields, so concurrent calls can only store
        // identical results.
        if (tmp == 0) {
            final int prime = 31;
            tmp = 1;
            tmp = prime * tmp + registrationStatus.hashCode();
            tmp = prime * tmp + registrationDomain.hashCode();
            tmp = prime * tmp + registrationAddressOfRecordIri.hashCode();
            tmp = prime * tmp + registrationAddressOfRecordName.hashCode();
            tmp = prime * tmp + registrationBindingAddressIri.hashCode();
            tmp = prime * tmp + registrationBindingAddressName.hashCode();
            tmp = prime * tmp + registrationRegisterTime.hashCode();
            tmp = prime * tmp + registrationLastRefreshTime.hashCode();
            tmp = prime * tmp + registrationExpiresTime.hashCode();

            hash = tmp;
        }

        return tmp;
    }

    /**
     * Compares every one of the nine fields that hashCode uses, so two equal values always hash
     * alike.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NodeDetailStatusRegistrationInformation)) {
            return false;
        }

        final NodeDetailStatusRegistrationInformation other = (NodeDetailStatusRegistrationInformation) obj;

        // Shortcut that only applies when both hashes are already cached. Different cached hashes
        // prove the fields differ, so the field-by-field comparison is skipped. Equal or uncached
        // hashes fall through to the full comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // The fields are compared in the same order as in hashCode, and the method returns false
        // at the first mismatch.
        if (!registrationStatus.equals(other.registrationStatus)) {
            return false;
        }

        if (!registrationDomain.equals(other.registrationDomain)) {
            return false;
        }

        if (!registrationAddressOfRecordIri.equals(other.registrationAddressOfRecordIri)) {
            return false;
        }

        if (!registrationAddressOfRecordName.equals(other.registrationAddressOfRecordName)) {
            return false;
        }

        if (!registrationBindingAddressIri.equals(other.registrationBindingAddressIri)) {
            return false;
        }

        if (!registrationBindingAddressName.equals(other.registrationBindingAddressName)) {
            return false;
        }

        if (!registrationRegisterTime.equals(other.registrationRegisterTime)) {
            return false;
        }

        if (!registrationLastRefreshTime.equals(other.registrationLastRefreshTime)) {
            return false;
        }

        if (!registrationExpiresTime.equals(other.registrationExpiresTime)) {
            return false;
        }

        return true;
    }

    /**
     * The text form is the store's text, so it shows the same keys and omits absent times exactly
     * as persistence does.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable, chainable and not tied to one instance: build can be called repeatedly, and each
     * call snapshots the current field values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final NodeDetailStatusRegistrationInformation source) {
            return new Builder(source);
        }

        /**
         * Reads each key independently and calls the matching setter only when a value comes back.
         * Any field with no value keeps its default: NONE, an empty string or an empty time. The
         * order of reads does not matter because each key maps to exactly one field.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The status is held as a string in the store and converted here. When fromString
            // yields no value, the builder keeps NONE.
            final PbOptional<RegistrationState> registrationStatus = RegistrationState.fromString(store.getValue(Values.REGISTRATION_STATUS.getAddress()));
            if (registrationStatus.isPresent()) {
                builder.setRegistrationStatus(registrationStatus.get());
            }

            final PbOptional<String> registrationDomain = store.getValue(Values.REGISTRATION_DOMAIN.getAddress());
            if (registrationDomain.isPresent()) {
                builder.setRegistrationDomain(registrationDomain.get());
            }

            final PbOptional<String> registrationAddressOfRecordIri = store.getValue(Values.REGISTRATION_ADDRESS_OF_RECORD_IRI.getAddress());
            if (registrationAddressOfRecordIri.isPresent()) {
                builder.setRegistrationAddressOfRecordIri(registrationAddressOfRecordIri.get());
            }

            final PbOptional<String> registrationAddressOfRecordName = store.getValue(Values.REGISTRATION_ADDRESS_OF_RECORD_NAME.getAddress());
            if (registrationAddressOfRecordName.isPresent()) {
                builder.setRegistrationAddressOfRecordName(registrationAddressOfRecordName.get());
            }

            final PbOptional<String> registrationBindingAddressIri = store.getValue(Values.REGISTRATION_BINDING_ADDRESS_IRI.getAddress());
            if (registrationBindingAddressIri.isPresent()) {
                builder.setRegistrationBindingAddressIri(registrationBindingAddressIri.get());
            }

            final PbOptional<String> registrationBindingAddressName = store.getValue(Values.REGISTRATION_BINDING_ADDRESS_NAME.getAddress());
            if (registrationBindingAddressName.isPresent()) {
                builder.setRegistrationBindingAddressName(registrationBindingAddressName.get());
            }

            // The whole optional returned by fromString is passed to the PbOptional overload of
            // the setter. When it is empty, the default empty time stays in place, so an absent
            // key and an unparseable one end the same way.
            final PbOptional<DateTime> registrationRegisterTime = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.REGISTRATION_REGISTER_TIME.getAddress()));
            if (registrationRegisterTime.isPresent()) {
                builder.setRegistrationRegisterTime(registrationRegisterTime);
            }

            final PbOptional<DateTime> registrationLastRefreshTime = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.REGISTRATION_LAST_REFRESH_TIME.getAddress()));
            if (registrationLastRefreshTime.isPresent()) {
                builder.setRegistrationLastRefreshTime(registrationLastRefreshTime);
            }

            final PbOptional<DateTime> registrationExpiresTime = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.REGISTRATION_EXPIRES_TIME.getAddress()));
            if (registrationExpiresTime.isPresent()) {
                builder.setRegistrationExpiresTime(registrationExpiresTime);
            }

            return builder;
        }

        /**
         * These defaults define the default instance and the result of restoring an empty store.
         * Changing one changes both of them and what equals considers default.
         */
        private RegistrationState registrationStatus = RegistrationState.NONE;
        private String registrationDomain = "";
        private String registrationAddressOfRecordIri = "";
        private String registrationAddressOfRecordName = "";
        private String registrationBindingAddressIri = "";
        private String registrationBindingAddressName = "";
        private PbOptional<DateTime> registrationRegisterTime = PbOptional.empty();
        private PbOptional<DateTime> registrationLastRefreshTime = PbOptional.empty();
        private PbOptional<DateTime> registrationExpiresTime = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies the source's fields by reference. All of them are immutable or final wrappers, so
         * the builder can be changed without affecting the source.
         */
        private Builder(final NodeDetailStatusRegistrationInformation source) {
            PbArguments.checkNotNull(source, "source");

            registrationStatus = source.registrationStatus;
            registrationDomain = source.registrationDomain;
            registrationAddressOfRecordIri = source.registrationAddressOfRecordIri;
            registrationAddressOfRecordName = source.registrationAddressOfRecordName;
            registrationBindingAddressIri = source.registrationBindingAddressIri;
            registrationBindingAddressName = source.registrationBindingAddressName;
            registrationRegisterTime = source.registrationRegisterTime;
            registrationLastRefreshTime = source.registrationLastRefreshTime;
            registrationExpiresTime = source.registrationExpiresTime;
        }

        public RegistrationState getRegistrationStatus() {
            return registrationStatus;
        }

        public Builder setRegistrationStatus(final RegistrationState registrationStatus) {
            PbArguments.checkNotNull(registrationStatus, "registrationStatus");

            this.registrationStatus = registrationStatus;
            return this;
        }

        public String getRegistrationDomain() {
            return registrationDomain;
        }

        public Builder setRegistrationDomain(final String registrationDomain) {
            PbArguments.checkNotNull(registrationDomain, "registrationDomain");

            this.registrationDomain = registrationDomain;
            return this;
        }

        public String getRegistrationAddressOfRecordIri() {
            return registrationAddressOfRecordIri;
        }

        public Builder setRegistrationAddressOfRecordIri(final String registrationAddressOfRecordIri) {
            PbArguments.checkNotNull(registrationAddressOfRecordIri, "registrationAddressOfRecordIri");

            this.registrationAddressOfRecordIri = registrationAddressOfRecordIri;
            return this;
        }

        public String getRegistrationAddressOfRecordName() {
            return registrationAddressOfRecordName;
        }

        public Builder setRegistrationAddressOfRecordName(final String registrationAddressOfRecordName) {
            PbArguments.checkNotNull(registrationAddressOfRecordName, "registrationAddressOfRecordName");

            this.registrationAddressOfRecordName = registrationAddressOfRecordName;
            return this;
        }

        public String getRegistrationBindingAddressIri() {
            return registrationBindingAddressIri;
        }

        public Builder setRegistrationBindingAddressIri(final String registrationBindingAddressIri) {
            PbArguments.checkNotNull(registrationBindingAddressIri, "registrationBindingAddressIri");

            this.registrationBindingAddressIri = registrationBindingAddressIri;
            return this;
        }

        public String getRegistrationBindingAddressName() {
            return registrationBindingAddressName;
        }

        public Builder setRegistrationBindingAddressName(final String registrationBindingAddressName) {
            PbArguments.checkNotNull(registrationBindingAddressName, "registrationBindingAddressName");

            this.registrationBindingAddressName = registrationBindingAddressName;
            return this;
        }

        public PbOptional<DateTime> getRegistrationRegisterTime() {
            return registrationRegisterTime;
        }

        /**
         * Accepts an empty optional, which clears a previously set time. Only a null optional is
         * rejected.
         */
        public Builder setRegistrationRegisterTime(final PbOptional<DateTime> registrationRegisterTime) {
            PbArguments.checkNotNull(registrationRegisterTime, "registrationRegisterTime");

            this.registrationRegisterTime = registrationRegisterTime;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of and delegates to the
         * optional form, so both paths end in the same null check.
         */
        public Builder setRegistrationRegisterTime(final DateTime registrationRegisterTime) {
            return setRegistrationRegisterTime(PbOptional.of(registrationRegisterTime));
        }

        public PbOptional<DateTime> getRegistrationLastRefreshTime() {
            return registrationLastRefreshTime;
        }

        public Builder setRegistrationLastRefreshTime(final PbOptional<DateTime> registrationLastRefreshTime) {
            PbArguments.checkNotNull(registrationLastRefreshTime, "registrationLastRefreshTime");

            this.registrationLastRefreshTime = registrationLastRefreshTime;
            return this;
        }

        public Builder setRegistrationLastRefreshTime(final DateTime registrationLastRefreshTime) {
            return setRegistrationLastRefreshTime(PbOptional.of(registrationLastRefreshTime));
        }

        public PbOptional<DateTime> getRegistrationExpiresTime() {
            return registrationExpiresTime;
        }

        public Builder setRegistrationExpiresTime(final PbOptional<DateTime> registrationExpiresTime) {
            PbArguments.checkNotNull(registrationExpiresTime, "registrationExpiresTime");

            this.registrationExpiresTime = registrationExpiresTime;
            return this;
        }

        public Builder setRegistrationExpiresTime(final DateTime registrationExpiresTime) {
            return setRegistrationExpiresTime(PbOptional.of(registrationExpiresTime));
        }

        /**
         * Each call creates a new instance, so two builds from an unchanged builder are equal but
         * not the same object.
         */
        public NodeDetailStatusRegistrationInformation build() {
            return new NodeDetailStatusRegistrationInformation(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance on every call, so its cost grows with each use. The result changes
         * whenever a setter runs, so a builder should not be mutated while it sits in a hash-based
         * collection.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal exactly when the instances they would build are equal. The
         * comparison is against other builders only, never against built instances.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof NodeDetailStatusRegistrationInformation.Builder)) {
                return false;
            }

            final NodeDetailStatusRegistrationInformation.Builder other = (NodeDetailStatusRegistrationInformation.Builder) obj;
            return build().equals(other.build());
        }

        /**
         * Delegates through build and store, so a builder prints exactly what its built instance
         * would print.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each field to its store key. The strings are the persisted keys, so renaming one leaves
     * earlier stores with data under the old key, which restore then treats as absent.
     */
    private static enum Values implements PbStoreField {

        REGISTRATION_STATUS("registrationStatus"),
        REGISTRATION_DOMAIN("registrationDomain"),
        REGISTRATION_ADDRESS_OF_RECORD_IRI("registrationAddressOfRecordIri"),
        REGISTRATION_ADDRESS_OF_RECORD_NAME("registrationAddressOfRecordName"),
        REGISTRATION_BINDING_ADDRESS_IRI("registrationBindingAddressIri"),
        REGISTRATION_BINDING_ADDRESS_NAME("registrationBindingAddressName"),
        REGISTRATION_REGISTER_TIME("registrationRegisterTime"),
        REGISTRATION_LAST_REFRESH_TIME("registrationLastRefreshTime"),
        REGISTRATION_EXPIRES_TIME("registrationExpiresTime");

        private final PbStoreAddress address;

        /**
         * The address is created once per constant, when the enum is first used, and reused by
         * every store and restore call.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }
}
