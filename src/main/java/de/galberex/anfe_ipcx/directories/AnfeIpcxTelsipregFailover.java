/*
 * Holds an immutable value made of three optional failover settings and converts it to and from a
 * PbStore. The settings are a group identifier, a set of status codes and a flag for inhibiting on
 * proceeding or ringing. Values are assembled in the nested Builder, which starts empty, is copied
 * from an instance or is filled by restore from a store; build then passes the builder's fields to
 * the constructor. store writes only the settings that are present, under the addresses defined in
 * Values, and restore reads them back from those same addresses. Equality, hashing and the text
 * form of both the instance and the builder all rest on these three fields.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999Set;

public class AnfeIpcxTelsipregFailover {

    /**
     * Shared instance with all three settings absent, built once from an empty builder.
     */
    public static AnfeIpcxTelsipregFailover getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Runs Builder.restore and then build; any setting whose key is missing from the store stays
     * absent.
     */
    public static AnfeIpcxTelsipregFailover restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's current field references, so later setter calls on the builder do not
     * change this instance.
     */
    public AnfeIpcxTelsipregFailover(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.groupIdentifier = builder.groupIdentifier;
        this.statusCodes = builder.statusCodes;
        this.inhibitOnProceedingOrRinging = builder.inhibitOnProceedingOrRinging;
    }

    public PbOptional<String> getGroupIdentifier() {
        return this.groupIdentifier;
    }

    public PbOptional<SipsnStatusCodeFrom400To999Set> getStatusCodes() {
        return this.statusCodes;
    }

    public PbOptional<Boolean> getInhibitOnProceedingOrRinging() {
        return this.inhibitOnProceedingOrRinging;
    }

    /**
     * Absent settings get no entry at all, so the store of the default instance holds no values.
     * Status codes are written as text and parsed again by restore, and the flag is written as a
     * boolean.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.groupIdentifier.isPresent()) {
            storeBuilder.setValue(Values.GROUP_IDENTIFIER.getAddress(), this.groupIdentifier.get());
        }
        if (this.statusCodes.isPresent()) {
            storeBuilder.setValue(Values.STATUS_CODES.getAddress(), this.statusCodes.get().toString());
        }
        if (this.inhibitOnProceedingOrRinging.isPresent()) {
            storeBuilder.setValueBool(Values.INHIBIT_ON_PROCEEDING_OR_RINGING.getAddress(), this.inhibitOnProceedingOrRinging.get().booleanValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so the first call computes and caches the hash. A result
        // that itself comes out as zero is recomputed on every call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.groupIdentifier.hashCode();
            result = prime * result + this.statusCodes.hashCode();
            result = prime * result + this.inhibitOnProceedingOrRinging.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxTelsipregFailover)) {
            return false;
        }
        final AnfeIpcxTelsipregFailover other = (AnfeIpcxTelsipregFailover) obj;
        // Cached hashes are compared only when both are non-zero. Differing cached hashes prove
        // inequality without checking fields, while equal ones still fall through to the field
        // checks.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.groupIdentifier.equals(other.groupIdentifier)) {
            return false;
        }
        if (!this.statusCodes.equals(other.statusCodes)) {
            return false;
        }
        if (!this.inhibitOnProceedingOrRinging.equals(other.inhibitOnProceedingOrRinging)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the store's text, so absent settings do not appear in the result.
        return store().toString();
    }

    /**
     * Mutable companion to the value class. Each setter replaces one field and returns the builder
     * for chaining, and the PbOptional overloads allow clearing a field by passing an empty
     * optional.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxTelsipregFailover source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Each setting is read on its own, and a missing one leaves the builder's empty
            // default in place.
            final PbOptional<String> groupIdentifier = store.getValue(Values.GROUP_IDENTIFIER.getAddress());
            if (groupIdentifier.isPresent()) {
                builder.setGroupIdentifier(groupIdentifier.get());
            }
            // The stored text, if any, is handed as an optional to the status-code set's parser;
            // the field is set only when a parsed result is present.
            final PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes = SipsnStatusCodeFrom400To999Set.fromString(store.getValue(Values.STATUS_CODES.getAddress()));
            if (statusCodes.isPresent()) {
                builder.setStatusCodes(statusCodes.get());
            }
            // Read with getValueBool to match the setValueBool call in store.
            final PbOptional<Boolean> inhibitOnProceedingOrRinging = store.getValueBool(Values.INHIBIT_ON_PROCEEDING_OR_RINGING.getAddress());
            if (inhibitOnProceedingOrRinging.isPresent()) {
                builder.setInhibitOnProceedingOrRinging(inhibitOnProceedingOrRinging.get());
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final AnfeIpcxTelsipregFailover source) {
            PbArguments.checkNotNull(source, "source");
            this.groupIdentifier = source.groupIdentifier;
            this.statusCodes = source.statusCodes;
            this.inhibitOnProceedingOrRinging = source.inhibitOnProceedingOrRinging;
        }

        public PbOptional<String> getGroupIdentifier() {
            return this.groupIdentifier;
        }

        public Builder setGroupIdentifier(final PbOptional<String> groupIdentifier) {
            PbArguments.checkNotNull(groupIdentifier, "groupIdentifier");
            this.groupIdentifier = groupIdentifier;
            return this;
        }

        public Builder setGroupIdentifier(final String groupIdentifier) {
            // Wraps the plain value in an optional and delegates to the overload that performs the
            // null check.
            return setGroupIdentifier(PbOptional.of(groupIdentifier));
        }

        public PbOptional<SipsnStatusCodeFrom400To999Set> getStatusCodes() {
            return this.statusCodes;
        }

        public Builder setStatusCodes(final PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes) {
            PbArguments.checkNotNull(statusCodes, "statusCodes");
            this.statusCodes = statusCodes;
            return this;
        }

        public Builder setStatusCodes(final SipsnStatusCodeFrom400To999Set statusCodes) {
            return setStatusCodes(PbOptional.of(statusCodes));
        }

        public PbOptional<Boolean> getInhibitOnProceedingOrRinging() {
            return this.inhibitOnProceedingOrRinging;
        }

        public Builder setInhibitOnProceedingOrRinging(final PbOptional<Boolean> inhibitOnProceedingOrRinging) {
            PbArguments.checkNotNull(inhibitOnProceedingOrRinging, "inhibitOnProceedingOrRinging");
            this.inhibitOnProceedingOrRinging = inhibitOnProceedingOrRinging;
            return this;
        }

        public Builder setInhibitOnProceedingOrRinging(final Boolean inhibitOnProceedingOrRinging) {
            return setInhibitOnProceedingOrRinging(PbOptional.of(inhibitOnProceedingOrRinging));
        }

        /**
         * Each call creates a new instance, and the builder stays usable for further changes and
         * builds.
         */
        public AnfeIpcxTelsipregFailover build() {
            return new AnfeIpcxTelsipregFailover(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Delegates to a freshly built instance, so two builders with the same settings hash
            // alike and compare equal. Each call allocates a new instance.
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * Fields start empty, so newInstance yields the same settings as the default instance.
         */
        private PbOptional<String> groupIdentifier = PbOptional.empty();
        private PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes = PbOptional.empty();
        private PbOptional<Boolean> inhibitOnProceedingOrRinging = PbOptional.empty();
    }

    /**
     * Maps each setting to a fixed store address. These address strings are the keys written by
     * store and read by restore, so stores written under an old key no longer restore that setting
     * after a rename.
     */
    private enum Values implements PbStoreField {
        GROUP_IDENTIFIER("groupIdentifier"),
        STATUS_CODES("statusCodes"),
        INHIBIT_ON_PROCEEDING_OR_RINGING("inhibitOnProceedingOrRinging");

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Built through the public constructor from an empty builder.
     */
    private static final AnfeIpcxTelsipregFailover DEFAULT_INSTANCE = new AnfeIpcxTelsipregFailover(Builder.newInstance());

    private final PbOptional<String> groupIdentifier;
    private final PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes;
    private final PbOptional<Boolean> inhibitOnProceedingOrRinging;
    /**
     * Cached hash code, which stays zero until hashCode computes a non-zero value.
     */
    private int hash;
}
