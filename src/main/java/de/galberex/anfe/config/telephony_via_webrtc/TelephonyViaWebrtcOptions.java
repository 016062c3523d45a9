/*
 * Holds the optional WebRTC server stack name, the optional media negotiation stack name and a
 * store of every entry this class does not recognize, and converts them to and from a PbStore and
 * a TelwebrtcOptions. Instances are made only through the nested Builder, whose current values are
 * copied into final fields. Restoring takes a copy of the input store, deletes the known addresses
 * listed in Values and Stores, and keeps what remains as unknown options. Storing does the
 * reverse: it writes each name that is present, then merges the unknown options back in. The hash
 * code is computed on first use and cached, and equals uses the cached hashes to reject unequal
 * objects early.
 */
package de.galberex.anfe.config.telephony_via_webrtc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telwebrtc.TelwebrtcOptions;

public class TelephonyViaWebrtcOptions {
    /**
     * Built from a fresh builder, so both names are empty and the unknown options are the empty
     * store; the stack record uses it as its config default.
     */
    private static final TelephonyViaWebrtcOptions DEFAULT_INSTANCE = new TelephonyViaWebrtcOptions(Builder.newInstance());

    public static TelephonyViaWebrtcOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, which splits the store into known names and leftover unknown
     * options.
     */
    public static TelephonyViaWebrtcOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static TelephonyViaWebrtcOptions fromXzwo(TelwebrtcOptions config) {
        return Builder.fromXzwo(config).build();
    }

    private final PbOptional<CsObjectRecordName> webrtcServerStackName;
    private final PbOptional<CsObjectRecordName> mediaNegotiationStackName;
    private final PbStore unknownOptions;

    /**
     * Lazily computed hash code, where 0 means it has not been computed yet; a hash that really is
     * 0 is recomputed on each call, which gives the same result.
     */
    private int hash;

    /**
     * Copies the builder's current field values, so later setter calls on the same builder
     * reassign the builder's fields and leave this instance unchanged.
     */
    private TelephonyViaWebrtcOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        webrtcServerStackName = builder.webrtcServerStackName;
        mediaNegotiationStackName = builder.mediaNegotiationStackName;
        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getWebrtcServerStackName() {
        return webrtcServerStackName;
    }

