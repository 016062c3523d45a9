/*
 * Holds an immutable set of SIP dialog settings, each kept as a PbDefaultable so that "not set"
 * stays distinct from an explicit value; the static get…Default methods give the value that
 * applies when a field is unset. Instances come only from the nested Builder, which can start
 * empty, copy an existing instance, or restore from a PbStore. store turns an instance into a
 * PbStore under the keys held by the Values enum, and Builder.restore reads the same keys back.
 * hashCode caches its result in a non-final field, and equals uses that cache to reject early. The
 * Builder's hashCode, equals, store and toString each build a fresh SipdiOptions and delegate to
 * it.
 */
package de.galberex.xzwo.sipdi;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipdiOptions {
    /**
     * The queue-length default is a present value of 30, not an empty optional. An unset field is
     * therefore written as 30 when defaults are included, while an explicit empty optional is a
     * separate choice.
     */
    private static final PbOptional<PbIntPositive> MAX_RECEIVE_QUEUE_LENGTH_DEFAULT = PbOptional.of(PbIntPositive.valueOf(30));
    /**
     * Built from a fresh Builder, so every field is unset. The default getters and store then
     * supply the static defaults.
     */
    private static final SipdiOptions DEFAULT_INSTANCE = new SipdiOptions(Builder.newInstance());
    private final PbDefaultable<Boolean> earlyDialogUpdate;
    private final PbDefaultable<Boolean> rfc3261FromToResponse;
    private final PbDefaultable<Boolean> rfc3325Response;
    private final PbDefaultable<Boolean> remotePartyIdResponse;
    /**
     * Three states are possible here: unset, explicitly empty (persisted as -1), or an explicit
     * positive value.
     */
    private final PbDefaultable<PbOptional<PbIntPositive>> maxReceiveQueueLength;
    private final PbDefaultable<Boolean> randomCseq;
    private final PbDefaultable<Boolean> maintainIncomingFlows;
    /**
     * Cached result of hashCode, where 0 means "not yet computed". Threads that race on it compute
     * the same number from final fields, so at worst the work is done twice.
     */
    private int hash;

    public static SipdiOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys that are absent from the store, or hold values that cannot be read, leave their fields
     * unset in the result.
     */
    public static SipdiOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Returns a copy of the store with every key this class knows deleted, leaving only entries it
     * does not handle. A caller can keep those entries alongside a restored instance.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (final PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        // Stores declares no constants, so this loop deletes nothing.
        for (final PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    public static boolean getEarlyDialogUpdateDefault() {
        return true;
    }

    public static boolean getRfc3261FromToResponseDefault() {
        return false;
    }

    public static boolean getRfc3325ResponseDefault() {
        return true;
    }

    public static boolean getRemotePartyIdResponseDefault() {
        return true;
    }

    public static PbOptional<PbIntPositive> getMaxReceiveQueueLengthDefault() {
        return MAX_RECEIVE_QUEUE_LENGTH_DEFAULT;
    }

    public static boolean getRandomCseqDefault() {
        return true;
    }

    public static boolean getMaintainIncomingFlowsDefault() {
        return true;
    }

    /**
     * Copies the builder's references. The builder's setters replace references rather than change
     * them, so later calls on the builder do not reach this instance.
     */
    private SipdiOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.earlyDialogUpdate = builder.earlyDialogUpdate;
        this.rfc3261FromToResponse = builder.rfc3261FromToResponse;
        this.rfc3325Response = builder.rfc3325Response;
        this.remotePartyIdResponse = builder.remotePartyIdResponse;
        this.maxReceiveQueueLength = builder.maxReceiveQueueLength;
        this.randomCseq = builder.randomCseq;
        this.maintainIncomingFlows = builder.maintainIncomingFlows;
    }

    public PbDefaultable<Boolean> getEarlyDialogUpdate() {
        return earlyDialogUpdate;
    }

    public PbDefaultable<Boolean> getRfc3261FromToResponse() {
        return rfc3261FromToResponse;
    }

    public PbDefaultable<Boolean> getRfc3325Response() {
        return rfc3325Response;
    }

    public PbDefaultable<Boolean> getRemotePartyIdResponse() {
        return remotePartyIdResponse;
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getMaxReceiveQueueLength() {
        return maxReceiveQueueLength;
    }

    public PbDefaultable<Boolean> getRandomCseq() {
        return randomCseq;
    }

    public PbDefaultable<Boolean> getMaintainIncomingFlows() {
        return maintainIncomingFlows;
    }

    /**
     * Each field is written only when it is explicitly set, or when includeDefaults is true. In
     * the second case an unset field contributes its static default through orDefault. For
     * example, with every field unset, store(false) yields an empty store and store(true) yields
     * seven entries.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (!earlyDialogUpdate.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.EARLY_DIALOG_UPDATE.getAddress(), earlyDialogUpdate.orDefault(getEarlyDialogUpdateDefault()).booleanValue());
        }
        // The constant RFC_3325_FROM_TO_RESPONSE carries the key "rfc3261FromToResponse".
        // Builder.restore reads through the same constant, so writing and reading stay paired.
        if (!rfc3261FromToResponse.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.RFC_3325_FROM_TO_RESPONSE.getAddress(), rfc3261FromToResponse.orDefault(getRfc3261FromToResponseDefault()).booleanValue());
        }
        if (!rfc3325Response.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.RFC_3325_RESPONSE.getAddress(), rfc3325Response.orDefault(getRfc3325ResponseDefault()).booleanValue());
        }
        if (!remotePartyIdResponse.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.REMOTE_PARTY_ID_RESPONSE.getAddress(), remotePartyIdResponse.orDefault(getRemotePartyIdResponseDefault()).booleanValue());
        }
        // A PbStore int cannot hold "no limit", so an empty optional is written as -1. For
        // example, an explicit empty optional stores -1, and an unset field with includeDefaults
        // stores 30. Builder.restore maps -1 back to an empty optional.
        if (!maxReceiveQueueLength.isDefault() || includeDefaults) {
            final PbOptional<PbIntPositive> value = maxReceiveQueueLength.orDefault(getMaxReceiveQueueLengthDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), -1);
            }
        }
        if (!randomCseq.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.RANDOM_CSEQ.getAddress(), randomCseq.orDefault(getRandomCseqDefault()).booleanValue());
        }
        if (!maintainIncomingFlows.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.MAINTAIN_INCOMING_FLOWS.getAddress(), maintainIncomingFlows.orDefault(getMaintainIncomingFlowsDefault()).booleanValue());
        }
        return storeBuilder.build();
    }

    /**
     * The new builder starts with this instance's field references. Edits to the builder produce a
     * new instance on build and leave this one unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of all seven fields. If the combined value happens to
        // be 0, it cannot be told apart from "not computed" and is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + earlyDialogUpdate.hashCode();
            result = prime * result + rfc3261FromToResponse.hashCode();
            result = prime * result + rfc3325Response.hashCode();
            result = prime * result + remotePartyIdResponse.hashCode();
            result = prime * result + maxReceiveQueueLength.hashCode();
            result = prime * result + randomCseq.hashCode();
            result = prime * result + maintainIncomingFlows.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipdiOptions)) {
            return false;
        }
        final SipdiOptions other = (SipdiOptions) obj;
        // Both hashes are cached only after hashCode has run. Unequal cached values prove the
        // objects differ, so the field-by-field comparison is skipped. A zero hash on either side
        // forces the full comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!earlyDialogUpdate.equals(other.earlyDialogUpdate)) {
            return false;
        }
        if (!rfc3261FromToResponse.equals(other.rfc3261FromToResponse)) {
            return false;
        }
        if (!rfc3325Response.equals(other.rfc3325Response)) {
            return false;
        }
        if (!remotePartyIdResponse.equals(other.remotePartyIdResponse)) {
            return false;
        }
        if (!maxReceiveQueueLength.equals(other.maxReceiveQueueLength)) {
            return false;
        }
        if (!randomCseq.equals(other.randomCseq)) {
            return false;
        }
        if (!maintainIncomingFlows.equals(other.maintainIncomingFlows)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the text lists only explicitly set fields. A default instance
        // therefore prints as an empty store.
        return store(false).toString();
    }

    /**
     * Maps each setting to the string key used in PbStore. Changing a string changes which stored
     * key is read and written, so existing stores would no longer restore that field.
     */
    private enum Values implements PbStoreField {
        EARLY_DIALOG_UPDATE("earlyDialogUpdate"),
        RFC_3325_FROM_TO_RESPONSE("rfc3261FromToResponse"),
        RFC_3325_RESPONSE("rfc3325Response"),
        REMOTE_PARTY_ID_RESPONSE("remotePartyIdResponse"),
        MAX_RECEIVE_QUEUE_LENGTH("maxReceiveQueueLength"),
        RANDOM_CSEQ("randomCseq"),
        MAINTAIN_INCOMING_FLOWS("maintainIncomingFlows");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Holds addresses of nested stores. It has no constants, so its constructor never runs and
     * restoreUnknownOptions removes no sub-stores.
     */
    private enum Stores implements PbStoreField {
        ;
        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Mutable counterpart of SipdiOptions. All fields start unset, and each setter returns this so
     * calls can be chained.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipdiOptions source) {
            return new Builder(source);
        }

        /**
         * Only fields whose key is present and readable are set. Everything else stays unset, so a
         * partial store yields a partially configured builder.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> earlyDialogUpdate = store.getValueBool(Values.EARLY_DIALOG_UPDATE.getAddress());
            if (earlyDialogUpdate.isPresent()) {
                builder.setEarlyDialogUpdate(earlyDialogUpdate.get());
            }

            final PbOptional<Boolean> rfc3261FromToResponse = store.getValueBool(Values.RFC_3325_FROM_TO_RESPONSE.getAddress());
            if (rfc3261FromToResponse.isPresent()) {
                builder.setRfc3261FromToResponse(rfc3261FromToResponse.get());
            }

            final PbOptional<Boolean> rfc3325Response = store.getValueBool(Values.RFC_3325_RESPONSE.getAddress());
            if (rfc3325Response.isPresent()) {
                builder.setRfc3325Response(rfc3325Response.get());
            }

            final PbOptional<Boolean> remotePartyIdResponse = store.getValueBool(Values.REMOTE_PARTY_ID_RESPONSE.getAddress());
            if (remotePartyIdResponse.isPresent()) {
                builder.setRemotePartyIdResponse(remotePartyIdResponse.get());
            }

            final PbOptional<Integer> maxReceiveQueueLengthInt = store.getValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress());
            if (maxReceiveQueueLengthInt.isPresent()) {
                // -1 is the persisted marker written by store for an explicit empty optional.
                if (maxReceiveQueueLengthInt.get().intValue() == -1) {
                    builder.setMaxReceiveQueueLength(PbOptional.empty());
                } else {
                    // Any other int goes through PbIntPositive.fromInt. If that yields no value,
                    // the field is left unset rather than failing the whole restore.
                    final PbOptional<PbIntPositive> maxReceiveQueueLength = PbIntPositive.fromInt(maxReceiveQueueLengthInt);
                    if (maxReceiveQueueLength.isPresent()) {
                        builder.setMaxReceiveQueueLength(maxReceiveQueueLength);
                    }
                }
            }

            final PbOptional<Boolean> randomCseq = store.getValueBool(Values.RANDOM_CSEQ.getAddress());
            if (randomCseq.isPresent()) {
                builder.setRandomCseq(randomCseq.get());
            }

            final PbOptional<Boolean> maintainIncomingFlows = store.getValueBool(Values.MAINTAIN_INCOMING_FLOWS.getAddress());
            if (maintainIncomingFlows.isPresent()) {
                builder.setMaintainIncomingFlows(maintainIncomingFlows.get());
            }
            return builder;
        }

        private PbDefaultable<Boolean> earlyDialogUpdate = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3261FromToResponse = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3325Response = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> remotePartyIdResponse = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> maxReceiveQueueLength = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> randomCseq = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> maintainIncomingFlows = PbDefaultable.getDefault();

        private Builder() {
        }

        /**
         * Shares the source's field references. Setters on this builder reassign them and do not
         * touch the source.
         */
        private Builder(final SipdiOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.earlyDialogUpdate = source.earlyDialogUpdate;
            this.rfc3261FromToResponse = source.rfc3261FromToResponse;
            this.rfc3325Response = source.rfc3325Response;
            this.remotePartyIdResponse = source.remotePartyIdResponse;
            this.maxReceiveQueueLength = source.maxReceiveQueueLength;
            this.randomCseq = source.randomCseq;
            this.maintainIncomingFlows = source.maintainIncomingFlows;
        }

        public PbDefaultable<Boolean> getEarlyDialogUpdate() {
            return earlyDialogUpdate;
        }

        /**
         * The checked setter that every overload for this field ends in. A null PbDefaultable is
         * rejected here.
         */
        public Builder setEarlyDialogUpdate(final PbDefaultable<Boolean> earlyDialogUpdate) {
            PbArguments.checkNotNull(earlyDialogUpdate, "earlyDialogUpdate");
            this.earlyDialogUpdate = earlyDialogUpdate;
            return this;
        }

        /**
         * Wraps the value as an explicit setting through PbDefaultable.of, so even a value equal
         * to the default counts as set and is written by store(false).
         */
        public Builder setEarlyDialogUpdate(final Boolean earlyDialogUpdate) {
            return setEarlyDialogUpdate(PbDefaultable.of(earlyDialogUpdate));
        }

        public Builder setEarlyDialogUpdate(final boolean earlyDialogUpdate) {
            return setEarlyDialogUpdate(PbDefaultable.of(Boolean.valueOf(earlyDialogUpdate)));
        }

        public PbDefaultable<Boolean> getRfc3261FromToResponse() {
            return rfc3261FromToResponse;
        }

        public Builder setRfc3261FromToResponse(final PbDefaultable<Boolean> rfc3261FromToResponse) {
            PbArguments.checkNotNull(rfc3261FromToResponse, "rfc3261FromToResponse");
            this.rfc3261FromToResponse = rfc3261FromToResponse;
            return this;
        }

        public Builder setRfc3261FromToResponse(final Boolean rfc3261FromToResponse) {
            return setRfc3261FromToResponse(PbDefaultable.of(rfc3261FromToResponse));
        }

        public Builder setRfc3261FromToResponse(final boolean rfc3261FromToResponse) {
            return setRfc3261FromToResponse(PbDefaultable.of(Boolean.valueOf(rfc3261FromToResponse)));
        }

        public PbDefaultable<Boolean> getRfc3325Response() {
            return rfc3325Response;
        }

        public Builder setRfc3325Response(final PbDefaultable<Boolean> rfc3325Response) {
            PbArguments.checkNotNull(rfc3325Response, "rfc3325Response");
            this.rfc3325Response = rfc3325Response;
            return this;
        }

        public Builder setRfc3325Response(final Boolean rfc3325Response) {
            return setRfc3325Response(PbDefaultable.of(rfc3325Response));
        }

        public Builder setRfc3325Response(final boolean rfc3325Response) {
            return setRfc3325Response(PbDefaultable.of(Boolean.valueOf(rfc3325Response)));
        }

        public PbDefaultable<Boolean> getRemotePartyIdResponse() {
            return remotePartyIdResponse;
        }

        public Builder setRemotePartyIdResponse(final PbDefaultable<Boolean> remotePartyIdResponse) {
            PbArguments.checkNotNull(remotePartyIdResponse, "remotePartyIdResponse");
            this.remotePartyIdResponse = remotePartyIdResponse;
            return this;
        }

        public Builder setRemotePartyIdResponse(final Boolean remotePartyIdResponse) {
            return setRemotePartyIdResponse(PbDefaultable.of(remotePartyIdResponse));
        }

        public Builder setRemotePartyIdResponse(final boolean remotePartyIdResponse) {
            return setRemotePartyIdResponse(PbDefaultable.of(Boolean.valueOf(remotePartyIdResponse)));
        }

        public PbDefaultable<PbOptional<PbIntPositive>> getMaxReceiveQueueLength() {
            return maxReceiveQueueLength;
        }

        public Builder setMaxReceiveQueueLength(final PbDefaultable<PbOptional<PbIntPositive>> maxReceiveQueueLength) {
            PbArguments.checkNotNull(maxReceiveQueueLength, "maxReceiveQueueLength");
            this.maxReceiveQueueLength = maxReceiveQueueLength;
            return this;
        }

        /**
         * Overload chain for the queue length: int goes through PbIntPositive.valueOf, then
         * PbOptional.of, then PbDefaultable.of, and ends in the checked setter above.
         */
        public Builder setMaxReceiveQueueLength(final PbOptional<PbIntPositive> maxReceiveQueueLength) {
            return setMaxReceiveQueueLength(PbDefaultable.of(maxReceiveQueueLength));
        }

        public Builder setMaxReceiveQueueLength(final PbIntPositive maxReceiveQueueLength) {
            return setMaxReceiveQueueLength(PbOptional.of(maxReceiveQueueLength));
        }

        public Builder setMaxReceiveQueueLength(final int maxReceiveQueueLength) {
            return setMaxReceiveQueueLength(PbIntPositive.valueOf(maxReceiveQueueLength));
        }

        public PbDefaultable<Boolean> getRandomCseq() {
            return randomCseq;
        }

        public Builder setRandomCseq(final PbDefaultable<Boolean> randomCseq) {
            PbArguments.checkNotNull(randomCseq, "randomCseq");
            this.randomCseq = randomCseq;
            return this;
        }

        public Builder setRandomCseq(final Boolean randomCseq) {
            return setRandomCseq(PbDefaultable.of(randomCseq));
        }

        /**
         * Goes through the Boolean overload instead of calling PbDefaultable.of directly. The
         * result is the same explicit setting.
         */
        public Builder setRandomCseq(final boolean randomCseq) {
            return setRandomCseq(Boolean.valueOf(randomCseq));
        }

        public PbDefaultable<Boolean> getMaintainIncomingFlows() {
            return maintainIncomingFlows;
        }

        public Builder setMaintainIncomingFlows(final PbDefaultable<Boolean> maintainIncomingFlows) {
            PbArguments.checkNotNull(maintainIncomingFlows, "maintainIncomingFlows");
            this.maintainIncomingFlows = maintainIncomingFlows;
            return this;
        }

        public Builder setMaintainIncomingFlows(final Boolean maintainIncomingFlows) {
            return setMaintainIncomingFlows(PbDefaultable.of(maintainIncomingFlows));
        }

        public Builder setMaintainIncomingFlows(final boolean maintainIncomingFlows) {
            return setMaintainIncomingFlows(Boolean.valueOf(maintainIncomingFlows));
        }

        /**
         * Snapshots the current field references. The builder can keep being changed and built
         * again.
         */
        public SipdiOptions build() {
            return new SipdiOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builds a new SipdiOptions on every call, so the builder caches nothing. The value
         * changes whenever a setter changes a field, so a builder should not be changed while it
         * is a key in a hash-based collection.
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
    }
}
