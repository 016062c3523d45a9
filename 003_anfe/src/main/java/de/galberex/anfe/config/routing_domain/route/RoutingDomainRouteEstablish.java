package de.galberex.anfe.config.routing_domain.route;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipbn.SipbnReason;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablish;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;

/**
 * Telephony routes establish message.
 */
public final class RoutingDomainRouteEstablish implements PbToStoreConvertible {

    /**
     * Static constant with invariant default instance.
     */
    private static final RoutingDomainRouteEstablish DEFAULT_INSTANCE = new RoutingDomainRouteEstablish(Builder.newInstance());

    /**
     * Return the default instance.
     *
     * @return the default instance.
     */
    public static RoutingDomainRouteEstablish getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore the content of a store into a new instance.
     *
     * @param store the store.
     * @return new instance.
     */
    public static RoutingDomainRouteEstablish restore(final PbStore store) {
        // Unknown options in the store are ignored here; use restoreUnknownOptions to collect
        // them.
        return Builder.restore(store).build();
    }

    /**
     * Restore all unknown options into the returned store.
     *
     * @param store the store.
     * @return the store.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        // Every known value and sub-store address is deleted, so what remains is only what this
        // class does not understand. Adding a field to Values or Stores without also reading it in
        // restore would make that field neither restored nor reported as unknown.
        for (final Values field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (final Stores field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * Return a new instance from an XZWO object.
     *
     * @param xzwoEstablish the XZWO object.
     * @return new instance.
     */
    public static RoutingDomainRouteEstablish fromXzwo(final TelrtRouteEstablish xzwoEstablish) {
        PbArguments.checkNotNull(xzwoEstablish, "xzwoEstablish");
        // Builds from the XZWO object field by field; the XZWO fork user directory name becomes
        // the fork directory name, and the accept list is converted to the routing-domain list
        // type.
        return Builder.newInstance()
            .setType(xzwoEstablish.getType())
            .setRejectStatus(xzwoEstablish.getRejectStatus())
            .setRejectSipbnReason(xzwoEstablish.getRejectSipbnReason())
            .setRedirectRewrite(xzwoEstablish.getRedirectRewrite())
            .setForks(xzwoEstablish.getForks())
            .setForkDirectoryName(xzwoEstablish.getForkUsrDirectoryName())
            .setAccepts(RoutingDomainRouteEstablishAcceptList.fromXzwo(xzwoEstablish.getAccepts()))
            .setAcceptProceeding(xzwoEstablish.isAcceptProceeding())
            .setAcceptSkipRouteIfNotUp(xzwoEstablish.isAcceptSkipRouteIfNotUp())
            .build();
    }

    /**
     * The type of the establish.
     */
    private final TelrtRouteEstablishType type;

    /**
     * The reject status for rejected calls.
     */
    private final PbOptional<TelStatusNoSuccess> rejectStatus;

    /**
     * Optional SIP reason for the response to a rejected call.
     */
    private final PbOptional<SipbnReason> rejectSipbnReason;

    /**
     * The network rewrites.
     */
    private final PbOptional<TelrtRewrite> redirectRewrite;

    /**
     * The fork route list.
     */
    private final TelrtRouteEstablishForkList forks;

    /**
     * The domain name of the domain containing the forks.
     */
    private final PbOptional<CsObjectRecordName> forkDirectoryName;

    /**
     * The list of accept routes.
     */
    private final RoutingDomainRouteEstablishAcceptList accepts;

    /**
     * Indicates that 'proceeding' shall be accepted.
     */
    private final boolean acceptProceeding;

    /**
     * If {@code true}, skip this route if the target destination is not up.
     */
    private final boolean acceptSkipRouteIfNotUp;

    /**
     * The hash value.
     */
    private int hash;