    public PbOptional<CsObjectRecordName> getMediaNegotiationStackName() {
        return mediaNegotiationStackName;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * A name is written under its Values address only when it is present, so an absent name leaves
     * no entry. The unknown options are merged after the known values.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (webrtcServerStackName.isPresent()) {
            storeBuilder.setValue(Values.WEBRTC_SERVER_STACK_NAME.getAddress(), webrtcServerStackName.get());
        }
        if (mediaNegotiationStackName.isPresent()) {
            storeBuilder.setValue(Values.MEDIA_NEGOTIATION_STACK_NAME.getAddress(), mediaNegotiationStackName.get());
        }

        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public TelwebrtcOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Maps the server stack name to setWebrtcStackName and the media negotiation name to
     * setMnsStackName, and passes the unknown options through unchanged. It returns the builder so
     * callers can adjust it before building.
     */
    public TelwebrtcOptions.Builder toXzwoBuilder() {
        TelwebrtcOptions.Builder builder = TelwebrtcOptions.Builder.newInstance();

        builder.setWebrtcStackName(webrtcServerStackName)
                .setMnsStackName(mediaNegotiationStackName)
                .setUnknownOptions(unknownOptions);

        return builder;
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Uses the usual 31-based combination of the three fields, computed once and then reused from
     * the cache.
     */
    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + webrtcServerStackName.hashCode();
            result = prime * result + mediaNegotiationStackName.hashCode();
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyViaWebrtcOptions)) {
            return false;
        }
        TelephonyViaWebrtcOptions other = (TelephonyViaWebrtcOptions) obj;
        // Equal objects always have equal hashes, so two different hashes that are both already
        // computed prove inequality without comparing the fields.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!webrtcServerStackName.equals(other.webrtcServerStackName)) {
            return false;
        }
        if (!mediaNegotiationStackName.equals(other.mediaNegotiationStackName)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /**
     * Shows the same content that store() would persist, unknown options included.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable counterpart of the options. It starts with both names empty and the unknown options
     * empty, and every setter passes its argument through PbArguments.checkNotNull before
     * assigning it.
     */
    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelephonyViaWebrtcOptions source) {
            return new Builder(source);
        }

        /**
         * Deletes the known addresses from a copy of the input store, so that the copy ends up
         * holding only unknown entries. For example, a store with webrtcServerStackName and an
         * extra key foo yields that name plus unknown options containing only foo. A name is set
         * only when CsObjectRecordName.fromString returns a present value, so a missing or
         * unparsable entry leaves the field at its empty default.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Removing every known address here keeps a known value from appearing twice, once
            // parsed and once again in the unknown options.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            PbOptional<CsObjectRecordName> webrtcServerStackName = CsObjectRecordName.fromString(store.getValue(Values.WEBRTC_SERVER_STACK_NAME.getAddress()));
            if (webrtcServerStackName.isPresent()) {
                builder.setWebrtcServerStackName(webrtcServerStackName);
            }

            PbOptional<CsObjectRecordName> mediaNegotiationStackName = CsObjectRecordName.fromString(store.getValue(Values.MEDIA_NEGOTIATION_STACK_NAME.getAddress()));
            if (mediaNegotiationStackName.isPresent()) {
                builder.setMediaNegotiationStackName(mediaNegotiationStackName);
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }


        /**
         * Copies the three values as they are, so each getter on config must return a non-null
         * value, or the matching setter's null check rejects it.
         */
        public static Builder fromXzwo(TelwebrtcOptions config) {
            Builder builder = newInstance();

            builder.setWebrtcServerStackName(config.getWebrtcStackName())
                    .setMediaNegotiationStackName(config.getMnsStackName())
                    .setUnknownOptions(config.getUnknownOptions());

            return builder;
        }

        private PbOptional<CsObjectRecordName> webrtcServerStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> mediaNegotiationStackName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(TelephonyViaWebrtcOptions source) {
            PbArguments.checkNotNull(source, "source");

            webrtcServerStackName = source.webrtcServerStackName;
            mediaNegotiationStackName = source.mediaNegotiationStackName;
            unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getWebrtcServerStackName() {
            return webrtcServerStackName;
        }

        public Builder setWebrtcServerStackName(PbOptional<CsObjectRecordName> webrtcServerStackName) {
            PbArguments.checkNotNull(webrtcServerStackName, "webrtcServerStackName");
            this.webrtcServerStackName = webrtcServerStackName;
            return this;
        }

        /**
         * Convenience overload that wraps a plain name in PbOptional.of.
         */
        public Builder setWebrtcServerStackName(CsObjectRecordName webrtcServerStackName) {
            return setWebrtcServerStackName(PbOptional.of(webrtcServerStackName));
        }

        public PbOptional<CsObjectRecordName> getMediaNegotiationStackName() {
            return mediaNegotiationStackName;
        }

        public Builder setMediaNegotiationStackName(PbOptional<CsObjectRecordName> mediaNegotiationStackName) {
            PbArguments.checkNotNull(mediaNegotiationStackName, "mediaNegotiationStackName");
            this.mediaNegotiationStackName = mediaNegotiationStackName;
            return this;
        }

        public Builder setMediaNegotiationStackName(CsObjectRecordName mediaNegotiationStackName) {
            return setMediaNegotiationStackName(PbOptional.of(mediaNegotiationStackName));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values.
         */
        public TelephonyViaWebrtcOptions build() {
            return new TelephonyViaWebrtcOptions(this);
        }

        /**
         * The store, hashCode, equals and toString methods of the builder each build a fresh
         * instance and delegate to it. As a result, two builders compare and hash by their current
         * content.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store addresses of the two scalar values, used by both store() and restore(). Any constant
     * added here is also removed from the unknown options on restore.
     */
    public enum Values implements PbStoreField {
        WEBRTC_SERVER_STACK_NAME("webrtcServerStackName"),
        MEDIA_NEGOTIATION_STACK_NAME("mediaNegotiationStackName");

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
     * Has no constants, so the delStore loop in restore does nothing and this constructor is never
     * run.
     */
    private enum Stores implements PbStoreField {
        // Nothing
        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
