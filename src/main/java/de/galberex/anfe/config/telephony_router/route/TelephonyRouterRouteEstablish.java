/*
 * Holds one route-establish configuration in final fields: a type, reject, redirect and fork
 * settings, a list of accepts beside single accept rewrites and names, and two accept flags. Every
 * instance is made by the nested Builder, which starts from defaults, from a copy of an instance,
 * from a PbStore or from an xzwo TelrtRouteEstablish, and then passes its fields to the private
 * constructor through build(). store() writes the instance back into a PbStore under the addresses
 * of the Values and Stores enums, and restore reads the same addresses, so the two must stay in
 * step. toXzwo and fromXzwo convert to and from the xzwo form field by field, and hashCode caches
 * its result in the only non-final field.
 */
package de.galberex.anfe.config.telephony_router.route;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAcceptList;
import de.galberex.xzwo.sipbn.SipbnReason;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablish;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;

/**
 * Anfe config store telephony_router_route establish
 */
public final class TelephonyRouterRouteEstablish {

    /**
     * Built from a fresh Builder, so it has type ACCEPT, every optional empty, empty fork and
     * accept lists and both flags false; storing it writes only the type.
     */
    private static final TelephonyRouterRouteEstablish DEFAULT_INSTANCE =
            new TelephonyRouterRouteEstablish(Builder.newInstance());

    /**
     * Returns the same shared instance on every call, which is possible because its fields never
     * change after construction.
     */
    public static TelephonyRouterRouteEstablish getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields missing from the store keep the Builder defaults, so an empty store gives a value
     * equal to the default instance.
     */
    public static TelephonyRouterRouteEstablish restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Returns whatever the store holds beyond this class's own fields, by removing every known
     * address from a builder started from the given store; a caller can keep these entries and
     * write them out again next to a fresh store().
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");

