/*
 * Holds one registered endpoint's status as an immutable value and converts it to and from a
 * PbStore. Instances are made only through the nested Builder. The builder can be filled from a
 * NodeDetailStatusRegisteredSfBEndpoint, copied from an existing instance, or restored from a
 * store written by store(), and build() copies its eight fields into a new object. store() and
 * Builder.restore use the same Values keys, so a round trip keeps the URIs and the present
 * optionals, provided each enum's stored form is one its fromString accepts. equals, hashCode and
 * toString on both the value and the builder all derive from these same eight fields.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.NodeDetailStatusRegisteredSfBEndpoint;
import de.galberex.anynodemon.status.UcmaEndpointFailedReason;
import de.galberex.anynodemon.status.UcmaEndpointRegisterState;
import de.galberex.anynodemon.status.UcmaEndpointTerminatedReason;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable snapshot of one registered endpoint; sipUri and lineUri are always non-null and
 * default to the empty string, while the other fields are Optional and are written to a store only
 * when present.
 */
public final class MonitorNodeDetailStatusRegisteredSfBEndpoint {

    /**
     * Store keys for each field; renaming a key string breaks restoring stores written under the
     * old name.
     */
    private enum Values implements PbStoreField {
        /**
         * There are eight keys, one per instance field. store() and Builder.restore both look up
         * these constants, so adding a field means adding a key here and extending both methods.
         */
        SIP_URI("sipUri"), LINE_URI("lineUri"), USER_NAME("userName"),
        ORGANIZATIONAL_UNIT("organizationalUnit"), COMMON_AREA_PHONE("commonAreaPhone"),
        REGISTER_STATE("registerState"), FAILED_REASON("failedReason"), TERMINATED_REASON("terminatedReason");

        /**
         * This is built once per constant when the enum loads, so every call to getAddress on a
         * constant returns the same PbStoreAddress object.
         */
        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * This is built from a fresh builder, so it holds an empty sipUri, an empty lineUri and six
     * empty optionals. Its store() therefore writes only the two URI keys.
     */
    private static final MonitorNodeDetailStatusRegisteredSfBEndpoint DEFAULT_INSTANCE =
            new MonitorNodeDetailStatusRegisteredSfBEndpoint(Builder.newInstance());

    public static MonitorNodeDetailStatusRegisteredSfBEndpoint getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Copies the Ucma fields of the source endpoint through the builder. A null endpoint is
     * rejected by Builder.newInstance.
     */
    public static MonitorNodeDetailStatusRegisteredSfBEndpoint newInstance(NodeDetailStatusRegisteredSfBEndpoint endpoint) {
        return Builder.newInstance(endpoint).build();
    }

    /**
     * Inverse of store(): keys missing from the store fall back to the builder defaults. Restoring
     * a store with none of these keys therefore yields an instance equal to the default one.
     */
    public static MonitorNodeDetailStatusRegisteredSfBEndpoint restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * sipUri and lineUri are plain strings because the builder never lets them become null. The
     * remaining six use PbOptional so that an absent value can be told apart from a present one.
     */
    private final String sipUri;
    private final String lineUri;
    private final PbOptional<String> userName;
    private final PbOptional<String> organizationalUnit;
    private final PbOptional<Boolean> commonAreaPhone;
    private final PbOptional<UcmaEndpointRegisterState> registerState;
    private final PbOptional<UcmaEndpointFailedReason> failedReason;
    private final PbOptional<UcmaEndpointTerminatedReason> terminatedReason;

    /**
     * Copies the builder's current field references. Builder setters replace their field rather
     * than changing it in place, so later builder calls do not reach this instance.
     */
    private MonitorNodeDetailStatusRegisteredSfBEndpoint(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        sipUri = builder.sipUri;
        lineUri = builder.lineUri;
        userName = builder.userName;
        organizationalUnit = builder.organizationalUnit;
        commonAreaPhone = builder.commonAreaPhone;
        registerState = builder.registerState;
        failedReason = builder.failedReason;
        terminatedReason = builder.terminatedReason;
    }

    public String getSipUri() {
        return sipUri;
    }

    public String getLineUri() {
        return lineUri;
    }

    public PbOptional<String> getUserName() {
        return userName;
    }

    public PbOptional<String> getOrganizationalUnit() {
        return organizationalUnit;
    }

    public PbOptional<Boolean> getCommonAreaPhone() {
        return commonAreaPhone;
    }

    public PbOptional<UcmaEndpointRegisterState> getRegisterState() {
        return registerState;
    }

