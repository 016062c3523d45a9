/*
 * Holds one immutable set of route-establishment settings and converts it to and from a PbStore.
 * Settings are gathered in the nested Builder, whose build() hands them to the private
 * constructor. Builder.restore reads each known address from a store into a fresh Builder, and
 * store() writes them back, leaving out empty options, empty lists and false flags. The Values and
 * Stores enums fix each address name and say whether its entry is a plain value or a nested store,
 * so store, restore and restoreUnknownOptions must agree with them. Equality and the hash cover
 * all sixteen settings, and each instance caches its hash in its one mutable field.
 */
package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipbn.SipbnReason;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;

  /**
   * Routing establishment settings.
   */
  public final class TelrtRouteEstablish {

    /**
     * Returns immutable default instance of TelrtRouteEstablish.
     * 
     * @return TelrtRouteEstablish
     */
     public static TelrtRouteEstablish getDefaultInstance() {

      // The shared instance comes from a fresh Builder, so it carries type ACCEPT, empty options
      // and lists, and both flags false.
      return DEFAULT_INSTANCE;
    }

    /**
     * Instantiates a new TelrtRouteEstablish from PbStore.
     * 
     * @param store PbStore
     * 
     * @return TelrtRouteEstablish
     */
    public static TelrtRouteEstablish restore(
        final PbStore store) {

      // Delegates to Builder.restore, so any setting absent from the store keeps its Builder
      // default in the result.
      return Builder.restore(store).build();
    }

    /**
     * Returns a copy of store without the options known to TelrtRouteEstablish.
     * 
     * @param store PbStore
     * 
     * @return PbStore
     */
    public static PbStore restoreUnknownOptions(
        final PbStore store) {

      PbArguments.checkNotNull(store, "store");

      // Works on a builder taken from the given store and returns what it builds, so entries at
      // addresses this class does not declare pass through untouched.
      PbStore.Builder storeBuilder = store.newBuilder();

      // Each known address is removed with the call that matches how store() writes it: Values
      // entries with delValue, Stores entries with delStore.
      for (PbStoreField field : Values.values()) {

        storeBuilder.delValue(field.getAddress());
      }

      for (PbStoreField field : Stores.values()) {

        storeBuilder.delStore(field.getAddress());
      }

      // Example: a store holding a type entry plus one entry this class does not declare comes
      // back holding only that extra entry.
      return storeBuilder.build();
    }

    private TelrtRouteEstablish(
        final Builder builder) {

      // Builder fields are taken over by reference with no further checks; every Builder setter
      // for a reference field has already refused null, and the defaults are non-null.
      PbArguments.checkNotNull(builder, "builder");

      this.type = builder.type;

      this.rejectStatus = builder.rejectStatus;

      this.redirectRewrite = builder.redirectRewrite;

      this.forks = builder.forks;

      this.rejectSipbnReason = builder.rejectSipbnReason;

      this.accepts = builder.accepts;

      this.forkUsrDirectoryName = builder.forkUsrDirectoryName;

      this.acceptSourceRewrite = builder.acceptSourceRewrite;

      this.acceptAssertedRewrite = builder.acceptAssertedRewrite;

      this.acceptDestinationRewrite = builder.acceptDestinationRewrite;

      this.acceptTransferrerRewrite = builder.acceptTransferrerRewrite;

      this.acceptElinRewrite = builder.acceptElinRewrite;

      this.acceptTelStackName = builder.acceptTelStackName;

      this.acceptForwarderDomainName = builder.acceptForwarderDomainName;

      this.acceptProceeding = builder.acceptProceeding;

      this.acceptSkipRouteIfNotUp = builder.acceptSkipRouteIfNotUp;
    }

    /**
     * Returns type.
     * 
     * @return TelrtRouteEstablishType
     */
    public TelrtRouteEstablishType getType() {

      return this.type;
    }

    /**
     * Returns reject status.
     * 
     * @return PbOptional with TelStatusNoSuccess
     */
    public PbOptional<TelStatusNoSuccess> getRejectStatus() {

      return this.rejectStatus;
    }

    /**
     * Returns redirect rewrite.
     * 
     * @return PbOptional with TelrtRewrite
     */
    public PbOptional<TelrtRewrite> getRedirectRewrite() {

      return this.redirectRewrite;
    }

    /**
     * Returns forks.
     * 
     * @return TelrtRouteEstablishForkList
     */
    public TelrtRouteEstablishForkList getForks() {

      // Never null; an empty list is the not-set state, and store() omits it.
      return this.forks;
    }

    /**
     * Returns the SIP reason sent with a rejection.
     * 
     * @return PbOptional with SipbnReason
     */
    public PbOptional<SipbnReason> getRejectSipbnReason() {

      return this.rejectSipbnReason;
    }

    /**
     * Returns the accept targets, tried in list order.
     * 
     * @return TelrtRouteEstablishAcceptList
     */
    public TelrtRouteEstablishAcceptList getAccepts() {

      // Never null; an empty list here is likewise left out by store().
      return this.accepts;
    }

    /**
     * Returns fork USR directory name.
     * 
     * @return PbOptional with CsObjectRecordName
     */
    public PbOptional<CsObjectRecordName> getForkUsrDirectoryName() {

      // An empty PbOptional means no name is set; store() then writes no entry.
      return this.forkUsrDirectoryName;
    }

    /**
     * Returns source rewrite for accepted direction.
     * 
     * @return PbOptional with TelrtRewrite
     */
    public PbOptional<TelrtRewrite> getAcceptSourceRewrite() {

      return this.acceptSourceRewrite;
    }

    /**
     * Returns asserted rewrite for accepted direction.
     * 
     * @return PbOptional with TelrtRewrite
     */
    public PbOptional<TelrtRewrite> getAcceptAssertedRewrite() {

      return this.acceptAssertedRewrite;
    }

    /**
     * Returns destination rewrite for accepted direction.
     * 
     * @return PbOptional with TelrtRewrite
     */
    public PbOptional<TelrtRewrite> getAcceptDestinationRewrite() {

      return this.acceptDestinationRewrite;
    }

    /**
     * Returns transferrer rewrite for accepted direction.
     * 
     * @return PbOptional with TelrtRewrite
     */
    public PbOptional<TelrtRewrite> getAcceptTransferrerRewrite() {

      return this.acceptTransferrerRewrite;
    }

    /**
     * Returns ELIN rewrite for accepted direction.
     * 
     * @return PbOptional with TelrtRewrite
     */
    public PbOptional<TelrtRewrite> getAcceptElinRewrite() {

      return this.acceptElinRewrite;
    }

    /**
     * Returns TEL stack name for accepted direction.
     * 
     * @return PbOptional with CsObjectRecordName
     */
    public PbOptional<CsObjectRecordName> getAcceptTelStackName() {

      // Like the other record names, this is written by store() as a plain value rather than a
      // nested store.
      return this.acceptTelStackName;
    }

    /**
     * Returns domain name for forwarding on accepted direction.
     * 
     * @return PbOptional with CsObjectRecordName
     */
    public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {

      return this.acceptForwarderDomainName;
    }

    /**
     * Returns proceeding flag for accepted direction.
     * 
     * @return boolean
     */
    public boolean isAcceptProceeding() {

      // false both by default and when a restored store has no entry, because store() writes this
      // flag only when it is true.
      return this.acceptProceeding;
    }

    /**
     * Returns skip route if not up for accepted direction.
     * 
     * @return boolean
     */
    public boolean isAcceptSkipRouteIfNotUp() {

      // Follows the same rule as isAcceptProceeding: written by store() only when true, false when
      // absent.
      return this.acceptSkipRouteIfNotUp;
    }

    /**
     * Returns PbStore.
     * 
     * @return PbStore
     */
    public PbStore store() {

      // A new builder is started here, so entries that were in the store given to restore but are
      // unknown to this class do not reappear; restoreUnknownOptions returns those separately.
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // Type is the only entry written unconditionally, so even the default ACCEPT appears in
      // every stored form.
      storeBuilder.setValue(
          TelrtRouteEstablish.Values.TYPE.getAddress(),
          this.type);

      // Empty options are skipped rather than written as blank entries; on restore no entry is
      // found and the empty default stays, so a store and restore round trip gives an equal
      // instance.
      if (this.rejectStatus.isPresent()) {

        storeBuilder.setValue(
            TelrtRouteEstablish.Values.REJECT_STATUS.getAddress(),
            this.rejectStatus.get());
      }

      if (this.redirectRewrite.isPresent()) {

        // Nested settings go in as sub-stores at their own address, each produced by the nested
        // object's own store().
        storeBuilder.setStore(
            TelrtRouteEstablish.Stores.REDIRECT_REWRITE.getAddress(),
            this.redirectRewrite.get().store());
      }

      // An empty fork list is left out entirely; restore then keeps the empty default list.
      if (!this.forks.isEmpty()) {

        storeBuilder.setStore(
            TelrtRouteEstablish.Stores.FORKS.getAddress(),
            this.forks.store());
      }

      if (this.rejectSipbnReason.isPresent()) {

        // The only nested entry whose store call takes an argument; the false is passed through to
        // SipbnReason.store, and its effect is defined there.
        storeBuilder.setStore(
            TelrtRouteEstablish.Stores.REJECT_SIPBN_REASON.getAddress(),
            this.rejectSipbnReason.get().store(false));
      }

      // Like the fork list, an empty accept list is left out of the store.
      if (!this.accepts.isEmpty()) {

        storeBuilder.setStore(
            TelrtRouteEstablish.Stores.ACCEPTS.getAddress(),
            this.accepts.store());
      }

      if (this.forkUsrDirectoryName.isPresent()) {

        // Record names go in as plain values, unlike rewrites, which go in as sub-stores; restore
        // reads them back through CsObjectRecordName.fromString.
        storeBuilder.setValue(
            TelrtRouteEstablish.Values.FORK_USR_DIRECTORY_NAME.getAddress(),
            this.forkUsrDirectoryName.get());
      }

      if (this.acceptSourceRewrite.isPresent()) {

        storeBuilder.setStore(
            TelrtRouteEstablish.Stores.ACCEPT_SOURCE_REWRITE.getAddress(),
            this.acceptSourceRewrite.get().store());
      }

      if (this.acceptAssertedRewrite.isPresent()) {

        storeBuilder.setStore(
            TelrtRouteEstablish.Stores.ACCEPT_ASSERTED_REWRITE.getAddress(),
            this.acceptAssertedRewrite.get().store());
      }

      if (this.acceptDestinationRewrite.isPresent()) {

        storeBuilder.setStore(
            TelrtRouteEstablish.Stores.ACCEPT_DESTINATION_REWRITE.getAddress(),
            this.acceptDestinationRewrite.get().store());
      }

      if (this.acceptTransferrerRewrite.isPresent()) {

        storeBuilder.setStore(
            TelrtRouteEstablish.Stores.ACCEPT_TRANSFERRER_REWRITE.getAddress(),
            this.acceptTransferrerRewrite.get().store());
      }

      if (this.acceptElinRewrite.isPresent()) {

        storeBuilder.setStore(
            TelrtRouteEstablish.Stores.ACCEPT_ELIN_REWRITE.getAddress(),
            this.acceptElinRewrite.get().store());
      }

      if (this.acceptTelStackName.isPresent()) {

        storeBuilder.setValue(
            TelrtRouteEstablish.Values.ACCEPT_TEL_STACK_NAME.getAddress(),
            this.acceptTelStackName.get());
      }

      if (this.acceptForwarderDomainName.isPresent()) {

        storeBuilder.setValue(
            TelrtRouteEstablish.Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress(),
            this.acceptForwarderDomainName.get());
      }

      // Flags are written only when true, so a false flag and a missing entry look the same in the
      // store, and restore turns both into false.
      if (this.acceptProceeding) {

        storeBuilder.setValueBool(
            TelrtRouteEstablish.Values.ACCEPT_PROCEEDING.getAddress(),
            this.acceptProceeding);
      }

      if (this.acceptSkipRouteIfNotUp) {

        storeBuilder.setValueBool(
            TelrtRouteEstablish.Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.getAddress(),
            this.acceptSkipRouteIfNotUp);
      }

      return storeBuilder.build();
    }

    /**
     * Returns Builder as copy of this.
     * 
     * @return TelrtRouteEstablish.Builder
     */
    public TelrtRouteEstablish.Builder newBuilder() {

      // The returned Builder starts with this instance's values; its setters change only the
      // builder, never this instance, whose fields are final.
      return TelrtRouteEstablish.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

      // hash holds 0 until the first computation, and 0 also means not yet computed, so an
      // instance whose hash really comes out as 0 repeats the fold on every call.
      int result = hash;

      if (result == 0) {

        int prime = 31;

        result = 1;

        // Worked start: result begins at 1, so after this line it is 31 + type.hashCode(); each
        // later line multiplies the running value by 31 before adding its field's hash, and int
        // overflow simply wraps.
        result = prime * result + this.type.hashCode();
        result = prime * result + this.rejectStatus.hashCode();
        result = prime * result + this.redirectRewrite.hashCode();
        result = prime * result + this.forks.hashCode();
        result = prime * result + this.rejectSipbnReason.hashCode();
        result = prime * result + this.accepts.hashCode();
        result = prime * result + this.forkUsrDirectoryName.hashCode();
        result = prime * result + this.acceptSourceRewrite.hashCode();
        result = prime * result + this.acceptAssertedRewrite.hashCode();
        result = prime * result + this.acceptDestinationRewrite.hashCode();
        result = prime * result + this.acceptTransferrerRewrite.hashCode();
        result = prime * result + this.acceptElinRewrite.hashCode();
        result = prime * result + this.acceptTelStackName.hashCode();
        result = prime * result + this.acceptForwarderDomainName.hashCode();
        // Booleans.hashCode turns each primitive flag into an int so it can join the same fold.
        result = prime * result + Booleans.hashCode(this.acceptProceeding);
        result = prime * result + Booleans.hashCode(this.acceptSkipRouteIfNotUp);

        // Stores the result so later calls skip the sixteen-field fold.
        hash = result;
      }

      return result;
    }

    @Override
    public boolean equals(
        final Object obj) {

      if (this == obj) {

        return true;
      }

      if (!(obj instanceof TelrtRouteEstablish)) {

        return false;
      }

      TelrtRouteEstablish other = (TelrtRouteEstablish)obj;

      // Fast rejection only when both sides already hold a cached hash: hashCode folds exactly the
      // fields compared below, so two nonzero, different hashes cannot come from equal instances.
      // If either hash is still 0, the full comparison runs.
      if ((hash != 0)
          && (other.hash != 0)
          && (hash != other.hash)) {

        return false;
      }

      // Fields are compared in the same order as the hash fold; adding a setting means extending
      // the constructor, the Builder copy constructor, store, Builder.restore, hashCode and this
      // method together.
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

      if (!this.rejectSipbnReason.equals(other.rejectSipbnReason)) {

        return false;
      }

      if (!this.accepts.equals(other.accepts)) {

        return false;
      }

      if (!this.forkUsrDirectoryName.equals(other.forkUsrDirectoryName)) {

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

      if (!this.acceptTelStackName.equals(other.acceptTelStackName)) {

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

      // The text is the stored form, so it shows only the entries store() writes: no empty
      // options, empty lists or false flags.
      return this.store().toString();
    }

    /**
     * Built during class initialization from the Builder defaults; getDefaultInstance returns this
     * same object to every caller.
     */
    private static final TelrtRouteEstablish DEFAULT_INSTANCE =
      new TelrtRouteEstablish(
          TelrtRouteEstablish.Builder.newInstance());

    /**
     * Never null: every path into the constructor passes through setType's null check or the
     * ACCEPT default.
     */
    private final TelrtRouteEstablishType type;

    /**
     * The reference fields from here on are likewise never null; absence is an empty PbOptional,
     * not null.
     */
    private final PbOptional<TelStatusNoSuccess> rejectStatus;

    private final PbOptional<TelrtRewrite> redirectRewrite;

    /**
     * forks and accepts are lists rather than options; an empty list is the not-set state.
     */
    private final TelrtRouteEstablishForkList forks;

    private final PbOptional<SipbnReason> rejectSipbnReason;

    private final TelrtRouteEstablishAcceptList accepts;

    private final PbOptional<CsObjectRecordName> forkUsrDirectoryName;

    private final PbOptional<TelrtRewrite> acceptSourceRewrite;

    private final PbOptional<TelrtRewrite> acceptAssertedRewrite;

    private final PbOptional<TelrtRewrite> acceptDestinationRewrite;

    private final PbOptional<TelrtRewrite> acceptTransferrerRewrite;

    private final PbOptional<TelrtRewrite> acceptElinRewrite;

    private final PbOptional<CsObjectRecordName> acceptTelStackName;

    private final PbOptional<CsObjectRecordName> acceptForwarderDomainName;

    /**
     * Both primitive flags default to false through the Builder.
     */
    private final boolean acceptProceeding;

    private final boolean acceptSkipRouteIfNotUp;

    /**
     * Lazily filled hash cache and the only non-final field; 0 means not computed yet.
     */
    private int hash;

    /**
     * A mutable TelrtRouteEstablish builder.
     */
    public static final class Builder {

      /**
       * Instantiates a new TelrtRouteEstablish builder.
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public static TelrtRouteEstablish.Builder newInstance() {

        // Every field starts at its declared default further down: type ACCEPT, empty options and
        // lists, flags false.
        return new TelrtRouteEstablish.Builder();
      }

      /**
       * Instantiates a new TelrtRouteEstablish builder as copy of given 
       * TelrtRouteEstablish.
       * 
       * @param source 
       *          TelrtRouteEstablish
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public static TelrtRouteEstablish.Builder copyOf(
          final TelrtRouteEstablish source) {

        // A null source is refused by the private copy constructor's check.
        return new TelrtRouteEstablish.Builder(source);
      }

      /**
       * Instantiates a new TelrtRouteEstablish.Builder from PbStore.
       * 
       * @param store PbStore
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public static TelrtRouteEstablish.Builder restore(
          final PbStore store) {

        // Each known address is then read on its own, so a store holding only some entries yields
        // a builder with those set and defaults for the rest.
        PbArguments.checkNotNull(store, "store");

        TelrtRouteEstablish.Builder builder =
            TelrtRouteEstablish.Builder.newInstance();

        // When fromString yields nothing, setType is skipped and the ACCEPT default stays.
        PbOptional<TelrtRouteEstablishType> type =
            TelrtRouteEstablishType.fromString(
                store.getValue(TelrtRouteEstablish.Values.TYPE.getAddress()));

        if (type.isPresent()) {

          builder.setType(type.get());
        }

        // Each scalar follows the same pattern: parse the stored text and call the setter only
        // when the parse gives a value.
        PbOptional<TelStatusNoSuccess> rejectStatus =
            TelStatusNoSuccess.fromString(
                store.getValue(TelrtRouteEstablish.Values.REJECT_STATUS.getAddress()));

        if (rejectStatus.isPresent()) {

          builder.setRejectStatus(rejectStatus.get());
        }

        // Nested entries are fetched as sub-stores and rebuilt through the nested type's own
        // restore.
        PbOptional<PbStore> redirectRewriteStore =
            store.getStore(TelrtRouteEstablish.Stores.REDIRECT_REWRITE.getAddress());

        if (redirectRewriteStore.isPresent()) {

          builder.setRedirectRewrite(TelrtRewrite.restore(redirectRewriteStore.get()));
        }

        PbOptional<PbStore> forksStore =
            store.getStore(TelrtRouteEstablish.Stores.FORKS.getAddress());

        if (forksStore.isPresent()) {

          builder.setForks(TelrtRouteEstablishForkList.restore(forksStore.get()));
        }

        PbOptional<PbStore> rejectSipbnReasonStore =
            store.getStore(TelrtRouteEstablish.Stores.REJECT_SIPBN_REASON.getAddress());

        if (rejectSipbnReasonStore.isPresent()) {

          builder.setRejectSipbnReason(SipbnReason.restore(rejectSipbnReasonStore.get()));
        }

        PbOptional<PbStore> acceptsStore =
            store.getStore(TelrtRouteEstablish.Stores.ACCEPTS.getAddress());

        if (acceptsStore.isPresent()) {

          builder.setAccepts(TelrtRouteEstablishAcceptList.restore(acceptsStore.get()));
        }

        // The PbOptional itself is passed below, choosing the optional overload of
        // setForkUsrDirectoryName; the check just before makes sure it holds a value.
        PbOptional<CsObjectRecordName> forkUsrDirectoryName =
            CsObjectRecordName.fromString(
                store.getValue(TelrtRouteEstablish.Values.FORK_USR_DIRECTORY_NAME.getAddress()));

        if (forkUsrDirectoryName.isPresent()) {

          builder.setForkUsrDirectoryName(forkUsrDirectoryName);
        }

        PbOptional<PbStore> acceptSourceRewriteStore =
            store.getStore(TelrtRouteEstablish.Stores.ACCEPT_SOURCE_REWRITE.getAddress());

        if (acceptSourceRewriteStore.isPresent()) {

          builder.setAcceptSourceRewrite(TelrtRewrite.restore(acceptSourceRewriteStore.get()));
        }

        PbOptional<PbStore> acceptAssertedRewriteStore =
            store.getStore(TelrtRouteEstablish.Stores.ACCEPT_ASSERTED_REWRITE.getAddress());

        if (acceptAssertedRewriteStore.isPresent()) {

          builder.setAcceptAssertedRewrite(TelrtRewrite.restore(acceptAssertedRewriteStore.get()));
        }

        PbOptional<PbStore> acceptDestinationRewriteStore =
            store.getStore(TelrtRouteEstablish.Stores.ACCEPT_DESTINATION_REWRITE.getAddress());

        if (acceptDestinationRewriteStore.isPresent()) {

          builder.setAcceptDestinationRewrite(TelrtRewrite.restore(acceptDestinationRewriteStore.get()));
        }

        PbOptional<PbStore> acceptTransferrerRewriteStore =
            store.getStore(TelrtRouteEstablish.Stores.ACCEPT_TRANSFERRER_REWRITE.getAddress());

        if (acceptTransferrerRewriteStore.isPresent()) {

          builder.setAcceptTransferrerRewrite(TelrtRewrite.restore(acceptTransferrerRewriteStore.get()));
        }

        PbOptional<PbStore> acceptElinRewriteStore =
            store.getStore(TelrtRouteEstablish.Stores.ACCEPT_ELIN_REWRITE.getAddress());

        if (acceptElinRewriteStore.isPresent()) {

          builder.setAcceptElinRewrite(TelrtRewrite.restore(acceptElinRewriteStore.get()));
        }

        PbOptional<CsObjectRecordName> acceptTelStackName =
            CsObjectRecordName.fromString(
                store.getValue(TelrtRouteEstablish.Values.ACCEPT_TEL_STACK_NAME.getAddress()));

        if (acceptTelStackName.isPresent()) {

          // Passes the optional itself, as for the fork directory name, so the optional overload
          // is chosen.
          builder.setAcceptTelStackName(acceptTelStackName);
        }

        PbOptional<CsObjectRecordName> acceptForwarderDomainName =
            CsObjectRecordName.fromString(
                store.getValue(TelrtRouteEstablish.Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress()));

        if (acceptForwarderDomainName.isPresent()) {

          builder.setAcceptForwarderDomainName(acceptForwarderDomainName);
        }

        // Booleans are read with getValueBool; an explicit false sets false, which is also the
        // default, so a missing entry and a stored false end the same.
        PbOptional<Boolean> acceptProceeding =
            store.getValueBool(TelrtRouteEstablish.Values.ACCEPT_PROCEEDING.getAddress());

        if (acceptProceeding.isPresent()) {

          builder.setAcceptProceeding(acceptProceeding.get());
        }

        PbOptional<Boolean> acceptSkipRouteIfNotUp =
            store.getValueBool(TelrtRouteEstablish.Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.getAddress());

        if (acceptSkipRouteIfNotUp.isPresent()) {

          builder.setAcceptSkipRouteIfNotUp(acceptSkipRouteIfNotUp.get());
        }

        // Returned unbuilt so callers can change settings before build().
        return builder;
      }

      /**
       * The field initializers further down supply every default.
       */
      private Builder() {

      }

      private Builder(
          final TelrtRouteEstablish source) {

        // References are taken over from the source; its fields are final, so later builder
        // setters never reach it.
        PbArguments.checkNotNull(source, "source");

        this.type = source.type;

        this.rejectStatus = source.rejectStatus;

        this.redirectRewrite = source.redirectRewrite;

        this.forks = source.forks;

        this.rejectSipbnReason = source.rejectSipbnReason;

        this.accepts = source.accepts;

        this.forkUsrDirectoryName = source.forkUsrDirectoryName;

        this.acceptSourceRewrite = source.acceptSourceRewrite;

        this.acceptAssertedRewrite = source.acceptAssertedRewrite;

        this.acceptDestinationRewrite = source.acceptDestinationRewrite;

        this.acceptTransferrerRewrite = source.acceptTransferrerRewrite;

        this.acceptElinRewrite = source.acceptElinRewrite;

        this.acceptTelStackName = source.acceptTelStackName;

        this.acceptForwarderDomainName = source.acceptForwarderDomainName;

        this.acceptProceeding = source.acceptProceeding;

        this.acceptSkipRouteIfNotUp = source.acceptSkipRouteIfNotUp;
      }

      /**
       * Returns type.
       * 
       * @return TelrtRouteEstablishType
       */
      public TelrtRouteEstablishType getType() {

        return this.type;
      }

      /**
       * Sets type.
       * 
       * @param type TelrtRouteEstablishType
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setType(
          final TelrtRouteEstablishType type) {

        // type has no optional form; null is refused so build() never sees a null type.
        PbArguments.checkNotNull(type, "type");

        this.type = type;

        return this;
      }

      /**
       * Returns reject status.
       * 
       * @return PbOptional with TelStatusNoSuccess
       */
      public PbOptional<TelStatusNoSuccess> getRejectStatus() {

        return this.rejectStatus;
      }

      /**
       * Sets reject status.
       * 
       * @param rejectStatus PbOptional with TelStatusNoSuccess
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setRejectStatus(
          final PbOptional<TelStatusNoSuccess> rejectStatus) {

        // An empty PbOptional is how this setting is cleared; null itself is refused.
        PbArguments.checkNotNull(rejectStatus, "rejectStatus");

        this.rejectStatus = rejectStatus;

        return this;
      }

      /**
       * Sets reject status.
       * 
       * @param rejectStatus TelStatusNoSuccess
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setRejectStatus(
          final TelStatusNoSuccess rejectStatus) {

        // Wraps the value with PbOptional.of and passes it to the optional overload, which checks
        // the wrapper for null.
        return this.setRejectStatus(PbOptional.of(rejectStatus));
      }

      /**
       * Returns redirect rewrite.
       * 
       * @return PbOptional with TelrtRewrite
       */
      public PbOptional<TelrtRewrite> getRedirectRewrite() {

        return this.redirectRewrite;
      }

      /**
       * Sets redirect rewrite.
       * 
       * @param redirectRewrite 
       *          PbOptional with TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setRedirectRewrite(
          final PbOptional<TelrtRewrite> redirectRewrite) {

        // Clearing the redirect rewrite means passing an empty PbOptional; null is refused.
        PbArguments.checkNotNull(redirectRewrite, "redirectRewrite");

        this.redirectRewrite = redirectRewrite;

        return this;
      }

      /**
       * Sets redirect rewrite.
       * 
       * @param redirectRewrite TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setRedirectRewrite(
          final TelrtRewrite redirectRewrite) {

        // Same wrap-and-delegate pattern as setRejectStatus, so both overloads end in one checked
        // setter.
        return this.setRedirectRewrite(PbOptional.of(redirectRewrite));
      }

      /**
       * Returns forks.
       * 
       * @return TelrtRouteEstablishForkList
       */
      public TelrtRouteEstablishForkList getForks() {

        return this.forks;
      }

      /**
       * Sets forks.
       * 
       * @param forks
       *          TelrtRouteEstablishForkList
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setForks(
          final TelrtRouteEstablishForkList forks) {

        // To clear the forks, pass an empty list such as
        // TelrtRouteEstablishForkList.getEmptyInstance(); null is refused.
        PbArguments.checkNotNull(forks, "forks");

        this.forks = forks;

        return this;
      }

      public PbOptional<SipbnReason> getRejectSipbnReason() {

        return this.rejectSipbnReason;
      }

      public TelrtRouteEstablish.Builder setRejectSipbnReason(
          final PbOptional<SipbnReason> rejectSipbnReason) {

        // An empty PbOptional clears the reason, and store() then writes no entry for it.
        PbArguments.checkNotNull(rejectSipbnReason, "rejectSipbnReason");

        this.rejectSipbnReason = rejectSipbnReason;

        return this;
      }

      public TelrtRouteEstablish.Builder setRejectSipbnReason(
          final SipbnReason rejectSipbnReason) {

        // Wraps and delegates like the other plain-value overloads.
        return this.setRejectSipbnReason(PbOptional.of(rejectSipbnReason));
      }

      public TelrtRouteEstablishAcceptList getAccepts() {

        return this.accepts;
      }

      public TelrtRouteEstablish.Builder setAccepts(
          final TelrtRouteEstablishAcceptList accepts) {

        // Null is refused; an empty list is the not-set state and is omitted by store().
        PbArguments.checkNotNull(accepts, "accepts");

        this.accepts = accepts;

        return this;
      }

      /**
       * Returns fork USR directory name.
       * 
       * @return PbOptional with CsObjectRecordName
       */
      public PbOptional<CsObjectRecordName> getForkUsrDirectoryName() {

        return this.forkUsrDirectoryName;
      }

      /**
       * Sets fork USR directory name.
       * 
       * @param forkUsrDirectoryName 
       *          PbOptional with CsObjectRecordName
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setForkUsrDirectoryName(
          final PbOptional<CsObjectRecordName> forkUsrDirectoryName) {

        // An empty PbOptional clears the name; null is refused.
        PbArguments.checkNotNull(forkUsrDirectoryName, "forkUsrDirectoryName");

        this.forkUsrDirectoryName = forkUsrDirectoryName;

        return this;
      }

      /**
       * Sets fork USR directory name.
       * 
       * @param forkUsrDirectoryName 
       *          CsObjectRecordName
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setForkUsrDirectoryName(
          final CsObjectRecordName forkUsrDirectoryName) {

        return this.setForkUsrDirectoryName(PbOptional.of(forkUsrDirectoryName));
      }

      /**
       * Sets fork USR directory name.
       * 
       * @param forkUsrDirectoryName 
       *          String
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setForkUsrDirectoryName(
          final String forkUsrDirectoryName) {

        // Turns the text into a record name with CsObjectRecordName.newInstance, then wraps it, so
        // the String, CsObjectRecordName and optional overloads all end in the same checked
        // setter.
        return this.setForkUsrDirectoryName(CsObjectRecordName.newInstance(forkUsrDirectoryName));
      }

      /**
       * Returns source rewrite for accepted direction.
       * 
       * @return PbOptional with TelrtRewrite
       */
      public PbOptional<TelrtRewrite> getAcceptSourceRewrite() {

        return this.acceptSourceRewrite;
      }

      /**
       * Sets source rewrite for accepted direction.
       * 
       * @param acceptSourceRewrite 
       *          PbOptional with TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptSourceRewrite(
          final PbOptional<TelrtRewrite> acceptSourceRewrite) {

        // Each rewrite setter for the accepted direction follows this shape: null refused, empty
        // PbOptional clears.
        PbArguments.checkNotNull(acceptSourceRewrite, "acceptSourceRewrite");

        this.acceptSourceRewrite = acceptSourceRewrite;

        return this;
      }

      /**
       * Sets source rewrite for accepted direction.
       * 
       * @param acceptSourceRewrite 
       *          TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptSourceRewrite(
          final TelrtRewrite acceptSourceRewrite) {

        return this.setAcceptSourceRewrite(PbOptional.of(acceptSourceRewrite));
      }

      /**
       * Returns asserted rewrite for accepted direction.
       * 
       * @return PbOptional with TelrtRewrite
       */
      public PbOptional<TelrtRewrite> getAcceptAssertedRewrite() {

        return this.acceptAssertedRewrite;
      }

      /**
       * Sets asserted rewrite for accepted direction.
       * 
       * @param acceptAssertedRewrite 
       *          PbOptional with TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptAssertedRewrite(
          final PbOptional<TelrtRewrite> acceptAssertedRewrite) {

        PbArguments.checkNotNull(acceptAssertedRewrite, "acceptAssertedRewrite");

        this.acceptAssertedRewrite = acceptAssertedRewrite;

        return this;
      }

      /**
       * Sets asserted rewrite for accepted direction.
       * 
       * @param acceptAssertedRewrite 
       *          TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptAssertedRewrite(
          final TelrtRewrite acceptAssertedRewrite) {

        return this.setAcceptAssertedRewrite(PbOptional.of(acceptAssertedRewrite));
      }

      /**
       * Returns destination rewrite for accepted direction.
       * 
       * @return PbOptional with TelrtRewrite
       */
      public PbOptional<TelrtRewrite> getAcceptDestinationRewrite() {

        return this.acceptDestinationRewrite;
      }

      /**
       * Sets destination rewrite for accepted direction.
       * 
       * @param acceptDestinationRewrite 
       *          PbOptional with TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptDestinationRewrite(
          final PbOptional<TelrtRewrite> acceptDestinationRewrite) {

        PbArguments.checkNotNull(acceptDestinationRewrite, "acceptDestinationRewrite");

        this.acceptDestinationRewrite = acceptDestinationRewrite;

        return this;
      }

      /**
       * Sets destination rewrite for accepted direction.
       * 
       * @param acceptDestinationRewrite 
       *          TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptDestinationRewrite(
          final TelrtRewrite acceptDestinationRewrite) {

        return this.setAcceptDestinationRewrite(PbOptional.of(acceptDestinationRewrite));
      }

      /**
       * Returns transferrer rewrite for accepted direction.
       * 
       * @return PbOptional with TelrtRewrite
       */
      public PbOptional<TelrtRewrite> getAcceptTransferrerRewrite() {

        return this.acceptTransferrerRewrite;
      }

      /**
       * Sets transferrer rewrite for accepted direction.
       * 
       * @param acceptTransferrerRewrite 
       *          PbOptional with TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptTransferrerRewrite(
          final PbOptional<TelrtRewrite> acceptTransferrerRewrite) {

        PbArguments.checkNotNull(acceptTransferrerRewrite, "acceptTransferrerRewrite");

        this.acceptTransferrerRewrite = acceptTransferrerRewrite;

        return this;
      }

      /**
       * Sets transferrer rewrite for accepted direction.
       * 
       * @param acceptTransferrerRewrite 
       *          TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptTransferrerRewrite(
          final TelrtRewrite acceptTransferrerRewrite) {

        return this.setAcceptTransferrerRewrite(PbOptional.of(acceptTransferrerRewrite));
      }

      /**
       * Returns ELIN rewrite for accepted direction.
       * 
       * @return PbOptional with TelrtRewrite
       */
      public PbOptional<TelrtRewrite> getAcceptElinRewrite() {

        return this.acceptElinRewrite;
      }

      /**
       * Sets ELIN rewrite for accepted direction.
       * 
       * @param acceptElinRewrite 
       *          PbOptional with TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptElinRewrite(
          final PbOptional<TelrtRewrite> acceptElinRewrite) {

        PbArguments.checkNotNull(acceptElinRewrite, "acceptElinRewrite");

        this.acceptElinRewrite = acceptElinRewrite;

        return this;
      }

      /**
       * Sets ELIN rewrite for accepted direction.
       * 
       * @param acceptElinRewrite 
       *          TelrtRewrite
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptElinRewrite(
          final TelrtRewrite acceptElinRewrite) {

        return this.setAcceptElinRewrite(PbOptional.of(acceptElinRewrite));
      }

      /**
       * Returns TEL stack name for accepted direction.
       * 
       * @return PbOptional with CsObjectRecordName
       */
      public PbOptional<CsObjectRecordName> getAcceptTelStackName() {

        return this.acceptTelStackName;
      }

      /**
       * Sets TEL stack name for accepted direction.
       * 
       * @param acceptTelStackName 
       *          PbOptional with CsObjectRecordName
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptTelStackName(
          final PbOptional<CsObjectRecordName> acceptTelStackName) {

        PbArguments.checkNotNull(acceptTelStackName, "acceptTelStackName");

        this.acceptTelStackName = acceptTelStackName;

        return this;
      }

      /**
       * Sets TEL stack name for accepted direction.
       * 
       * @param acceptTelStackName 
       *          CsObjectRecordName
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptTelStackName(
          final CsObjectRecordName acceptTelStackName) {

        return this.setAcceptTelStackName(PbOptional.of(acceptTelStackName));
      }

      /**
       * Sets TEL stack name for accepted direction.
       * 
       * @param acceptTelStackName 
       *          String
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptTelStackName(
          final String acceptTelStackName) {

        // The text goes through CsObjectRecordName.newInstance, as in setForkUsrDirectoryName.
        return this.setAcceptTelStackName(CsObjectRecordName.newInstance(acceptTelStackName));
      }

      /**
       * Returns domain name for forwarding on accepted direction.
       * 
       * @return PbOptional with CsObjectRecordName
       */
      public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {

        return this.acceptForwarderDomainName;
      }

      /**
       * Sets domain name for forwarding on accepted direction.
       * 
       * @param acceptForwarderDomainName
       *          PbOptional with CsObjectRecordName
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptForwarderDomainName(
          final PbOptional<CsObjectRecordName> acceptForwarderDomainName) {

        PbArguments.checkNotNull(acceptForwarderDomainName, "acceptForwarderDomainName");

        this.acceptForwarderDomainName = acceptForwarderDomainName;

        return this;
      }

      /**
       * Sets domain name for forwarding on accepted direction.
       * 
       * @param acceptForwarderDomainName
       *          CsObjectRecordName
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptForwarderDomainName(
          final CsObjectRecordName acceptForwarderDomainName) {

        return this.setAcceptForwarderDomainName(PbOptional.of(acceptForwarderDomainName));
      }

      /**
       * Sets domain name for forwarding on accepted direction.
       * 
       * @param acceptForwarderDomainName
       *          String
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptForwarderDomainName(
          final String acceptForwarderDomainName) {

        // Same text-to-record-name conversion as the other String overloads.
        return this.setAcceptForwarderDomainName(CsObjectRecordName.newInstance(acceptForwarderDomainName));
      }

      /**
       * Returns proceeding flag for accepted direction.
       * 
       * @return boolean
       */
      public boolean isAcceptProceeding() {

        return this.acceptProceeding;
      }

      /**
       * Sets proceeding flag for accepted direction.
       * 
       * @param acceptProceeding boolean
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptProceeding(
          final boolean acceptProceeding) {

        // A primitive flag needs no null check; any value is accepted.
        this.acceptProceeding = acceptProceeding;

        return this;
      }

      /**
       * Returns skip route if not up for accepted direction.
       * 
       * @return boolean
       */
      public boolean isAcceptSkipRouteIfNotUp() {

        return this.acceptSkipRouteIfNotUp;
      }

      /**
       * Sets skip route if not up for accepted direction.
       * 
       * @param acceptSkipRouteIfNotUp boolean
       * 
       * @return TelrtRouteEstablish.Builder
       */
      public TelrtRouteEstablish.Builder setAcceptSkipRouteIfNotUp(
          final boolean acceptSkipRouteIfNotUp) {

        // As with acceptProceeding, setting false gives the same stored form as never setting it.
        this.acceptSkipRouteIfNotUp = acceptSkipRouteIfNotUp;

        return this;
      }

      /**
       * Instantiates a new TelrtRouteEstablish from this TelrtRouteEstablish builder.
       * 
       * @return TelrtRouteEstablish
       */
      public TelrtRouteEstablish build() {

        // Each call creates a new instance; the builder stays usable and can be changed and built
        // again.
        return new TelrtRouteEstablish(this);
      }

      /**
       * Returns PbStore.
       * 
       * @return PbStore
       */
      public PbStore store() {

        // Builds a short-lived instance first, so the result always matches build().store().
        return this.build().store();
      }

      @Override
      public int hashCode() {

        // Builds a fresh instance on every call, so nothing is cached and the value changes
        // whenever a setter changes the builder; it stays in step with equals below, which also
        // compares built instances.
        return this.build().hashCode();
      }

      @Override
      public boolean equals(
          final Object obj) {

        if (this == obj) {

          return true;
        }

        if (!(obj instanceof TelrtRouteEstablish.Builder)) {

          return false;
        }

        TelrtRouteEstablish.Builder other = (TelrtRouteEstablish.Builder)obj;

        // Two builders are equal when the instances they would build are equal; a builder never
        // equals a built TelrtRouteEstablish because of the instanceof check above.
        return this.build().equals(other.build()); 
      }

      @Override
      public String toString() {

        // Prints the stored form of what the builder would build, without the entries that store()
        // leaves out.
        return this.build().toString();
      }

      /**
       * The type used when none is set or restored.
       */
      private TelrtRouteEstablishType type =
          TelrtRouteEstablishType.ACCEPT;

      private PbOptional<TelStatusNoSuccess> rejectStatus =
          PbOptional.empty();

      private PbOptional<TelrtRewrite> redirectRewrite =
          PbOptional.empty();

      /**
       * The shared empty list serves as the not-set default; store() leaves it out.
       */
      private TelrtRouteEstablishForkList forks =
          TelrtRouteEstablishForkList.getEmptyInstance();

      private PbOptional<SipbnReason> rejectSipbnReason =
          PbOptional.empty();

      private TelrtRouteEstablishAcceptList accepts =
          TelrtRouteEstablishAcceptList.getEmptyInstance();

      private PbOptional<CsObjectRecordName> forkUsrDirectoryName =
          PbOptional.empty();

      private PbOptional<TelrtRewrite> acceptSourceRewrite =
          PbOptional.empty();

      private PbOptional<TelrtRewrite> acceptAssertedRewrite =
          PbOptional.empty();

      private PbOptional<TelrtRewrite> acceptDestinationRewrite =
          PbOptional.empty();

      private PbOptional<TelrtRewrite> acceptTransferrerRewrite =
          PbOptional.empty();

      private PbOptional<TelrtRewrite> acceptElinRewrite =
          PbOptional.empty();

      private PbOptional<CsObjectRecordName> acceptTelStackName =
          PbOptional.empty();

      private PbOptional<CsObjectRecordName> acceptForwarderDomainName =
          PbOptional.empty();

      /**
       * Flags start false, the state that store() does not write.
       */
      private boolean acceptProceeding =
          false;

      private boolean acceptSkipRouteIfNotUp =
          false;
    }

    /**
     * Addresses whose entries are plain values, written with setValue or setValueBool and read
     * with getValue or getValueBool; restoreUnknownOptions removes them with delValue.
     */
    private static enum Values
        implements PbStoreField {

      TYPE(
          "type"),

      REJECT_STATUS(
          "rejectStatus"),

      FORK_USR_DIRECTORY_NAME(
          "forkUsrDirectoryName"),

      ACCEPT_TEL_STACK_NAME(
          "acceptTelStackName"),

      ACCEPT_FORWARDER_DOMAIN_NAME(
          "acceptForwarderDomainName"),

      ACCEPT_PROCEEDING(
          "acceptProceeding"),

      ACCEPT_SKIP_ROUTE_IF_NOT_UP(
          "acceptSkipRouteIfNotUp");

      @Override
      public PbStoreAddress getAddress() {

        return this.address;
      }

      private Values(
          final String address) {

        // Each constant turns its name into a PbStoreAddress once, when the enum is initialized.
        PbArguments.checkNotNull(address, "address");

        this.address = PbStoreAddress.newInstance(address);
      }

      private final PbStoreAddress address;
    }

    /**
     * Addresses whose entries are nested stores, written with setStore and read with getStore;
     * restoreUnknownOptions removes them with delStore.
     */
    private static enum Stores
        implements PbStoreField {

      REDIRECT_REWRITE(
          "redirectRewrite"),

      FORKS(
          "forks"),

      REJECT_SIPBN_REASON(
          "rejectSipbnReason"),

      ACCEPTS(
          "accepts"),

      ACCEPT_SOURCE_REWRITE(
          "acceptSourceRewrite"),

      ACCEPT_ASSERTED_REWRITE(
          "acceptAssertedRewrite"),

      ACCEPT_DESTINATION_REWRITE(
          "acceptDestinationRewrite"),

      ACCEPT_TRANSFERRER_REWRITE(
          "acceptTransferrerRewrite"),

      ACCEPT_ELIN_REWRITE(
          "acceptElinRewrite");

      @Override
      public PbStoreAddress getAddress() {

        return this.address;
      }

      private Stores(
          final String address) {

        PbArguments.checkNotNull(address, "address");

        // Like Values, the address is built once per constant from its name.
        this.address = PbStoreAddress.newInstance(address);
      }

      private final PbStoreAddress address;
    }
  }