        // Starts from the full input store, so entries at addresses this class never names survive
        // the deletions below.
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        // Deletes plain values at the addresses of Values, for example "type" and
        // "acceptProceeding".
        for (final PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        // Deletes nested stores at the addresses of Stores, for example "forks" and "accepts"; a
        // value and a sub-store are removed by different calls, so each enum must be handled with
        // its own delete method.
        for (final PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * Copies each field of the xzwo establish into a new builder; the accept list goes through its
     * own fromXzwo conversion because its type differs from the one the xzwo object returns.
     */
    public static TelephonyRouterRouteEstablish fromXzwo(final TelrtRouteEstablish xzwoEstablish) {
        PbArguments.checkNotNull(xzwoEstablish, "xzwoEstablish");

        // Some names differ between the two forms: the xzwo fork user directory name becomes
        // forkDirectoryName and the xzwo tel stack name becomes acceptTelephonyStackName; toXzwo
        // maps them back the same way.
        return Builder.newInstance()
                .setType(xzwoEstablish.getType())
                .setRejectStatus(xzwoEstablish.getRejectStatus())
                .setRejectSipbnReason(xzwoEstablish.getRejectSipbnReason())
                .setRedirectRewrite(xzwoEstablish.getRedirectRewrite())
                .setForks(xzwoEstablish.getForks())
                .setForkDirectoryName(xzwoEstablish.getForkUsrDirectoryName())
                .setAcceptSourceRewrite(xzwoEstablish.getAcceptSourceRewrite())
                .setAcceptAssertedRewrite(xzwoEstablish.getAcceptAssertedRewrite())
                .setAcceptDestinationRewrite(xzwoEstablish.getAcceptDestinationRewrite())
                .setAcceptTransferrerRewrite(xzwoEstablish.getAcceptTransferrerRewrite())
                .setAcceptElinRewrite(xzwoEstablish.getAcceptElinRewrite())
                .setAcceptTelephonyStackName(xzwoEstablish.getAcceptTelStackName())
                .setAcceptForwarderDomainName(xzwoEstablish.getAcceptForwarderDomainName())
                .setAccepts(RoutingDomainRouteEstablishAcceptList.fromXzwo(xzwoEstablish.getAccepts()))
                .setAcceptProceeding(xzwoEstablish.isAcceptProceeding())
                .setAcceptSkipRouteIfNotUp(xzwoEstablish.isAcceptSkipRouteIfNotUp())
                .build();
    }

    /**
     * Never null, because Builder.setType rejects null and the Builder default is ACCEPT; store()
     * therefore always writes it.
     */
    private final TelrtRouteEstablishType type;
    /**
     * Empty means no reject status; store() writes the value only when present.
     */
    private final PbOptional<TelStatusNoSuccess> rejectStatus;
    private final PbOptional<TelrtRewrite> redirectRewrite;
    /**
     * A list rather than an optional; an empty list counts as unset, so store() leaves out the
     * "forks" sub-store for it.
     */
    private final TelrtRouteEstablishForkList forks;
    private final PbOptional<CsObjectRecordName> forkDirectoryName;
    /**
     * Stored as a sub-store, and the only field whose store call receives the includeDefaults
     * choice from PbStoreOptions.
     */
    private final PbOptional<SipbnReason> rejectSipbnReason;

    /**
     * The list of accept routes. It stands beside the single accept fields below; both are
     * carried to and from the xzwo establish.
     */
    private final RoutingDomainRouteEstablishAcceptList accepts;

    private final PbOptional<TelrtRewrite> acceptSourceRewrite;
    private final PbOptional<TelrtRewrite> acceptAssertedRewrite;
    private final PbOptional<TelrtRewrite> acceptDestinationRewrite;
    private final PbOptional<TelrtRewrite> acceptTransferrerRewrite;
    private final PbOptional<TelrtRewrite> acceptElinRewrite;

    private final PbOptional<CsObjectRecordName> acceptTelephonyStackName;
    private final PbOptional<CsObjectRecordName> acceptForwarderDomainName;

    /**
     * Both flags are stored only when true, and restore leaves them false when their key is
     * missing, so false and absent mean the same.
     */
    private final boolean acceptProceeding;
    private final boolean acceptSkipRouteIfNotUp;

    /**
     * Cached result of hashCode; 0 means not yet computed, so a hash that really comes out as 0 is
     * recomputed on each call.
     */
    private int hash;

    /**
     * Takes each field reference from the builder; Builder setters replace references instead of
     * changing the held objects, so setting a builder again after build() leaves the built
     * instance as it was.
     */
    private TelephonyRouterRouteEstablish(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.type = builder.type;
        this.rejectStatus = builder.rejectStatus;
        this.redirectRewrite = builder.redirectRewrite;
        this.forks = builder.forks;
        this.forkDirectoryName = builder.forkDirectoryName;
        this.rejectSipbnReason = builder.rejectSipbnReason;
        this.accepts = builder.accepts;

        this.acceptSourceRewrite = builder.acceptSourceRewrite;
        this.acceptAssertedRewrite = builder.acceptAssertedRewrite;
        this.acceptDestinationRewrite = builder.acceptDestinationRewrite;
        this.acceptTransferrerRewrite = builder.acceptTransferrerRewrite;
        this.acceptElinRewrite = builder.acceptElinRewrite;

        this.acceptTelephonyStackName = builder.acceptTelephonyStackName;
        this.acceptForwarderDomainName = builder.acceptForwarderDomainName;

        this.acceptProceeding = builder.acceptProceeding;
        this.acceptSkipRouteIfNotUp = builder.acceptSkipRouteIfNotUp;
    }

    public TelrtRouteEstablishType getType() {
        return this.type;
    }

    public PbOptional<TelStatusNoSuccess> getRejectStatus() {
        return this.rejectStatus;
    }

    public PbOptional<TelrtRewrite> getRedirectRewrite() {
        return this.redirectRewrite;
    }

    public TelrtRouteEstablishForkList getForks() {
        return this.forks;
    }

    public PbOptional<CsObjectRecordName> getForkDirectoryName() {
        return this.forkDirectoryName;
    }

    public PbOptional<SipbnReason> getRejectSipbnReason() {
        return this.rejectSipbnReason;
    }

    /**
     * The list of accept routes.
     */
    public RoutingDomainRouteEstablishAcceptList getAccepts() {
        return this.accepts;
    }

    public PbOptional<TelrtRewrite> getAcceptSourceRewrite() {
        return this.acceptSourceRewrite;
    }

    public PbOptional<TelrtRewrite> getAcceptAssertedRewrite() {
        return this.acceptAssertedRewrite;
    }

    public PbOptional<TelrtRewrite> getAcceptDestinationRewrite() {
        return this.acceptDestinationRewrite;
    }

    public PbOptional<TelrtRewrite> getAcceptTransferrerRewrite() {
        return this.acceptTransferrerRewrite;
    }

    public PbOptional<TelrtRewrite> getAcceptElinRewrite() {
        return this.acceptElinRewrite;
    }

    public PbOptional<CsObjectRecordName> getAcceptTelephonyStackName() {
        return this.acceptTelephonyStackName;
    }

    public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
        return this.acceptForwarderDomainName;
    }

    public boolean isAcceptProceeding() {
        return this.acceptProceeding;
    }

    public boolean isAcceptSkipRouteIfNotUp() {
        return this.acceptSkipRouteIfNotUp;
    }

    /**
     * Uses the default store options, which decide how the SIPBN reject reason is written;
     * toString also goes through this overload.
     */
    public PbStore store() {
        return this.store(PbStoreOptions.getDefaultInstance());
    }

    /**
     * As {@link #store()}; the options decide whether the SIPBN reject reason is stored with its
     * defaults.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        // A new empty store builder, so only the fields written below appear in the result;
        // unknown entries kept by restoreUnknownOptions are not merged back here.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The only field written unconditionally, so every stored instance holds at least the
        // "type" value.
        storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
        // Each optional field below is written only when present, and restore leaves it empty when
        // its address is missing, so an absent optional survives a store and restore round trip.
        if (this.rejectStatus.isPresent()) {
            storeBuilder.setValue(Values.REJECT_STATUS.getAddress(), this.rejectStatus.get());
        }
        if (this.redirectRewrite.isPresent()) {
            // A rewrite is held as a nested store produced by its own store(), not as a plain
            // value, which is why its address comes from Stores.
            storeBuilder.setStore(Stores.REDIRECT_REWRITE.getAddress(), this.redirectRewrite.get().store());
        }
        // An empty fork list writes nothing; on restore the missing sub-store leaves the builder's
        // empty fork list in place.
        if (!this.forks.isEmpty()) {
            storeBuilder.setStore(Stores.FORKS.getAddress(), this.forks.store());
        }
        if (this.forkDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.FORK_DIRECTORY_NAME.getAddress(), this.forkDirectoryName.get());
        }
        // Only this sub-store gets the includeDefaults choice; every other nested object is stored
        // with its own no-argument store().
        if (this.rejectSipbnReason.isPresent()) {
            storeBuilder.setStore(Stores.REJECT_SIPBN_REASON.getAddress(), this.rejectSipbnReason.get().store(storeOptions.isIncludeDefaults()));
        }
        // An empty accept list is not stored; on restore a missing "accepts" sub-store leaves the
        // builder's empty list in place.
        if (!this.accepts.isEmpty()) {
            storeBuilder.setStore(Stores.ACCEPTS.getAddress(), this.accepts.store());
        }

        // The five accept rewrites follow the same pattern as the redirect rewrite: a sub-store
        // each, written only when present.
        if (this.acceptSourceRewrite.isPresent()) {
            storeBuilder.setStore(Stores.ACCEPT_SOURCE_REWRITE.getAddress(), this.acceptSourceRewrite.get().store());
        }
        if (this.acceptAssertedRewrite.isPresent()) {
            storeBuilder.setStore(Stores.ACCEPT_ASSERTED_REWRITE.getAddress(), this.acceptAssertedRewrite.get().store());
        }
        if (this.acceptDestinationRewrite.isPresent()) {
            storeBuilder.setStore(Stores.ACCEPT_DESTINATION_REWRITE.getAddress(), this.acceptDestinationRewrite.get().store());
        }
        if (this.acceptTransferrerRewrite.isPresent()) {
            storeBuilder.setStore(Stores.ACCEPT_TRANSFERRER_REWRITE.getAddress(), this.acceptTransferrerRewrite.get().store());
        }
        if (this.acceptElinRewrite.isPresent()) {
            storeBuilder.setStore(Stores.ACCEPT_ELIN_REWRITE.getAddress(), this.acceptElinRewrite.get().store());
        }

        // Record names are plain values, so their addresses come from Values rather than Stores.
        if (this.acceptTelephonyStackName.isPresent()) {
            storeBuilder.setValue(Values.ACCEPT_TELEPHONY_STACK_NAME.getAddress(), this.acceptTelephonyStackName.get());
        }
        if (this.acceptForwarderDomainName.isPresent()) {
            storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress(), this.acceptForwarderDomainName.get());
        }

        // A false flag is not written; with acceptProceeding true the store gets
        // acceptProceeding=true, with false it gets no key, and restore then keeps the builder
        // default false.
        if (this.acceptProceeding) {
            storeBuilder.setValueBool(Values.ACCEPT_PROCEEDING.getAddress(), this.acceptProceeding);
        }
        if (this.acceptSkipRouteIfNotUp) {
            storeBuilder.setValueBool(Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.getAddress(), this.acceptSkipRouteIfNotUp);
        }

        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's field references and can be changed and
     * built again without affecting this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Returns the cached value when one has been computed; the fields are final, so a value
        // computed by two threads at once comes out the same.
        int result = this.hash;
        if (result != 0) {
            return result;
        }

        // Combines the fields in the same order equals compares them, starting from 1 and
        // multiplying by 31 before each addition, so equal instances always give equal hashes.
        final int prime = 31;
        result = 1;
        result = prime * result + this.type.hashCode();
        result = prime * result + this.rejectStatus.hashCode();
        result = prime * result + this.redirectRewrite.hashCode();
        result = prime * result + this.forks.hashCode();
        result = prime * result + this.forkDirectoryName.hashCode();
        result = prime * result + this.rejectSipbnReason.hashCode();
        result = prime * result + this.accepts.hashCode();
        result = prime * result + this.acceptSourceRewrite.hashCode();
        result = prime * result + this.acceptAssertedRewrite.hashCode();
        result = prime * result + this.acceptDestinationRewrite.hashCode();
        result = prime * result + this.acceptTransferrerRewrite.hashCode();
        result = prime * result + this.acceptElinRewrite.hashCode();
        result = prime * result + this.acceptTelephonyStackName.hashCode();
        result = prime * result + this.acceptForwarderDomainName.hashCode();
        // The booleans are hashed through Booleans.hashCode, since a primitive has no hashCode
        // method of its own.
        result = prime * result + Booleans.hashCode(this.acceptProceeding);
        result = prime * result + Booleans.hashCode(this.acceptSkipRouteIfNotUp);

        // Stores the result for later calls; a result of 0 is stored too but is treated as not
        // computed next time.
        this.hash = result;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyRouterRouteEstablish)) {
            return false;
        }

        final TelephonyRouterRouteEstablish other = (TelephonyRouterRouteEstablish) obj;
        // A quick reject used only when both hashes are already cached and non-zero; differing
        // cached hashes prove the values differ, while equal or uncached hashes fall through to
        // the field comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        // Compares every field that hashCode uses, so equals and hashCode stay consistent; a new
        // field must be added to both, and to store, restore, fromXzwo, toXzwo and the Builder.
        if (!this.type.equals(other.type)) {
            return false;
        }
        if (!this.rejectStatus.equals(other.rejectStatus)) {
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
        if (!this.rejectSipbnReason.equals(other.rejectSipbnReason)) {
            return false;
        }
        if (!this.accepts.equals(other.accepts)) {
            return false;
        }

        if (!this.acceptSourceRewrite.equals(other.acceptSourceRewrite)) {
            return false;
        }
        if (!this.acceptAssertedRewrite.equals(other.acceptAssertedRewrite)) {
            return false;
        }
        if (!this.acceptDestinationRewrite.equals(other.acceptDestinationRewrite)) {
            return false;
        }
        if (!this.acceptTransferrerRewrite.equals(other.acceptTransferrerRewrite)) {
            return false;
        }
        if (!this.acceptElinRewrite.equals(other.acceptElinRewrite)) {
            return false;
        }

        if (!this.acceptTelephonyStackName.equals(other.acceptTelephonyStackName)) {
            return false;
        }
        if (!this.acceptForwarderDomainName.equals(other.acceptForwarderDomainName)) {
            return false;
        }

        // The flags are primitives, so they are compared with != instead of equals.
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
        // Shows the stored form with default options, so false flags, empty lists and empty
        // optionals do not appear in the text.
        return this.store().toString();
    }

    /**
     * Passes every field to a new xzwo builder; only the accept list is converted with its own
     * toXzwo, and the fork directory and telephony stack names are mapped to the differently named
     * xzwo setters.
     */
    public TelrtRouteEstablish toXzwo() {
        return TelrtRouteEstablish.Builder.newInstance()
                .setType(this.type)
                .setRejectStatus(this.rejectStatus)
                .setRedirectRewrite(this.redirectRewrite)
                .setForks(this.forks)
                .setForkUsrDirectoryName(this.forkDirectoryName)
                .setRejectSipbnReason(this.rejectSipbnReason)
                .setAccepts(this.accepts.toXzwo())
                .setAcceptSourceRewrite(this.acceptSourceRewrite)
                .setAcceptAssertedRewrite(this.acceptAssertedRewrite)
                .setAcceptDestinationRewrite(this.acceptDestinationRewrite)
                .setAcceptTransferrerRewrite(this.acceptTransferrerRewrite)
                .setAcceptElinRewrite(this.acceptElinRewrite)
                .setAcceptTelStackName(this.acceptTelephonyStackName)
                .setAcceptForwarderDomainName(this.acceptForwarderDomainName)
                .setAcceptProceeding(this.acceptProceeding)
                .setAcceptSkipRouteIfNotUp(this.acceptSkipRouteIfNotUp)
                .build();
    }

    /**
     * Mutable collector for the fields of one establish; it is not synchronized, and build() may
     * be called many times, each time producing a new instance from the current values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Fails on a null source through the private copy constructor's null check.
         */
        public static Builder copyOf(final TelephonyRouterRouteEstablish source) {
            return new Builder(source);
        }

        /**
         * Reads each field from its address and sets it only when found or parsed, so missing
         * entries keep the defaults of a new builder; it returns the builder, not a built value,
         * so the caller can change fields before building.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // The raw value is parsed with fromString; when the result is not present the builder
            // keeps its default type ACCEPT instead of failing.
            final PbOptional<TelrtRouteEstablishType> type =
                    TelrtRouteEstablishType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }
            final PbOptional<TelStatusNoSuccess> rejectStatus =
                    TelStatusNoSuccess.fromString(store.getValue(Values.REJECT_STATUS.getAddress()));
            if (rejectStatus.isPresent()) {
                builder.setRejectStatus(rejectStatus.get());
            }
            // Sub-stores are looked up with getStore and then restored by the nested type's own
            // restore, the reverse of the store() calls in the outer class.
            final PbOptional<PbStore> redirectRewriteStore = store.getStore(Stores.REDIRECT_REWRITE.getAddress());
            if (redirectRewriteStore.isPresent()) {
                builder.setRedirectRewrite(TelrtRewrite.restore(redirectRewriteStore.get()));
            }
            final PbOptional<PbStore> forksStore = store.getStore(Stores.FORKS.getAddress());
            if (forksStore.isPresent()) {
                builder.setForks(TelrtRouteEstablishForkList.restore(forksStore.get()));
            }
            // The parsed optional is passed as it is, through the PbOptional overload of the
            // setter.
            final PbOptional<CsObjectRecordName> forkDirectoryName =
                    CsObjectRecordName.fromString(store.getValue(Values.FORK_DIRECTORY_NAME.getAddress()));
            if (forkDirectoryName.isPresent()) {
                builder.setForkDirectoryName(forkDirectoryName);
            }
            final PbOptional<PbStore> rejectSipbnReasonStore = store.getStore(Stores.REJECT_SIPBN_REASON.getAddress());
            if (rejectSipbnReasonStore.isPresent()) {
                builder.setRejectSipbnReason(SipbnReason.restore(rejectSipbnReasonStore.get()));
            }
            // A missing "accepts" sub-store leaves the empty accept list from the builder
            // defaults.
            final PbOptional<PbStore> acceptsStore = store.getStore(Stores.ACCEPTS.getAddress());
            if (acceptsStore.isPresent()) {
                builder.setAccepts(RoutingDomainRouteEstablishAcceptList.restore(acceptsStore.get()));
            }

            final PbOptional<PbStore> acceptSourceRewriteStore = store.getStore(Stores.ACCEPT_SOURCE_REWRITE.getAddress());
            if (acceptSourceRewriteStore.isPresent()) {
                builder.setAcceptSourceRewrite(TelrtRewrite.restore(acceptSourceRewriteStore.get()));
            }
            final PbOptional<PbStore> acceptAssertedRewriteStore = store.getStore(Stores.ACCEPT_ASSERTED_REWRITE.getAddress());
            if (acceptAssertedRewriteStore.isPresent()) {
                builder.setAcceptAssertedRewrite(TelrtRewrite.restore(acceptAssertedRewriteStore.get()));
            }
            final PbOptional<PbStore> acceptDestinationRewriteStore = store.getStore(Stores.ACCEPT_DESTINATION_REWRITE.getAddress());
            if (acceptDestinationRewriteStore.isPresent()) {
                builder.setAcceptDestinationRewrite(TelrtRewrite.restore(acceptDestinationRewriteStore.get()));
            }
            final PbOptional<PbStore> acceptTransferrerRewriteStore = store.getStore(Stores.ACCEPT_TRANSFERRER_REWRITE.getAddress());
            if (acceptTransferrerRewriteStore.isPresent()) {
                builder.setAcceptTransferrerRewrite(TelrtRewrite.restore(acceptTransferrerRewriteStore.get()));
            }
            final PbOptional<PbStore> acceptElinRewriteStore = store.getStore(Stores.ACCEPT_ELIN_REWRITE.getAddress());
            if (acceptElinRewriteStore.isPresent()) {
                builder.setAcceptElinRewrite(TelrtRewrite.restore(acceptElinRewriteStore.get()));
            }

            final PbOptional<CsObjectRecordName> acceptTelephonyStackName =
                    CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_TELEPHONY_STACK_NAME.getAddress()));
            if (acceptTelephonyStackName.isPresent()) {
                builder.setAcceptTelephonyStackName(acceptTelephonyStackName);
            }
            final PbOptional<CsObjectRecordName> acceptForwarderDomainName =
                    CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress()));
            if (acceptForwarderDomainName.isPresent()) {
                builder.setAcceptForwarderDomainName(acceptForwarderDomainName);
            }

            // Boolean keys are read with getValueBool, which gives an optional, so a missing key
            // leaves the flag at its default false.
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
         * Mirrors the outer class's fields one for one; the constructors below give every
         * reference field a non-null value, and the setters keep it so.
         */
        private TelrtRouteEstablishType type;
        private PbOptional<TelStatusNoSuccess> rejectStatus;
        private PbOptional<TelrtRewrite> redirectRewrite;
        private TelrtRouteEstablishForkList forks;
        private PbOptional<CsObjectRecordName> forkDirectoryName;
        private PbOptional<SipbnReason> rejectSipbnReason;
        private RoutingDomainRouteEstablishAcceptList accepts;

        private PbOptional<TelrtRewrite> acceptSourceRewrite;
        private PbOptional<TelrtRewrite> acceptAssertedRewrite;
        private PbOptional<TelrtRewrite> acceptDestinationRewrite;
        private PbOptional<TelrtRewrite> acceptTransferrerRewrite;
        private PbOptional<TelrtRewrite> acceptElinRewrite;

        private PbOptional<CsObjectRecordName> acceptTelephonyStackName;
        private PbOptional<CsObjectRecordName> acceptForwarderDomainName;

        private boolean acceptProceeding;
        private boolean acceptSkipRouteIfNotUp;

        /**
         * Sets the defaults that restore and the default instance rely on: type ACCEPT, empty
         * optionals and lists, and both flags false.
         */
        private Builder() {
            this.type = TelrtRouteEstablishType.ACCEPT;
            this.rejectStatus = PbOptional.empty();
            this.redirectRewrite = PbOptional.empty();
            this.forks = TelrtRouteEstablishForkList.getEmptyInstance();
            this.forkDirectoryName = PbOptional.empty();
            this.rejectSipbnReason = PbOptional.empty();
            this.accepts = RoutingDomainRouteEstablishAcceptList.getEmptyInstance();

            this.acceptSourceRewrite = PbOptional.empty();
            this.acceptAssertedRewrite = PbOptional.empty();
            this.acceptDestinationRewrite = PbOptional.empty();
            this.acceptTransferrerRewrite = PbOptional.empty();
            this.acceptElinRewrite = PbOptional.empty();

            this.acceptTelephonyStackName = PbOptional.empty();
            this.acceptForwarderDomainName = PbOptional.empty();

            this.acceptProceeding = false;
            this.acceptSkipRouteIfNotUp = false;
        }

        /**
         * Takes over each field reference from the source instance; the outer fields are final, so
         * the source cannot be changed through this builder.
         */
        private Builder(final TelephonyRouterRouteEstablish source) {
            PbArguments.checkNotNull(source, "source");

            this.type = source.type;
            this.rejectStatus = source.rejectStatus;
            this.redirectRewrite = source.redirectRewrite;
            this.forks = source.forks;
            this.forkDirectoryName = source.forkDirectoryName;
            this.rejectSipbnReason = source.rejectSipbnReason;
            this.accepts = source.accepts;

            this.acceptSourceRewrite = source.acceptSourceRewrite;
            this.acceptAssertedRewrite = source.acceptAssertedRewrite;
            this.acceptDestinationRewrite = source.acceptDestinationRewrite;
            this.acceptTransferrerRewrite = source.acceptTransferrerRewrite;
            this.acceptElinRewrite = source.acceptElinRewrite;

            this.acceptTelephonyStackName = source.acceptTelephonyStackName;
            this.acceptForwarderDomainName = source.acceptForwarderDomainName;

            this.acceptProceeding = source.acceptProceeding;
            this.acceptSkipRouteIfNotUp = source.acceptSkipRouteIfNotUp;
        }

        public TelrtRouteEstablishType getType() {
            return this.type;
        }

        /**
         * Rejects null, keeping the rule that the type is always set and always stored.
         */
        public Builder setType(final TelrtRouteEstablishType type) {
            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public PbOptional<TelStatusNoSuccess> getRejectStatus() {
            return this.rejectStatus;
        }

        /**
         * Takes an optional so a caller can clear the field by passing an empty one; the optional
         * itself must not be null.
         */
        public Builder setRejectStatus(final PbOptional<TelStatusNoSuccess> rejectStatus) {
            PbArguments.checkNotNull(rejectStatus, "rejectStatus");
            this.rejectStatus = rejectStatus;
            return this;
        }

        /**
         * Convenience overload that wraps the value in PbOptional.of and then uses the optional
         * setter, so the null check on the optional still applies.
         */
        public Builder setRejectStatus(final TelStatusNoSuccess rejectStatus) {
            return this.setRejectStatus(PbOptional.of(rejectStatus));
        }

        public PbOptional<TelrtRewrite> getRedirectRewrite() {
            return this.redirectRewrite;
        }

        public Builder setRedirectRewrite(final PbOptional<TelrtRewrite> redirectRewrite) {
            PbArguments.checkNotNull(redirectRewrite, "redirectRewrite");
            this.redirectRewrite = redirectRewrite;
            return this;
        }

        public Builder setRedirectRewrite(final TelrtRewrite redirectRewrite) {
            return this.setRedirectRewrite(PbOptional.of(redirectRewrite));
        }

        public TelrtRouteEstablishForkList getForks() {
            return this.forks;
        }

        /**
         * Rejects null; to clear the forks, pass an empty list instead.
         */
        public Builder setForks(final TelrtRouteEstablishForkList forks) {
            PbArguments.checkNotNull(forks, "forks");
            this.forks = forks;
            return this;
        }

        public PbOptional<CsObjectRecordName> getForkDirectoryName() {
            return this.forkDirectoryName;
        }

        /**
         * Passing an empty optional clears the directory name, so store() then leaves out the
         * "forkDirectoryName" value.
         */
        public Builder setForkDirectoryName(final PbOptional<CsObjectRecordName> forkDirectoryName) {
            PbArguments.checkNotNull(forkDirectoryName, "forkDirectoryName");
            this.forkDirectoryName = forkDirectoryName;
            return this;
        }

        public Builder setForkDirectoryName(final CsObjectRecordName forkDirectoryName) {
            return this.setForkDirectoryName(PbOptional.of(forkDirectoryName));
        }

        /**
         * Turns the string into a record name with CsObjectRecordName.newInstance before wrapping
         * it, so any check done by newInstance applies at set time.
         */
        public Builder setForkDirectoryName(final String forkDirectoryName) {
            return this.setForkDirectoryName(CsObjectRecordName.newInstance(forkDirectoryName));
        }

        public PbOptional<TelrtRewrite> getAcceptSourceRewrite() {
            return this.acceptSourceRewrite;
        }

        /**
         * Each accept rewrite setter pair works like the redirect one: the optional overload can
         * clear the field, the plain overload wraps a value.
         */
        public Builder setAcceptSourceRewrite(final PbOptional<TelrtRewrite> acceptSourceRewrite) {
            PbArguments.checkNotNull(acceptSourceRewrite, "acceptSourceRewrite");
            this.acceptSourceRewrite = acceptSourceRewrite;
            return this;
        }

        public Builder setAcceptSourceRewrite(final TelrtRewrite acceptSourceRewrite) {
            return this.setAcceptSourceRewrite(PbOptional.of(acceptSourceRewrite));
        }

        public PbOptional<TelrtRewrite> getAcceptAssertedRewrite() {
            return this.acceptAssertedRewrite;
        }

        public Builder setAcceptAssertedRewrite(final PbOptional<TelrtRewrite> acceptAssertedRewrite) {
            PbArguments.checkNotNull(acceptAssertedRewrite, "acceptAssertedRewrite");
            this.acceptAssertedRewrite = acceptAssertedRewrite;
            return this;
        }

        public Builder setAcceptAssertedRewrite(final TelrtRewrite acceptAssertedRewrite) {
            return this.setAcceptAssertedRewrite(PbOptional.of(acceptAssertedRewrite));
        }

        public PbOptional<TelrtRewrite> getAcceptDestinationRewrite() {
            return this.acceptDestinationRewrite;
        }

        public Builder setAcceptDestinationRewrite(final PbOptional<TelrtRewrite> acceptDestinationRewrite) {
            PbArguments.checkNotNull(acceptDestinationRewrite, "acceptDestinationRewrite");
            this.acceptDestinationRewrite = acceptDestinationRewrite;
            return this;
        }

        public Builder setAcceptDestinationRewrite(final TelrtRewrite acceptDestinationRewrite) {
            return this.setAcceptDestinationRewrite(PbOptional.of(acceptDestinationRewrite));
        }

        public PbOptional<TelrtRewrite> getAcceptTransferrerRewrite() {
            return this.acceptTransferrerRewrite;
        }

        public Builder setAcceptTransferrerRewrite(final PbOptional<TelrtRewrite> acceptTransferrerRewrite) {
            PbArguments.checkNotNull(acceptTransferrerRewrite, "acceptTransferrerRewrite");
            this.acceptTransferrerRewrite = acceptTransferrerRewrite;
            return this;
        }

        public Builder setAcceptTransferrerRewrite(final TelrtRewrite acceptTransferrerRewrite) {
            return this.setAcceptTransferrerRewrite(PbOptional.of(acceptTransferrerRewrite));
        }

        public PbOptional<TelrtRewrite> getAcceptElinRewrite() {
            return this.acceptElinRewrite;
        }

        public Builder setAcceptElinRewrite(final PbOptional<TelrtRewrite> acceptElinRewrite) {
            PbArguments.checkNotNull(acceptElinRewrite, "acceptElinRewrite");
            this.acceptElinRewrite = acceptElinRewrite;
            return this;
        }

        public Builder setAcceptElinRewrite(final TelrtRewrite acceptElinRewrite) {
            return this.setAcceptElinRewrite(PbOptional.of(acceptElinRewrite));
        }

        public PbOptional<CsObjectRecordName> getAcceptTelephonyStackName() {
            return this.acceptTelephonyStackName;
        }

        public Builder setAcceptTelephonyStackName(final PbOptional<CsObjectRecordName> acceptTelephonyStackName) {
            PbArguments.checkNotNull(acceptTelephonyStackName, "acceptTelephonyStackName");
            this.acceptTelephonyStackName = acceptTelephonyStackName;
            return this;
        }

        public Builder setAcceptTelephonyStackName(final CsObjectRecordName acceptTelephonyStackName) {
            return this.setAcceptTelephonyStackName(PbOptional.of(acceptTelephonyStackName));
        }

        /**
         * Same as the fork directory string setter: the string becomes a record name first, then
         * an optional.
         */
        public Builder setAcceptTelephonyStackName(final String acceptTelephonyStackName) {
            return this.setAcceptTelephonyStackName(CsObjectRecordName.newInstance(acceptTelephonyStackName));
        }

        public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
            return this.acceptForwarderDomainName;
        }

        public Builder setAcceptForwarderDomainName(final PbOptional<CsObjectRecordName> acceptForwarderDomainName) {
            PbArguments.checkNotNull(acceptForwarderDomainName, "acceptForwarderDomainName");
            this.acceptForwarderDomainName = acceptForwarderDomainName;
            return this;
        }

        public Builder setAcceptForwarderDomainName(final CsObjectRecordName acceptForwarderDomainName) {
            return this.setAcceptForwarderDomainName(PbOptional.of(acceptForwarderDomainName));
        }

        /**
         * Same string-to-record-name path as the other name setters.
         */
        public Builder setAcceptForwarderDomainName(final String acceptForwarderDomainName) {
            return this.setAcceptForwarderDomainName(CsObjectRecordName.newInstance(acceptForwarderDomainName));
        }

        public boolean isAcceptProceeding() {
            return this.acceptProceeding;
        }

        /**
         * A primitive, so no null check is needed; only a true value reaches the stored form.
         */
        public Builder setAcceptProceeding(final boolean acceptProceeding) {
            this.acceptProceeding = acceptProceeding;
            return this;
        }

        public boolean isAcceptSkipRouteIfNotUp() {
            return this.acceptSkipRouteIfNotUp;
        }

        public Builder setAcceptSkipRouteIfNotUp(final boolean acceptSkipRouteIfNotUp) {
            this.acceptSkipRouteIfNotUp = acceptSkipRouteIfNotUp;
            return this;
        }

        public PbOptional<SipbnReason> getRejectSipbnReason() {
            return this.rejectSipbnReason;
        }

        /**
         * Passing an empty optional removes the "rejectSipbnReason" sub-store from later store()
         * output.
         */
        public Builder setRejectSipbnReason(final PbOptional<SipbnReason> rejectSipbnReason) {
            PbArguments.checkNotNull(rejectSipbnReason, "rejectSipbnReason");
            this.rejectSipbnReason = rejectSipbnReason;
            return this;
        }

        public Builder setRejectSipbnReason(final SipbnReason rejectSipbnReason) {
            return setRejectSipbnReason(PbOptional.of(rejectSipbnReason));
        }

        public RoutingDomainRouteEstablishAcceptList getAccepts() {
            return this.accepts;
        }

        /**
         * Rejects null; an empty list is the unset state and is left out of the stored form.
         */
        public Builder setAccepts(final RoutingDomainRouteEstablishAcceptList accepts) {
            PbArguments.checkNotNull(accepts, "accepts");
            this.accepts = accepts;
            return this;
        }

        /**
         * Builds a new instance on each call; the builder stays usable and can be changed and
         * built again.
         */
        public TelephonyRouterRouteEstablish build() {
            return new TelephonyRouterRouteEstablish(this);
        }

        /**
         * Builds first, so the stored form is the same as that of an instance with the current
         * field values.
         */
        public PbStore store() {
            return this.build().store();
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return this.build().store(storeOptions);
        }

        /**
         * Builds a full instance on each call, so hashing a builder costs a build and a hash of
         * every field.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Builds and prints the stored form, so the text matches that of the instance the
            // builder would produce.
            return this.build().toString();
        }

    }

    /**
     * Addresses of the plain values in the stored form; restoreUnknownOptions deletes each of
     * them, so a new value field must be listed here to be treated as known.
     */
    public enum Values implements PbStoreField {

        TYPE("type"),
        REJECT_STATUS("rejectStatus"),
        FORK_DIRECTORY_NAME("forkDirectoryName"),

        ACCEPT_TELEPHONY_STACK_NAME("acceptTelephonyStackName"),
        ACCEPT_FORWARDER_DOMAIN_NAME("acceptForwarderDomainName"),

        ACCEPT_PROCEEDING("acceptProceeding"),
        ACCEPT_SKIP_ROUTE_IF_NOT_UP("acceptSkipRouteIfNotUp");

        private final PbStoreAddress address;

        /**
         * Each constant wraps its name string in a PbStoreAddress once, when the enum is
         * initialized, and getAddress returns that same object.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Addresses of the nested sub-stores; the enum is private, but restoreUnknownOptions still
     * walks it so these entries are not counted as unknown.
     */
    private enum Stores implements PbStoreField {

        REDIRECT_REWRITE("redirectRewrite"),
        FORKS("forks"),
        REJECT_SIPBN_REASON("rejectSipbnReason"),
        ACCEPTS("accepts"),

        ACCEPT_SOURCE_REWRITE("acceptSourceRewrite"),
        ACCEPT_ASSERTED_REWRITE("acceptAssertedRewrite"),
        ACCEPT_DESTINATION_REWRITE("acceptDestinationRewrite"),
        ACCEPT_TRANSFERRER_REWRITE("acceptTransferrerRewrite"),
        ACCEPT_ELIN_REWRITE("acceptElinRewrite");

        private final PbStoreAddress address;

        /**
         * Built the same way as the Values addresses, one PbStoreAddress per constant, made when
         * the enum is initialized.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