    public PbOptional<UcmaEndpointFailedReason> getFailedReason() {
        return failedReason;
    }

    public PbOptional<UcmaEndpointTerminatedReason> getTerminatedReason() {
        return terminatedReason;
    }

    /**
     * The two URIs are always written, even when empty, while each optional adds a key only when
     * present. For example, an endpoint with only sipUri and registerState set produces three
     * keys: sipUri, an empty lineUri, and registerState.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SIP_URI.getAddress(), sipUri);
        storeBuilder.setValue(Values.LINE_URI.getAddress(), lineUri);
        // Absent optionals are left out of the store entirely, so restore sees a missing key and
        // keeps the field empty.
        if (userName.isPresent())
            storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.get());
        if (organizationalUnit.isPresent())
            storeBuilder.setValue(Values.ORGANIZATIONAL_UNIT.getAddress(), organizationalUnit.get());
        if (commonAreaPhone.isPresent())
            storeBuilder.setValueBool(Values.COMMON_AREA_PHONE.getAddress(), commonAreaPhone.get());
        if (registerState.isPresent())
            storeBuilder.setValue(Values.REGISTER_STATE.getAddress(), registerState.get());
        if (failedReason.isPresent())
            storeBuilder.setValue(Values.FAILED_REASON.getAddress(), failedReason.get());
        if (terminatedReason.isPresent())
            storeBuilder.setValue(Values.TERMINATED_REASON.getAddress(), terminatedReason.get());
        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's values. Since the instance has no setters,
     * this is how a modified copy is derived.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash; 0 means not yet computed, so an object whose real hash is 0 recomputes it on
     * every call. The fields are final, so caching without synchronization only risks a repeated
     * computation.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Reading the field once into a local keeps the zero check and the returned value
        // consistent with each other.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            // Fields are combined with multiplier 31 in declaration order. If every field hashed
            // to h, the result would go from 1 to 31+h after sipUri, then to 31*(31+h)+h after
            // lineUri, and so on, wrapping on int overflow.
            result = 1;
            result = prime * result + sipUri.hashCode();
            result = prime * result + lineUri.hashCode();
            result = prime * result + userName.hashCode();
            result = prime * result + organizationalUnit.hashCode();
            result = prime * result + commonAreaPhone.hashCode();
            result = prime * result + registerState.hashCode();
            result = prime * result + failedReason.hashCode();
            result = prime * result + terminatedReason.hashCode();
            // The hash is stored only after all eight fields are folded in, so the cache never
            // holds a partial value.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof MonitorNodeDetailStatusRegisteredSfBEndpoint)) return false;
        MonitorNodeDetailStatusRegisteredSfBEndpoint other = (MonitorNodeDetailStatusRegisteredSfBEndpoint) obj;
        // Both hashes are only compared once both are cached; different cached hashes prove
        // inequality without comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) return false;

        // The comparison stops at the first differing field. It covers the same eight fields as
        // hashCode, which keeps equal objects hashing alike.
        if (!sipUri.equals(other.sipUri)) return false;
        if (!lineUri.equals(other.lineUri)) return false;
        if (!userName.equals(other.userName)) return false;
        if (!organizationalUnit.equals(other.organizationalUnit)) return false;
        if (!commonAreaPhone.equals(other.commonAreaPhone)) return false;
        if (!registerState.equals(other.registerState)) return false;
        if (!failedReason.equals(other.failedReason)) return false;
        if (!terminatedReason.equals(other.terminatedReason)) return false;

        return true;
    }

    @Override
    public String toString() {
        // Prints the same layout that store() writes, so absent optionals do not appear in the
        // text.
        return store().toString();
    }

    /**
     * This is the mutable counterpart of the value class, with no synchronization. One builder can
     * produce any number of independent instances through build().
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(NodeDetailStatusRegisteredSfBEndpoint endpoint) {
            PbArguments.checkNotNull(endpoint, "endpoint");
            Builder builder = newInstance();
            // Each getter's result goes to the setter overload that matches its type. Every setter
            // returns this, so the whole copy is one chain.
            builder.setSipUri(endpoint.getUcmaEndpointSipUri())
                    .setLineUri(endpoint.getUcmaEndpointLineUri())
                    .setUserName(endpoint.getUcmaEndpointUserName())
                    .setOrganizationalUnit(endpoint.getUcmaEndpointOrganizationalUnit())
                    .setCommonAreaPhone(endpoint.getUcmaEndpointCommonAreaPhone())
                    .setRegisterState(endpoint.getUcmaEndpointRegisterState())
                    .setFailedReason(endpoint.getUcmaEndpointFailedReason())
                    .setTerminatedReason(endpoint.getUcmaEndpointTerminatedReason());
            return builder;
        }

        /**
         * A null source is rejected inside the private constructor.
         */
        public static Builder copyOf(MonitorNodeDetailStatusRegisteredSfBEndpoint source) {
            return new Builder(source);
        }