    /**
     * Private constructor.
     *
     * @param builder builder to build the object from.
     */
    private RoutingDomainRouteEstablish(final Builder builder) {
        // All fields are taken from the builder as they stand; the builder's setters already
        // refuse null, so no further checks are made here.
        PbArguments.checkNotNull(builder, "builder");
        this.type = builder.type;
        this.rejectStatus = builder.rejectStatus;
        this.rejectSipbnReason = builder.rejectSipbnReason;
        this.redirectRewrite = builder.redirectRewrite;
        this.forks = builder.forks;
        this.forkDirectoryName = builder.forkDirectoryName;
        this.accepts = builder.accepts;
        this.acceptProceeding = builder.acceptProceeding;
        this.acceptSkipRouteIfNotUp = builder.acceptSkipRouteIfNotUp;
    }

    /**
     * The type of the establish.
     *
     * @return the type of the establish.
     */
    public TelrtRouteEstablishType getType() {
        return this.type;
    }

    /**
     * The type of reject for an rejected call.
     *
     * @return the reject type.
     */
    public PbOptional<TelStatusNoSuccess> getRejectStatus() {
        return this.rejectStatus;
    }

    /**
     * Optional SIP reason for the response to a rejected call.
     *
     * @return the optional sipbn reason.
     */
    public PbOptional<SipbnReason> getRejectSipbnReason() {
        return this.rejectSipbnReason;
    }

    /**
     * The rewrites.
     *
     * @return the rewrites.
     */
    public PbOptional<TelrtRewrite> getRedirectRewrite() {
        return this.redirectRewrite;
    }

    /**
     * The fork route list.
     *
     * @return the fork route list.
     */
    public TelrtRouteEstablishForkList getForks() {
        return this.forks;
    }

    /**
     * The domain name of the domain containing the forks.
     *
     * @return the domain name of the domain containing the forks.
     */
    public PbOptional<CsObjectRecordName> getForkDirectoryName() {
        return this.forkDirectoryName;
    }

    /**
     * The list of accept routes.
     *
     * @return list of accept routes.
     */
    public RoutingDomainRouteEstablishAcceptList getAccepts() {
        return this.accepts;
    }

    /**
     * True, if 'proceeding' shall be accepted.
     *
     * @return true, if 'proceeding' shall be accepted.
     */
    public boolean isAcceptProceeding() {
        return this.acceptProceeding;
    }

