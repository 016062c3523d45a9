/*
 * Metadata attached to each TelephonyViaUcmaStack record. It declares no fields beyond those of
 * the base metadata. Nothing extra is written on store, equalsObjectSpecific always answers true
 * and hashCodeObjectSpecific always returns 1, so equality and hashing depend only on the base
 * class. The instance and its Builder both report version and compatibility 0.
 */
package de.galberex.anfe.config.telephony_via_ucma;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelephonyViaUcmaStackAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    /**
     * Returned by both getVersion overrides, so the built object and its Builder report the same
     * values.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Shared default returned by getDefaultInstance. Static fields initialise in order, so VERSION
     * and COMPATIBILITY are already set when this builder is created.
     */
    private static final TelephonyViaUcmaStackAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyViaUcmaStackAnynodefeMetaData(
            Builder.newInstance());

    public static TelephonyViaUcmaStackAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds a new object on each call, whereas getDefaultInstance always returns the single
     * shared one.
     */
    public static TelephonyViaUcmaStackAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    public static TelephonyViaUcmaStackAnynodefeMetaData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Store field keyed by an address string. The constructor rejects a null address before
     * wrapping it in a PbStoreAddress.
     */
    public enum Values implements PbStoreField {
        ;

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
     * Same shape as Values: each constant wraps a non-null address string in a PbStoreAddress.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private TelephonyViaUcmaStackAnynodefeMetaData(Builder builder) {
        super(builder);
    }

    @Override
    public PbIntUnsigned getVersion() {
        return VERSION;
    }

    @Override
    public PbIntUnsigned getCompatibility() {
        return COMPATIBILITY;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Writes nothing after the null check, because this type adds no fields to the store.
     */
    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

    }

    /**
     * The cast throws ClassCastException if handed metadata of another type. When it succeeds the
     * result is always true, so the base fields alone decide equality.
     */
    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");

        TelephonyViaUcmaStackAnynodefeMetaData other = (TelephonyViaUcmaStackAnynodefeMetaData) otherMetaData;

        return true;
    }

    /**
     * Always returns 1, which stays consistent with equalsObjectSpecific treating any two
     * instances as equal.
     */
    @Override
    protected int hashCodeObjectSpecific() {
        int prime = 31;
        int result = 1;

        return result;
    }

    /**
     * Setters override the base setters only to narrow the return type for chaining.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelephonyViaUcmaStackAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(TelephonyViaUcmaStackAnynodefeMetaData source) {
            super(source);
        }

        /**
         * Restores the base fields from the store. This type reads nothing further.
         */
        private Builder(PbStore store) {
            super(store);
        }

        /**
         * Reports the same constants as the built object, so restoring and building agree on
         * version and compatibility.
         */
        @Override
        public PbIntUnsigned getVersion() {
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }

        @Override
        public TelephonyViaUcmaStackAnynodefeMetaData build() {
            return new TelephonyViaUcmaStackAnynodefeMetaData(this);
        }

        @Override
        public Builder setNote(String notes) {
            return (Builder) super.setNote(notes);
        }

        @Override
        public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setGeneratedBy(String generatedBy) {
            return (Builder) super.setGeneratedBy(generatedBy);
        }
        @Override
        public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }
        @Override
        public Builder setObjectInformationId(PbIdentifier objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }

    }

}
