/*
 * Holds an immutable snapshot of a service status with five optional fields: a state enum value,
 * three boolean flags and the info of the last HTTP request. Instances are made through the nested
 * Builder. The Builder's fields start empty, the constructor takes them over by reference, and
 * newBuilder goes the other way. store writes each present field into a PbStore under an address
 * from the Values or Stores enum and skips absent ones. Builder.restore reads the same addresses
 * back, so a store/restore round trip keeps which fields are present and which are absent, and
 * hashCode is cached in a field that equals uses to reject early.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMsTeamsSbaBasicConfigServiceStatus implements PbToStoreConvertible {

    /**
     * Shared instance with every field empty, built from a fresh Builder; it equals any other
     * instance built without setting a field.
     */
    private static final AnfeIpcxMsTeamsSbaBasicConfigServiceStatus DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaBasicConfigServiceStatus(Builder.newInstance());

    public static AnfeIpcxMsTeamsSbaBasicConfigServiceStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; a PbRestorationException from that method
     * passes through unchanged.
     */
    public static AnfeIpcxMsTeamsSbaBasicConfigServiceStatus restore(PbStore pStore) throws PbRestorationException {
        return Builder.restore(pStore).build();
    }

    /**
     * None of these is null when built from a Builder, because the Builder starts with empty
     * optionals and its setters pass their argument through PbArguments.checkNotNull; an empty
     * optional means the field is absent and is left out of the store.
     */
    private final PbOptional<AnfeIpcxMsTeamsSbaBasicConfigServiceState> state;
    private final PbOptional<Boolean> personalTrustStoreUpToDate;
    private final PbOptional<Boolean> trustedTrustStoreUpToDate;
    private final PbOptional<Boolean> basicConfigUpToDate;
    private final PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> lastRequestInfo;

    /**
     * Cached hash code where 0 means not yet computed; an instance whose computed hash really is 0
     * therefore recomputes it on every call.
     */
    private int hash;

    /**
     * Takes the builder's optionals by reference; since Builder setters replace a field rather
     * than change it, later setter calls on the same builder do not reach this instance.
     */
    public AnfeIpcxMsTeamsSbaBasicConfigServiceStatus(Builder pBuilder) {
        PbArguments.checkNotNull(pBuilder, "builder");

        this.state = pBuilder.state;
        this.personalTrustStoreUpToDate = pBuilder.personalTrustStoreUpToDate;
        this.trustedTrustStoreUpToDate = pBuilder.trustedTrustStoreUpToDate;
        this.basicConfigUpToDate = pBuilder.basicConfigUpToDate;
        this.lastRequestInfo = pBuilder.lastRequestInfo;
    }

    public PbOptional<AnfeIpcxMsTeamsSbaBasicConfigServiceState> getState() {
        return state;
    }

    public PbOptional<Boolean> getPersonalTrustStoreUpToDate() {
        return personalTrustStoreUpToDate;
    }

    public PbOptional<Boolean> getTrustedTrustStoreUpToDate() {
        return trustedTrustStoreUpToDate;
    }

    public PbOptional<Boolean> getBasicConfigUpToDate() {
        return basicConfigUpToDate;
    }

    public PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> getLastRequestInfo() {
        return lastRequestInfo;
    }

    /**
     * Writes only present fields: state as its toString text, the three flags as booleans and the
     * request info as a nested store made with the same options, so an instance with no fields set
     * yields a store with no entries.
     */
    @Override
    public PbStore store(PbStoreOptions pStoreOptions) {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.state.isPresent()) {
            // The text written here is parsed back by
            // AnfeIpcxMsTeamsSbaBasicConfigServiceState.fromString in Builder.restore, so the two
            // must agree for the state to survive a round trip.
            storeBuilder.setValue(Values.STATE.getAddress(), this.state.get().toString());
        }
        if (this.personalTrustStoreUpToDate.isPresent()) {
            storeBuilder.setValueBool(Values.PERSONAL_TRUST_STORE_UP_TO_DATE.getAddress(), this.personalTrustStoreUpToDate.get());
        }
        if (this.trustedTrustStoreUpToDate.isPresent()) {
            storeBuilder.setValueBool(Values.TRUSTED_TRUST_STORE_UP_TO_DATE.getAddress(), this.trustedTrustStoreUpToDate.get());
        }
        if (this.basicConfigUpToDate.isPresent()) {
            storeBuilder.setValueBool(Values.BASIC_CONFIG_UP_TO_DATE.getAddress(), this.basicConfigUpToDate.get());
        }
        if (this.lastRequestInfo.isPresent()) {
            storeBuilder.setStore(Stores.LAST_REQUEST_INFO.getAddress(), this.lastRequestInfo.get().store(pStoreOptions));
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computed once and kept in hash; the 31-multiplier chain over five fields unrolls to 31^5 +
     * 31^4*h(state) + 31^3*h(personal) + 31^2*h(trusted) + 31*h(basicConfig) + h(lastRequestInfo),
     * where 31^5 = 28629151, with int overflow wrapping around.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.state.hashCode();
            result = prime * result + this.personalTrustStoreUpToDate.hashCode();
            result = prime * result + this.trustedTrustStoreUpToDate.hashCode();
            result = prime * result + this.basicConfigUpToDate.hashCode();
            result = prime * result + this.lastRequestInfo.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (!(pObj instanceof AnfeIpcxMsTeamsSbaBasicConfigServiceStatus)) {
            return false;
        }

        final AnfeIpcxMsTeamsSbaBasicConfigServiceStatus other = (AnfeIpcxMsTeamsSbaBasicConfigServiceStatus) pObj;

        // Cheap early reject: only when both sides have already cached a hash do different hashes
        // prove inequality; equal or uncached hashes fall through to the field-by-field
        // comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.state.equals(other.state)) {
            return false;
        }

        if (!this.personalTrustStoreUpToDate.equals(other.personalTrustStoreUpToDate)) {
            return false;
        }

        if (!this.trustedTrustStoreUpToDate.equals(other.trustedTrustStoreUpToDate)) {
            return false;
        }

        if (!this.basicConfigUpToDate.equals(other.basicConfigUpToDate)) {
            return false;
        }

        if (!this.lastRequestInfo.equals(other.lastRequestInfo)) {
            return false;
        }

        return true;
    }

    /**
     * Renders the store made with PbStoreOptions.TO_STRING_INSTANCE, so the text shows only
     * present fields.
     */
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart of the status; each setter has a PbOptional form that can clear a field
     * with an empty optional and a plain form that wraps the value with PbOptional.of.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxMsTeamsSbaBasicConfigServiceStatus pSource) {
            return new Builder(pSource);
        }

        /**
         * Starts from an empty builder and sets only the fields found in the store, so missing
         * entries stay empty instead of failing; the state text goes through fromString and the
         * nested request store through AnfeIpcxMsTeamsSbaHttpRequestInfo.restore, and this method
         * declares PbRestorationException for these conversions.
         */
        public static Builder restore(PbStore pStore) throws PbRestorationException {
            PbArguments.checkNotNull(pStore, "store");

            final Builder builder = newInstance();

            final PbOptional<AnfeIpcxMsTeamsSbaBasicConfigServiceState> state = AnfeIpcxMsTeamsSbaBasicConfigServiceState.fromString(pStore.getValue(Values.STATE.getAddress()));
            if (state.isPresent()) {
                builder.setState(state.get());
            }

            final PbOptional<Boolean> personalTrustStoreUpToDate = pStore.getValueBool(Values.PERSONAL_TRUST_STORE_UP_TO_DATE.getAddress());
            if (personalTrustStoreUpToDate.isPresent()) {
                builder.setPersonalTrustStoreUpToDate(personalTrustStoreUpToDate.get());
            }

            final PbOptional<Boolean> trustedTrustStoreUpToDate = pStore.getValueBool(Values.TRUSTED_TRUST_STORE_UP_TO_DATE.getAddress());
            if (trustedTrustStoreUpToDate.isPresent()) {
                builder.setTrustedTrustStoreUpToDate(trustedTrustStoreUpToDate.get());
            }

            final PbOptional<Boolean> basicConfigUpToDate = pStore.getValueBool(Values.BASIC_CONFIG_UP_TO_DATE.getAddress());
            if (basicConfigUpToDate.isPresent()) {
                builder.setBasicConfigUpToDate(basicConfigUpToDate.get());
            }

            final PbOptional<PbStore> lastRequestInfo = pStore.getStore(Stores.LAST_REQUEST_INFO.getAddress());
            if (lastRequestInfo.isPresent()) {
                builder.setLastRequestInfo(AnfeIpcxMsTeamsSbaHttpRequestInfo.restore(lastRequestInfo.get()));
            }

            return builder;
        }

        private PbOptional<AnfeIpcxMsTeamsSbaBasicConfigServiceState> state;
        private PbOptional<Boolean> personalTrustStoreUpToDate;
        private PbOptional<Boolean> trustedTrustStoreUpToDate;
        private PbOptional<Boolean> basicConfigUpToDate;
        private PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> lastRequestInfo;

        private Builder() {
            this.state = PbOptional.empty();
            this.personalTrustStoreUpToDate = PbOptional.empty();
            this.trustedTrustStoreUpToDate = PbOptional.empty();
            this.basicConfigUpToDate = PbOptional.empty();
            this.lastRequestInfo = PbOptional.empty();
        }

        /**
         * Takes the source's optionals by reference, so copyOf and newBuilder start equal to the
         * source and can then be edited without touching it.
         */
        private Builder(AnfeIpcxMsTeamsSbaBasicConfigServiceStatus pSource) {
            PbArguments.checkNotNull(pSource, "source");

            this.state = pSource.state;
            this.personalTrustStoreUpToDate = pSource.personalTrustStoreUpToDate;
            this.trustedTrustStoreUpToDate = pSource.trustedTrustStoreUpToDate;
            this.basicConfigUpToDate = pSource.basicConfigUpToDate;
            this.lastRequestInfo = pSource.lastRequestInfo;
        }

        public PbOptional<AnfeIpcxMsTeamsSbaBasicConfigServiceState> getState() {
            return state;
        }

        /**
         * Passing PbOptional.empty() clears the field; null is refused by
         * PbArguments.checkNotNull.
         */
        public Builder setState(PbOptional<AnfeIpcxMsTeamsSbaBasicConfigServiceState> pState) {
            PbArguments.checkNotNull(pState, "state");
            this.state = pState;
            return this;
        }

        public Builder setState(AnfeIpcxMsTeamsSbaBasicConfigServiceState pState) {
            return setState(PbOptional.of(pState));
        }

        public PbOptional<Boolean> getPersonalTrustStoreUpToDate() {
            return personalTrustStoreUpToDate;
        }

        public Builder setPersonalTrustStoreUpToDate(PbOptional<Boolean> pPersonalTrustStoreUpToDate) {
            PbArguments.checkNotNull(pPersonalTrustStoreUpToDate, "personalTrustStoreUpToDate");
            this.personalTrustStoreUpToDate = pPersonalTrustStoreUpToDate;
            return this;
        }

        public Builder setPersonalTrustStoreUpToDate(Boolean pPersonalTrustStoreUpToDate) {
            return setPersonalTrustStoreUpToDate(PbOptional.of(pPersonalTrustStoreUpToDate));
        }

        public PbOptional<Boolean> getTrustedTrustStoreUpToDate() {
            return trustedTrustStoreUpToDate;
        }

        public Builder setTrustedTrustStoreUpToDate(PbOptional<Boolean> pTrustedTrustStoreUpToDate) {
            PbArguments.checkNotNull(pTrustedTrustStoreUpToDate, "trustedTrustStoreUpToDate");
            this.trustedTrustStoreUpToDate = pTrustedTrustStoreUpToDate;
            return this;
        }

        public Builder setTrustedTrustStoreUpToDate(Boolean pTrustedTrustStoreUpToDate) {
            return setTrustedTrustStoreUpToDate(PbOptional.of(pTrustedTrustStoreUpToDate));
        }

        public PbOptional<Boolean> getBasicConfigUpToDate() {
            return basicConfigUpToDate;
        }

        public Builder setBasicConfigUpToDate(PbOptional<Boolean> pBasicConfigUpToDate) {
            PbArguments.checkNotNull(pBasicConfigUpToDate, "basicConfigUpToDate");
            this.basicConfigUpToDate = pBasicConfigUpToDate;
            return this;
        }

        public Builder setBasicConfigUpToDate(Boolean pBasicConfigUpToDate) {
            return setBasicConfigUpToDate(PbOptional.of(pBasicConfigUpToDate));
        }

        public PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> getLastRequestInfo() {
            return lastRequestInfo;
        }

        public Builder setLastRequestInfo(PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> pLastRequestInfo) {
            PbArguments.checkNotNull(pLastRequestInfo, "lastRequestInfo");
            this.lastRequestInfo = pLastRequestInfo;
            return this;
        }

        public Builder setLastRequestInfo(AnfeIpcxMsTeamsSbaHttpRequestInfo pLastRequestInfo) {
            return setLastRequestInfo(PbOptional.of(pLastRequestInfo));
        }

        /**
         * Each call creates a new instance; the builder stays usable and later changes do not
         * reach instances already built.
         */
        public AnfeIpcxMsTeamsSbaBasicConfigServiceStatus build() {
            return new AnfeIpcxMsTeamsSbaBasicConfigServiceStatus(this);
        }

        public PbStore store(PbStoreOptions pStoreOptions) {
            return build().store(pStoreOptions);
        }

        /**
         * hashCode, equals and toString each build a fresh instance per call, so two builders are
         * equal exactly when the instances they would build are equal, and no hash is cached on
         * the builder.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object pObj) {
            if (this == pObj) {
                return true;
            }
            if (!(pObj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) pObj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Addresses of the plain values; store and restore both look fields up by these strings, so
     * changing one means stores written earlier no longer yield that field on restore.
     */
    private enum Values implements PbStoreField {

        STATE("state"),
        PERSONAL_TRUST_STORE_UP_TO_DATE("personalTrustStoreUpToDate"),
        BASIC_CONFIG_UP_TO_DATE("basicConfigUpToDate"),
        TRUSTED_TRUST_STORE_UP_TO_DATE("trustedTrustStoreUpToDate");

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
     * Addresses of nested stores, kept apart from Values because these are written with setStore
     * and read with getStore rather than as plain values.
     */
    private enum Stores implements PbStoreField {
        LAST_REQUEST_INFO("lastRequestInfo");

        private final PbStoreAddress address;

        private Stores(String pAddress) {
            PbArguments.checkNotNull(pAddress, "address");
            this.address = PbStoreAddress.newInstance(pAddress);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