    /**
     * If {@code true}, skip this route if the target destination is not up
     *
     * @return the acceptSkipRouteIfNotUp.
     */
    public boolean isAcceptSkipRouteIfNotUp() {
        return this.acceptSkipRouteIfNotUp;
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The type is always written, even when it is the default ACCEPT, so restore never has to
        // rely on the default for a stored instance.
        storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
        if (this.rejectStatus.isPresent()) {
            storeBuilder.setValue(Values.REJECT_STATUS.getAddress(), this.rejectStatus.get());
        }
        if (this.rejectSipbnReason.isPresent()) {
            // Only the SIP reason receives the include-defaults option; the other sub-objects are
            // stored with their own defaults.
            storeBuilder.setStore(Stores.REJECT_SIPBN_REASON.getAddress(), this.rejectSipbnReason.get().store(storeOptions.isIncludeDefaults()));
        }
        if (this.redirectRewrite.isPresent()) {
            storeBuilder.setStore(Stores.REDIRECT_REWRITE.getAddress(), this.redirectRewrite.get().store());
        }
        // An empty fork list is omitted from the store; on restore the missing sub-store yields
        // the builder's empty list, so the round trip is preserved.
        if (!this.forks.isEmpty()) {
            storeBuilder.setStore(Stores.FORKS.getAddress(), this.forks.store());
        }
        if (this.forkDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.FORK_DIRECTORY_NAME.getAddress(), this.forkDirectoryName.get());
        }
        // Unlike the forks, the accepts sub-store is written unconditionally, even for an empty
        // list.
        storeBuilder.setStore(Stores.ACCEPTS.getAddress(), this.accepts.store());
        // False is the default and is left out of the store; restore falls back to false when the
        // entry is absent.
        if (this.acceptProceeding) {
            storeBuilder.setValueBool(Values.ACCEPT_PROCEEDING.getAddress(), this.acceptProceeding);
        }
        if (this.acceptSkipRouteIfNotUp) {
            storeBuilder.setValueBool(Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.getAddress(), this.acceptSkipRouteIfNotUp);
        }
        return storeBuilder.build();
    }

    /**
     * Return a new builder for a copy of this instance.
     *
     * @return a new builder for a copy of this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-volatile field; this is benign because
        // every field is final and recomputation always yields the same value. A computed hash of
        // 0 is indistinguishable from "not yet computed", so such instances recompute on every
        // call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.type.hashCode();
            result = prime * result + this.rejectStatus.hashCode();
            result = prime * result + this.rejectSipbnReason.hashCode();
            result = prime * result + this.redirectRewrite.hashCode();
            result = prime * result + this.forks.hashCode();
            result = prime * result + this.forkDirectoryName.hashCode();
            result = prime * result + this.accepts.hashCode();
            result = prime * result + Booleans.hashCode(this.acceptProceeding);
            result = prime * result + Booleans.hashCode(this.acceptSkipRouteIfNotUp);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoutingDomainRouteEstablish)) {
            return false;
        }
        final RoutingDomainRouteEstablish other = (RoutingDomainRouteEstablish) obj;
        // Cached hashes are compared only when both sides have already computed one; a zero means
        // "unknown", not "hash is zero", so it must never short-circuit to false on its own.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.type.equals(other.type)) {
            return false;
        }
        if (!this.rejectStatus.equals(other.rejectStatus)) {
            return false;
        }
        if (!this.rejectSipbnReason.equals(other.rejectSipbnReason)) {
            return false;
        }
        if (!this.redirectRewrite.equals(other.redirectRewrite)) {
            return false;
        }
        if (!this.forks.equals(other.forks)) {
            return false;
        }
        if (!this.forkDirectoryName.equals(other.forkDirectoryName)) {
            return false;
        }
        if (!this.accepts.equals(other.accepts)) {
            return false;
        }
        if (this.acceptProceeding != other.acceptProceeding) {
            return false;
        }
        if (this.acceptSkipRouteIfNotUp != other.acceptSkipRouteIfNotUp) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store rendered with the dedicated to-string options, so it lists
        // the same fields store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Return an XZWO object that is equivalent to this object.
     *
     * @return the XZWO object that is equivalent to this object.
     */
    public TelrtRouteEstablish toXzwo() {
        // Converts back to the XZWO form; only the accept list needs its own conversion, the other
        // fields are passed through as they are held here.
        return TelrtRouteEstablish.Builder.newInstance().setType(this.type).setRejectStatus(this.rejectStatus)
            .setRejectSipbnReason(this.rejectSipbnReason).setRedirectRewrite(this.redirectRewrite).setForks(this.forks)
            .setForkUsrDirectoryName(this.forkDirectoryName).setAccepts(this.accepts.toXzwo())
            .setAcceptProceeding(this.acceptProceeding).setAcceptSkipRouteIfNotUp(acceptSkipRouteIfNotUp).build();
    }


    /**
     * A builder for a new instance of {@code RoutingDomainRouteEstablish}.
     */
    public static final class Builder {

        /**
         * Return a new builder.
         *
         * @return new builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Return a new builder for a copy of the specified instance.
         *
         * @param source the source instance.
         * @return the new builder.
         */
        public static Builder copyOf(final RoutingDomainRouteEstablish source) {
            return new Builder(source);
        }

        /**
         * Restore the content of a store into a new instance.
         *
         * @param store the store.
         * @return new builder.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // A missing or unparsable type string leaves the builder default of ACCEPT in place
            // instead of failing, so restore never rejects a store for a bad type.
            final PbOptional<TelrtRouteEstablishType> type = TelrtRouteEstablishType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }
            // An unreadable reject status is treated the same as an absent one: the field stays
            // empty.
            final PbOptional<TelStatusNoSuccess> rejectStatus = TelStatusNoSuccess.fromString(store.getValue(Values.REJECT_STATUS.getAddress()));
            if (rejectStatus.isPresent()) {
                builder.setRejectStatus(rejectStatus.get());
            }
            final PbOptional<PbStore> rejectSipbnReasonStore = store.getStore(Stores.REJECT_SIPBN_REASON.getAddress());
            if (rejectSipbnReasonStore.isPresent()) {
                builder.setRejectSipbnReason(SipbnReason.restore(rejectSipbnReasonStore.get()));
            }
            final PbOptional<PbStore> redirectRewriteStore = store.getStore(Stores.REDIRECT_REWRITE.getAddress());
            if (redirectRewriteStore.isPresent()) {
                builder.setRedirectRewrite(TelrtRewrite.restore(redirectRewriteStore.get()));
            }
            final PbOptional<PbStore> forksStore = store.getStore(Stores.FORKS.getAddress());
            if (forksStore.isPresent()) {
                builder.setForks(TelrtRouteEstablishForkList.restore(forksStore.get()));
            }
            // Only the presence check is done here; the whole optional is handed on so the builder
            // receives the parsed name unchanged.
            final PbOptional<CsObjectRecordName> forkDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.FORK_DIRECTORY_NAME.getAddress()));
            if (forkDirectoryName.isPresent()) {
                builder.setForkDirectoryName(forkDirectoryName);
            }
            // Without an accepts sub-store the builder keeps the empty accept list, which matches
            // what store writes for an empty list only if that list stores as an empty sub-store.
            final PbOptional<PbStore> acceptsStore = store.getStore(Stores.ACCEPTS.getAddress());
            if (acceptsStore.isPresent()) {
                builder.setAccepts(RoutingDomainRouteEstablishAcceptList.restore(acceptsStore.get()));
            }
            // Booleans are written only when true, so an absent entry restores as the builder
            // default of false.
            final PbOptional<Boolean> acceptProceeding = store.getValueBool(Values.ACCEPT_PROCEEDING.getAddress());
            if (acceptProceeding.isPresent()) {
                builder.setAcceptProceeding(acceptProceeding.get());
            }
            final PbOptional<Boolean> acceptSkipRouteIfNotUp = store.getValueBool(Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.getAddress());
            if (acceptSkipRouteIfNotUp.isPresent()) {
                builder.setAcceptSkipRouteIfNotUp(acceptSkipRouteIfNotUp.get());
            }
            return builder;
        }

        /**
         * The type of the establish.
         */
        private TelrtRouteEstablishType type;

        /**
         * The reject status for rejected calls.
         */
        private PbOptional<TelStatusNoSuccess> rejectStatus;

        /**
         * Optional SIP reason for the response to a rejected call.
         */
        private PbOptional<SipbnReason> rejectSipbnReason;

        /**
         * The network rewrites.
         */
        private PbOptional<TelrtRewrite> redirectRewrite;

        /**
         * The fork route list.
         */
        private TelrtRouteEstablishForkList forks;

        /**
         * The domain name of the domain containing the forks.
         */
        private PbOptional<CsObjectRecordName> forkDirectoryName;

        /**
         * The list of accept routes.
         */
        private RoutingDomainRouteEstablishAcceptList accepts;

        /**
         * True, if 'proceeding' shall be accepted.
         */
        private boolean acceptProceeding;

        /**
         * If {@code true}, skip this route if the target destination is not up.
         */
        private boolean acceptSkipRouteIfNotUp;

        /**
         * Create a new builder.
         */
        private Builder() {
            super();

            // Defaults for a new builder; restore relies on these for every entry missing from the
            // store.
            this.type = TelrtRouteEstablishType.ACCEPT;
            this.rejectStatus = PbOptional.empty();
            this.rejectSipbnReason = PbOptional.empty();
            this.redirectRewrite = PbOptional.empty();
            this.forks = TelrtRouteEstablishForkList.getEmptyInstance();
            this.forkDirectoryName = PbOptional.empty();
            this.accepts = RoutingDomainRouteEstablishAcceptList.getEmptyInstance();
            this.acceptProceeding = false;
            this.acceptSkipRouteIfNotUp = false;
        }

        /**
         * Create a new builder for a copy of the specified instance.
         *
         * @param source the source instance.
         */
        private Builder(final RoutingDomainRouteEstablish source) {
            super();

            // A copy shares the source's field objects, since the instance holds them as final
            // fields.
            PbArguments.checkNotNull(source, "source");
            this.type = source.type;
            this.rejectStatus = source.rejectStatus;
            this.rejectSipbnReason = source.rejectSipbnReason;
            this.redirectRewrite = source.redirectRewrite;
            this.forks = source.forks;
            this.forkDirectoryName = source.forkDirectoryName;
            this.accepts = source.accepts;
            this.acceptProceeding = source.acceptProceeding;
            this.acceptSkipRouteIfNotUp = source.acceptSkipRouteIfNotUp;
        }

        /**
         * Return the type of the route establish.
         *
         * @return the type of the route establish.
         */
        public TelrtRouteEstablishType getType() {
            return this.type;
        }

        /**
         * Set the type of the route establish.
         *
         * @param type the type of the route establish.
         * @return this object.
         */
        public Builder setType(final TelrtRouteEstablishType type) {
            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        /**
         * The type of reject for an rejected call.
         *
         * @return the reject status.
         */
        public PbOptional<TelStatusNoSuccess> getRejectStatus() {
            return this.rejectStatus;
        }

        /**
         * The type of reject for an rejected call.
         *
         * @param rejectStatus the reject status.
         * @return this object.
         */
        public Builder setRejectStatus(final PbOptional<TelStatusNoSuccess> rejectStatus) {
            PbArguments.checkNotNull(rejectStatus, "rejectStatus");
            this.rejectStatus = rejectStatus;
            return this;
        }

        /**
         * The type of reject for an rejected call.
         *
         * @param rejectStatus the reject status.
         * @return this object.
         */
        public Builder setRejectStatus(final TelStatusNoSuccess rejectStatus) {
            // Wraps the value with PbOptional.of; to clear the status pass an empty optional to
            // the other overload.
            return setRejectStatus(PbOptional.of(rejectStatus));
        }

        /**
         * Optional SIP reason for the response to a rejected call.
         * <p>
         * This is in addition to the {@link Builder#getRejectStatus()}.
         *
         * @return the optional sipbn reason.
         */
        public PbOptional<SipbnReason> getRejectSipbnReason() {
            return this.rejectSipbnReason;
        }

        /**
         * Optional SIP reason for the response to a rejected call.
         * <p>
         * This is in addition to the {@link Builder#getRejectStatus()}.
         *
         * @param rejectSipbnReason the optional sipbn reason.
         * @return this object.
         */
        public Builder setRejectSipbnReason(final PbOptional<SipbnReason> rejectSipbnReason) {
            PbArguments.checkNotNull(rejectSipbnReason, "rejectSipbnReason");
            this.rejectSipbnReason = rejectSipbnReason;
            return this;
        }

        /**
         * Optional SIP reason for the response to a rejected call.
         * <p>
         * This is in addition to the {@link Builder#getRejectStatus()}.
         *
         * @param rejectSipbnReason the optional sipbn reason.
         * @return this object.
         */
        public Builder setRejectSipbnReason(final SipbnReason rejectSipbnReason) {
            // Wraps the value with PbOptional.of; to clear the reason pass an empty optional to
            // the other overload.
            return setRejectSipbnReason(PbOptional.of(rejectSipbnReason));
        }

        /**
         * The network rewrites.
         *
         * @return the network rewrites.
         */
        public PbOptional<TelrtRewrite> getRedirectRewrite() {
            return this.redirectRewrite;
        }

        /**
         * Set the network rewrites.
         *
         * @param redirectRewrite the optional rewrites.
         * @return this object.
         */
        public Builder setRedirectRewrite(final PbOptional<TelrtRewrite> redirectRewrite) {
            PbArguments.checkNotNull(redirectRewrite, "redirectRewrite");
            this.redirectRewrite = redirectRewrite;
            return this;
        }

        /**
         * Set the network rewrites.
         *
         * @param redirectRewrite the rewrites.
         * @return this object.
         */
        public Builder setRedirectRewrite(final TelrtRewrite redirectRewrite) {
            // Wraps the value with PbOptional.of; to clear the rewrite pass an empty optional to
            // the other overload.
            return setRedirectRewrite(PbOptional.of(redirectRewrite));
        }

        /**
         * The fork route list.
         *
         * @return the fork route list.
         */
        public TelrtRouteEstablishForkList getForks() {
            return this.forks;
        }

        /**
         * Set the fork route list.
         *
         * @param forks the fork route list.
         * @return this object.
         */
        public Builder setForks(final TelrtRouteEstablishForkList forks) {
            PbArguments.checkNotNull(forks, "forks");
            this.forks = forks;
            return this;
        }

        /**
         * The domain name of the domain containing the forks.
         *
         * @return the domain name of the domain containing the forks.
         */
        public PbOptional<CsObjectRecordName> getForkDirectoryName() {
            return this.forkDirectoryName;
        }

        /**
         * Set the domain name of the domain containing the forks.
         *
         * @param forkDirectoryName the domain name of the domain containing the forks.
         * @return this object.
         */
        public Builder setForkDirectoryName(final PbOptional<CsObjectRecordName> forkDirectoryName) {
            PbArguments.checkNotNull(forkDirectoryName, "forkDirectoryName");
            this.forkDirectoryName = forkDirectoryName;
            return this;
        }

        /**
         * Set the domain name of the domain containing the forks.
         *
         * @param forkDirectoryName the domain name of the domain containing the forks.
         * @return this object.
         */
        public Builder setForkDirectoryName(final CsObjectRecordName forkDirectoryName) {
            return setForkDirectoryName(PbOptional.of(forkDirectoryName));
        }

        /**
         * Set the domain name of the domain containing the forks.
         *
         * @param forkDirectoryName the domain name of the domain containing the forks.
         * @return this object.
         */
        public Builder setForkDirectoryName(final String forkDirectoryName) {
            // The string is turned into a record name first, so any rule of
            // CsObjectRecordName.newInstance applies to it.
            return setForkDirectoryName(CsObjectRecordName.newInstance(forkDirectoryName));
        }

        /**
         * The list of accept routes.
         *
         * @return the list of accept routes.
         */
        public RoutingDomainRouteEstablishAcceptList getAccepts() {
            return this.accepts;
        }

        /**
         * Set the list of accept routes.
         *
         * @param accepts the list of accept routes.
         * @return this object.
         */
        public Builder setAccepts(final RoutingDomainRouteEstablishAcceptList accepts) {
            PbArguments.checkNotNull(accepts, "accepts");
            this.accepts = accepts;
            return this;
        }

        /**
         * Returns True, if 'proceeding' shall be accepted.
         *
         * @return True, if 'proceeding' shall be accepted.
         */
        public boolean isAcceptProceeding() {
            return this.acceptProceeding;
        }

        /**
         * Set True, if 'proceeding' shall be accepted.
         *
         * @param acceptProceeding if True, 'proceeding' shall be accepted.
         * @return this object.
         */
        public Builder setAcceptProceeding(final boolean acceptProceeding) {
            this.acceptProceeding = acceptProceeding;
            return this;
        }

        /**
         * If {@code true}, skip this route if the target destination is not up.
         *
         * @return the acceptSkipRouteIfNotUp.
         */
        public boolean isAcceptSkipRouteIfNotUp() {
            return this.acceptSkipRouteIfNotUp;
        }

        /**
         * If {@code true}, skip this route if the target destination is not up.
         *
         * @param acceptSkipRouteIfNotUp the acceptSkipRouteIfNotUp to set
         * @return this object.
         */
        public Builder setAcceptSkipRouteIfNotUp(final boolean acceptSkipRouteIfNotUp) {
            this.acceptSkipRouteIfNotUp = acceptSkipRouteIfNotUp;
            return this;
        }

        /**
         * Build a {@code RoutingDomainRouteEstablish} with the current state of the builder.
         *
         * @return new instance of {@code RoutingDomainRouteEstablish}.
         */
        public RoutingDomainRouteEstablish build() {
            // Each call creates a new instance; later setter calls on the builder do not affect
            // instances already built.
            return new RoutingDomainRouteEstablish(this);
        }

        /**
         * Return the store with the current state of the builder.
         *
         * @param storeOptions store options.
         * @return the store.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            // Builds an instance first, so the store contents match those of the built object
            // exactly.
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Hash and equality of a builder are those of the instance it would build at this
            // moment, so they change whenever a setter is called; a builder kept in a hash-based
            // collection must not be modified.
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
            // Two builders are equal when the instances they currently build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Uses the built instance's text form, so it shows the builder's current state.
            return build().toString();
        }

    }


    /**
     * Enumeration of store values.
     */
    public enum Values implements PbStoreField {

        /**
         * Route establish type, see {@link TelrtRouteEstablishType}.
         */
        TYPE("type"),

        /**
         * Reject status, see {@link TelStatusNoSuccess}.
         */
        REJECT_STATUS("rejectStatus"),

        /**
         * Fork usr directory name, see {@link CsObjectRecordName}.
         */
        FORK_DIRECTORY_NAME("forkDirectoryName"),

        /**
         * Telephony stack name of accept, see {@link CsObjectRecordName}.
         */
        ACCEPT_TELEPHONY_STACK_NAME("acceptTelephonyStackName"),

        /**
         * Forwarder domain name of accept, see {@link CsObjectRecordName}.
         */
        ACCEPT_FORWARDER_DOMAIN_NAME("acceptForwarderDomainName"),

        /**
         * Indicates that 'proceeding' shall be accepted, see {@link PbBooleans}.
         */
        ACCEPT_PROCEEDING("acceptProceeding"),

        /**
         * If {@code true}, skip this route if the target destination is not up.
         */
        ACCEPT_SKIP_ROUTE_IF_NOT_UP("acceptSkipRouteIfNotUp");

        /**
         * The store address.
         */
        private final PbStoreAddress address;

        /**
         * Initialize all fields.
         *
         * @param address store address of the field.
         */
        private Values(final String address) {
            // Each enum constant maps one fixed name to its address in the store.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    /**
     * Enumeration of store stores.
     */
    private enum Stores implements PbStoreField {

        /**
         * Optional SIP reason for the response to a rejected call.
         */
        REJECT_SIPBN_REASON("rejectSipbnReason"),

        /**
         * The network rewrites see {@link TelrtRewrite}.
         */
        REDIRECT_REWRITE("redirectRewrite"),

        /**
         * The fork route list, see {@link TelrtRouteEstablishForkList}.
         */
        FORKS("forks"),

        /**
         * The list of accept routes.
         */
        ACCEPTS("accepts");


        /**
         * The store address.
         */
        private final PbStoreAddress address;

        /**
         * Initialize all fields.
         *
         * @param address store address of the field.
         */
        private Stores(final String address) {
            // Addresses of the nested sub-stores, used by store, restore and restoreUnknownOptions
            // alike.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


}