        /**
         * Missing keys leave the builder defaults in place: empty strings for the URIs and empty
         * optionals for the rest. Enum values go through fromString, and a value it does not
         * recognise is dropped the same way.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The URIs are unwrapped before setting because their setters take plain strings. The
            // optional fields below hand over the Optional read from the store.
            PbOptional<String> sipUri = store.getValue(Values.SIP_URI.getAddress());
            if (sipUri.isPresent()) builder.setSipUri(sipUri.get());
            PbOptional<String> lineUri = store.getValue(Values.LINE_URI.getAddress());
            if (lineUri.isPresent()) builder.setLineUri(lineUri.get());
            PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
            // The Optional read from the store is stored as is. When the key is missing, the field
            // stays at its empty default.
            if (userName.isPresent()) builder.setUserName(userName);
            PbOptional<String> organizationalUnit = store.getValue(Values.ORGANIZATIONAL_UNIT.getAddress());
            if (organizationalUnit.isPresent()) builder.setOrganizationalUnit(organizationalUnit);
            // This is read with getValueBool to match the setValueBool write in store().
            PbOptional<Boolean> commonAreaPhone = store.getValueBool(Values.COMMON_AREA_PHONE.getAddress());
            if (commonAreaPhone.isPresent()) builder.setCommonAreaPhone(commonAreaPhone);
            // fromString receives the Optional straight from the store, so an absent key yields an
            // empty result here as well.
            PbOptional<UcmaEndpointRegisterState> registerState = UcmaEndpointRegisterState.fromString(store.getValue(Values.REGISTER_STATE.getAddress()));
            if (registerState.isPresent()) builder.setRegisterState(registerState);
            PbOptional<UcmaEndpointFailedReason> failedReason = UcmaEndpointFailedReason.fromString(store.getValue(Values.FAILED_REASON.getAddress()));
            if (failedReason.isPresent()) builder.setFailedReason(failedReason);
            PbOptional<UcmaEndpointTerminatedReason> terminatedReason = UcmaEndpointTerminatedReason.fromString(store.getValue(Values.TERMINATED_REASON.getAddress()));
            if (terminatedReason.isPresent()) builder.setTerminatedReason(terminatedReason);
            return builder;
        }

        /**
         * Non-null defaults keep hashCode and equals free of null checks for the two required
         * URIs.
         */
        private String sipUri = "";
        private String lineUri = "";
        /**
         * Every optional starts empty, so a fresh builder builds an instance equal to the default
         * one.
         */
        private PbOptional<String> userName = PbOptional.empty();
        private PbOptional<String> organizationalUnit = PbOptional.empty();
        private PbOptional<Boolean> commonAreaPhone = PbOptional.empty();
        private PbOptional<UcmaEndpointRegisterState> registerState = PbOptional.empty();
        private PbOptional<UcmaEndpointFailedReason> failedReason = PbOptional.empty();
        private PbOptional<UcmaEndpointTerminatedReason> terminatedReason = PbOptional.empty();

        /**
         * The constructor is private, so builders come only from the static factories.
         */
        private Builder() {
        }

        /**
         * Field values are shared with the source rather than copied; this holds because the
         * strings are immutable and the Optional fields are final.
         */
        private Builder(MonitorNodeDetailStatusRegisteredSfBEndpoint source) {
            PbArguments.checkNotNull(source, "source");
            sipUri = source.sipUri;
            lineUri = source.lineUri;
            userName = source.userName;
            organizationalUnit = source.organizationalUnit;
            commonAreaPhone = source.commonAreaPhone;
            registerState = source.registerState;
            failedReason = source.failedReason;
            terminatedReason = source.terminatedReason;
        }

        public String getSipUri() {
            return sipUri;
        }

        /**
         * Null is rejected, which upholds the value class's non-null URI fields. There is no
         * Optional overload because a URI is never absent.
         */
        public Builder setSipUri(String sipUri) {
            PbArguments.checkNotNull(sipUri, "sipUri");
            this.sipUri = sipUri;
            return this;
        }

        public String getLineUri() {
            return lineUri;
        }

        public Builder setLineUri(String lineUri) {
            PbArguments.checkNotNull(lineUri, "lineUri");
            this.lineUri = lineUri;
            return this;
        }

        public PbOptional<String> getUserName() {
            return userName;
        }

        /**
         * An empty Optional clears the field; only a null Optional reference is rejected.
         */
        public Builder setUserName(PbOptional<String> userName) {
            PbArguments.checkNotNull(userName, "userName");
            this.userName = userName;
            return this;
        }

        /**
         * Wraps with Optional.of, so passing null here is rejected instead of clearing the field;
         * to clear it, pass Optional.empty() to the Optional overload.
         */
        public Builder setUserName(String userName) {
            return setUserName(PbOptional.of(userName));
        }

        public PbOptional<String> getOrganizationalUnit() {
            return organizationalUnit;
        }

        public Builder setOrganizationalUnit(PbOptional<String> organizationalUnit) {
            PbArguments.checkNotNull(organizationalUnit, "organizationalUnit");
            this.organizationalUnit = organizationalUnit;
            return this;
        }

        /**
         * Wraps the value the same way as setUserName(String). The other single-value setters
         * below follow the same pattern.
         */
        public Builder setOrganizationalUnit(String organizationalUnit) {
            return setOrganizationalUnit(PbOptional.of(organizationalUnit));
        }

        public PbOptional<Boolean> getCommonAreaPhone() {
            return commonAreaPhone;
        }

        public Builder setCommonAreaPhone(PbOptional<Boolean> commonAreaPhone) {
            PbArguments.checkNotNull(commonAreaPhone, "commonAreaPhone");
            this.commonAreaPhone = commonAreaPhone;
            return this;
        }

        public Builder setCommonAreaPhone(Boolean commonAreaPhone) {
            return setCommonAreaPhone(PbOptional.of(commonAreaPhone));
        }

        /**
         * The primitive overload is needed alongside the Boolean one so that literal true and
         * false do not resolve ambiguously against the Optional overload.
         */
        public Builder setCommonAreaPhone(boolean commonAreaPhone) {
            return setCommonAreaPhone(PbOptional.of(commonAreaPhone));
        }

        public PbOptional<UcmaEndpointRegisterState> getRegisterState() {
            return registerState;
        }

        public Builder setRegisterState(PbOptional<UcmaEndpointRegisterState> registerState) {
            PbArguments.checkNotNull(registerState, "registerState");
            this.registerState = registerState;
            return this;
        }

        public Builder setRegisterState(UcmaEndpointRegisterState registerState) {
            return setRegisterState(PbOptional.of(registerState));
        }

        public PbOptional<UcmaEndpointFailedReason> getFailedReason() {
            return failedReason;
        }

        public Builder setFailedReason(PbOptional<UcmaEndpointFailedReason> failedReason) {
            PbArguments.checkNotNull(failedReason, "failedReason");
            this.failedReason = failedReason;
            return this;
        }

        public Builder setFailedReason(UcmaEndpointFailedReason failedReason) {
            return setFailedReason(PbOptional.of(failedReason));
        }

        public PbOptional<UcmaEndpointTerminatedReason> getTerminatedReason() {
            return terminatedReason;
        }

        public Builder setTerminatedReason(PbOptional<UcmaEndpointTerminatedReason> terminatedReason) {
            PbArguments.checkNotNull(terminatedReason, "terminatedReason");
            this.terminatedReason = terminatedReason;
            return this;
        }

        public Builder setTerminatedReason(UcmaEndpointTerminatedReason terminatedReason) {
            return setTerminatedReason(PbOptional.of(terminatedReason));
        }

        /**
         * Each call returns a new instance holding the current values, so the builder can keep
         * changing and be built again.
         */
        public MonitorNodeDetailStatusRegisteredSfBEndpoint build() {
            return new MonitorNodeDetailStatusRegisteredSfBEndpoint(this);
        }

        /**
         * Builds first and delegates, so the store matches what build() would produce at this
         * moment.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Equality and hashing go through a freshly built instance, so two builders are equal
         * exactly when they would build equal endpoints. Each call builds a new object, and the
         * result changes whenever the builder is mutated.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // Equality is limited to other builders, so a builder never equals a built endpoint
            // even when the values match.
            if (!(obj instanceof Builder)) return false;
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Text comes from a built instance, so a builder prints the same string as the
            // endpoint it would build.
            return build().toString();
        }
    }
}
