package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.sipfilt.SipfiltFilter;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.tel.match.TelMatch;

/**
 * A <em>TELRT route filter</em>.
 *
 */
public final class TelrtRouteFilter {


  /**
   * Store option names.
   */
  private static enum Values implements PbStoreField {

    /**
     * Filter flags.
     */
    FLAGS("flags"),
    /**
     * CS condition name.
     */
    CS_CONDITION_NAME("csConditionName"),
    /**
     * Source USR directory name.
     */
    SOURCE_USR_DIRECTORY_NAME("sourceUsrDirectoryName"),
    /**
     * Destination USR directory name.
     */
    DESTINATION_USR_DIRECTORY_NAME("destinationUsrDirectoryName"),
    /**
     * Asserted USR directory name.
     */
    ASSERTED_USR_DIRECTORY_NAME("assertedUsrDirectoryName"),
    /**
     * First redirect USR directory name.
     */
    FIRST_REDIRECT_USR_DIRECTORY_NAME("firstRedirectUsrDirectoryName"),
    /**
     * Last redirect USR directory name.
     */
    LAST_REDIRECT_USR_DIRECTORY_NAME("lastRedirectUsrDirectoryName"),
    /**
     * Transferrer USR directory name.
     */
    TRANSFERRER_USR_DIRECTORY_NAME("transferrerUsrDirectoryName"),
    /**
     * ELIN USR directory name.
     */
    ELIN_USR_DIRECTORY_NAME("elinUsrDirectoryName"),
    /**
     * Microsoft Teams tenant FQDN.
     */
    TEAMS_TENANT_FQDN("teamsTenantFqdn");


    /**
     * Constructor.
     *
     * @param address Store address. Non-null.
     */
    private Values(final String address) {
      // The address string is the persisted key name. Renaming it breaks reading stores that were
      // written earlier.
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }


    /**
     * {@inheritDoc}
     *
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }


    /**
     * Store address.
     */
    private final PbStoreAddress address;
  }


  /**
   * Store names of sub-stores.
   */
  private static enum Stores implements PbStoreField {

    /**
     * Source telecommunication stack names.
     */
    SOURCE_TEL_STACK_NAMES("sourceTelStackNames"),
    /**
     * Destination telecommunication stack names.
     */
    DESTINATION_TEL_STACK_NAMES("destinationTelStackNames"),
    /**
     * Source match.
     */
    SOURCE_MATCH("sourceMatch"),
    /**
     * Destination match.
     */
    DESTINATION_MATCH("destinationMatch"),
    /**
     * Asserted match.
     */
    ASSERTED_MATCH("assertedMatch"),
    /**
     * First redirect match.
     */
    FIRST_REDIRECT_MATCH("firstRedirectMatch"),
    /**
     * Last redirect match.
     */
    LAST_REDIRECT_MATCH("lastRedirectMatch"),
    /**
     * Transferrer match.
     */
    TRANSFERRER_MATCH("transferrerMatch"),
    /**
     * ELIN match.
     */
    ELIN_MATCH("elinMatch"),
    /**
     * SIP filter.
     */
    SIPFILT_FILTER("sipfiltFilter");


    /**
     * Constructor.
     *
     * @param address Store address. Non-null.
     */
    private Stores(final String address) {
      // The sub-store key names are part of the persisted format, just like the Values keys.
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }


    /**
     * {@inheritDoc}
     *
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }


    /**
     * Store address.
     */
    private final PbStoreAddress address;
  }


  /**
   * Builder for TELRT route filter.
   *
   */
  public static final class Builder {


    /**
     * Creates a new empty route filter builder.
     *
     * @return New route filter builder.
     */
    public static Builder newInstance() {
      return new Builder();
    }


    /**
     * Creates a new route filter builder and copies all data from a source route filter.
     *
     * @param source Source route filter. Non-null.
     *
     * @return New route filter builder.
     */
    public static Builder copyOf(final TelrtRouteFilter source) {
      return new Builder(source);
    }


    /**
     * Restores a route filter from a store.
     *
     * @param store Store. Non-null.
     *
     * @return New builder filled with data from store.
     *
     * @see TelrtRouteFilter#store()
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      PbOptional<String> optionalString;
      // Flags
      optionalString = store.getValue(Values.FLAGS.getAddress());
      if (optionalString.isPresent()) {
        // The flag text is parsed against the flag enum's own constants. How unknown flag names
        // are handled is left to PbFlagSet.parse.
        builder.setFlags(PbFlagSet.parse(optionalString.get(), TelrtRouteFilterFlag.values(), TelrtRouteFilterFlag.class));
      }
      // CS condition name
      final PbOptional<CsObjectRecordName> csConditionName = CsObjectRecordName.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));
      if (csConditionName.isPresent()) {
        builder.setCsConditionName(csConditionName);
      }
      // Source telecommunication stack names
      final PbOptional<PbStore> sourceTelStackNamesStore = store.getStore(Stores.SOURCE_TEL_STACK_NAMES.getAddress());
      if (sourceTelStackNamesStore.isPresent()) {
        builder.setSourceTelStackNames(CsObjectRecordNameSet.restore(sourceTelStackNamesStore.get()));
      }
      // Destination telecommunication stack names
      final PbOptional<PbStore> destinationTelStackNamesStore = store.getStore(Stores.DESTINATION_TEL_STACK_NAMES.getAddress());
      if (destinationTelStackNamesStore.isPresent()) {
        builder.setDestinationTelStackNames(CsObjectRecordNameSet.restore(destinationTelStackNamesStore.get()));
      }
      // Source match
      final PbOptional<PbStore> sourceMatchStore = store.getStore(Stores.SOURCE_MATCH.getAddress());
      if (sourceMatchStore.isPresent()) {
        builder.setSourceMatch(TelMatch.restore(sourceMatchStore.get()));
      }
      // Destination match
      final PbOptional<PbStore> destinationMatchStore = store.getStore(Stores.DESTINATION_MATCH.getAddress());
      if (destinationMatchStore.isPresent()) {
        builder.setDestinationMatch(TelMatch.restore(destinationMatchStore.get()));
      }
      // Asserted match
      final PbOptional<PbStore> assertedMatchStore = store.getStore(Stores.ASSERTED_MATCH.getAddress());
      if (assertedMatchStore.isPresent()) {
        builder.setAssertedMatch(TelMatch.restore(assertedMatchStore.get()));
      }
      // First redirect match
      final PbOptional<PbStore> firstRedirectMatchStore = store.getStore(Stores.FIRST_REDIRECT_MATCH.getAddress());
      if (firstRedirectMatchStore.isPresent()) {
        builder.setFirstRedirectMatch(TelMatch.restore(firstRedirectMatchStore.get()));
      }
      // Last redirect match
      final PbOptional<PbStore> lastRedirectMatchStore = store.getStore(Stores.LAST_REDIRECT_MATCH.getAddress());
      if (lastRedirectMatchStore.isPresent()) {
        builder.setLastRedirectMatch(TelMatch.restore(lastRedirectMatchStore.get()));
      }
      // Transferrer match
      final PbOptional<PbStore> transferrerMatchStore = store.getStore(Stores.TRANSFERRER_MATCH.getAddress());
      if (transferrerMatchStore.isPresent()) {
        builder.setTransferrerMatch(TelMatch.restore(transferrerMatchStore.get()));
      }
      // ELIN match
      final PbOptional<PbStore> elinMatchStore = store.getStore(Stores.ELIN_MATCH.getAddress());
      if (elinMatchStore.isPresent()) {
        builder.setElinMatch(TelMatch.restore(elinMatchStore.get()));
      }
      // Source USR directory name
      final PbOptional<CsObjectRecordName> sourceUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.SOURCE_USR_DIRECTORY_NAME.getAddress()));
      if (sourceUsrDirectoryName.isPresent()) {
        builder.setSourceUsrDirectoryName(sourceUsrDirectoryName);
      }
      // Destination USR directory name
      final PbOptional<CsObjectRecordName> destinationUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.DESTINATION_USR_DIRECTORY_NAME.getAddress()));
      if (destinationUsrDirectoryName.isPresent()) {
        builder.setDestinationUsrDirectoryName(destinationUsrDirectoryName);
      }
      // Asserted USR directory name
      final PbOptional<CsObjectRecordName> assertedUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.ASSERTED_USR_DIRECTORY_NAME.getAddress()));
      if (assertedUsrDirectoryName.isPresent()) {
        builder.setAssertedUsrDirectoryName(assertedUsrDirectoryName);
      }
      // First redirect USR directory name
      final PbOptional<CsObjectRecordName> firstRedirectUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.FIRST_REDIRECT_USR_DIRECTORY_NAME.getAddress()));
      if (firstRedirectUsrDirectoryName.isPresent()) {
        builder.setFirstRedirectUsrDirectoryName(firstRedirectUsrDirectoryName);
      }
      // Last redirect USR directory name
      final PbOptional<CsObjectRecordName> lastRedirectUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.LAST_REDIRECT_USR_DIRECTORY_NAME.getAddress()));
      if (lastRedirectUsrDirectoryName.isPresent()) {
        builder.setLastRedirectUsrDirectoryName(lastRedirectUsrDirectoryName);
      }
      // Transferrer USR directory name
      final PbOptional<CsObjectRecordName> transferrerUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.TRANSFERRER_USR_DIRECTORY_NAME.getAddress()));
      if (transferrerUsrDirectoryName.isPresent()) {
        builder.setTransferrerUsrDirectoryName(transferrerUsrDirectoryName);
      }
      // ELIN USR directory name
      final PbOptional<CsObjectRecordName> elinUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.ELIN_USR_DIRECTORY_NAME.getAddress()));
      if (elinUsrDirectoryName.isPresent()) {
        builder.setElinUsrDirectoryName(elinUsrDirectoryName);
      }
      // Microsoft Teams tenant FQDN
      final PbOptional<TeamssnFqdn> teamsTenantFqdn = TeamssnFqdn.fromString(store.getValue(Values.TEAMS_TENANT_FQDN.getAddress()));
      if (teamsTenantFqdn.isPresent()) {
        builder.setTeamsTenantFqdn(teamsTenantFqdn);
      }
      // SIP filter; a filter that cannot be restored leaves the filter undefined.
      final PbOptional<PbStore> sipfiltFilterStore = store.getStore(Stores.SIPFILT_FILTER.getAddress());
      if (sipfiltFilterStore.isPresent()) {
        try {
          builder.setSipfiltFilter(PbOptional.of(SipfiltFilter.restore(sipfiltFilterStore.get())));
        } catch (final PbRestorationException e) {
          // The filter stays undefined.
        }
      }
      // The caller gets a mutable builder, not a filter. Restore at class level builds it
      // immediately.
      return builder;
    }


    /**
     * Filter flags.
     */
    private PbFlagSet<TelrtRouteFilterFlag> flags;
    /**
     * CS condition name.
     */
    private PbOptional<CsObjectRecordName> csConditionName;
    /**
     * Source telecommunication stack names.
     */
    private CsObjectRecordNameSet sourceTelStackNames;
    /**
     * Destination telecommunication stack names.
     */
    private CsObjectRecordNameSet destinationTelStackNames;
    /**
     * Source match.
     */
    private TelMatch sourceMatch;
    /**
     * Destination match.
     */
    private TelMatch destinationMatch;
    /**
     * Asserted match.
     */
    private TelMatch assertedMatch;
    /**
     * First redirect match.
     */
    private TelMatch firstRedirectMatch;
    /**
     * Last redirect match.
     */
    private TelMatch lastRedirectMatch;
    /**
     * Transferrer match.
     */
    private TelMatch transferrerMatch;
    /**
     * ELIN match.
     */
    private TelMatch elinMatch;
    /**
     * Source USR directory name. Empty optional means undefined.
     */
    private PbOptional<CsObjectRecordName> sourceUsrDirectoryName;
    /**
     * Destination USR directory name. Empty optional means undefined.
     */
    private PbOptional<CsObjectRecordName> destinationUsrDirectoryName;
    /**
     * Asserted USR directory name. Empty optional means undefined.
     */
    private PbOptional<CsObjectRecordName> assertedUsrDirectoryName;
    /**
     * First redirect USR directory name. Empty optional means undefined.
     */
    private PbOptional<CsObjectRecordName> firstRedirectUsrDirectoryName;
    /**
     * Last redirect USR directory name. Empty optional means undefined.
     */
    private PbOptional<CsObjectRecordName> lastRedirectUsrDirectoryName;
    /**
     * Transferrer USR directory name. Empty optional means undefined.
     */
    private PbOptional<CsObjectRecordName> transferrerUsrDirectoryName;
    /**
     * ELIN USR directory name. Empty optional means undefined.
     */
    private PbOptional<CsObjectRecordName> elinUsrDirectoryName;

    /**
     * Microsoft Teams tenant FQDN. Empty optional means undefined.
     */
    private PbOptional<TeamssnFqdn> teamsTenantFqdn;

    /**
     * SIP filter. Empty optional means undefined.
     */
    private PbOptional<SipfiltFilter> sipfiltFilter;


    /**
     * Constructor of empty route filter builder.
     */
    private Builder() {
      // These defaults define an unrestricted filter. An empty set means any stack, match-always
      // accepts everything, and an empty optional means undefined.
      this.flags = PbFlagSet.getEmptyInstance();
      this.csConditionName = PbOptional.empty();
      this.sourceTelStackNames = CsObjectRecordNameSet.getEmptyInstance();
      this.destinationTelStackNames = CsObjectRecordNameSet.getEmptyInstance();
      this.sourceMatch = TelMatch.getMatchAlwaysInstance();
      this.destinationMatch = TelMatch.getMatchAlwaysInstance();
      this.assertedMatch = TelMatch.getMatchAlwaysInstance();
      this.firstRedirectMatch = TelMatch.getMatchAlwaysInstance();
      this.lastRedirectMatch = TelMatch.getMatchAlwaysInstance();
      this.transferrerMatch = TelMatch.getMatchAlwaysInstance();
      this.elinMatch = TelMatch.getMatchAlwaysInstance();
      this.sourceUsrDirectoryName = PbOptional.empty();
      this.destinationUsrDirectoryName = PbOptional.empty();
      this.assertedUsrDirectoryName = PbOptional.empty();
      this.firstRedirectUsrDirectoryName = PbOptional.empty();
      this.lastRedirectUsrDirectoryName = PbOptional.empty();
      this.transferrerUsrDirectoryName = PbOptional.empty();
      this.elinUsrDirectoryName = PbOptional.empty();
      this.teamsTenantFqdn = PbOptional.empty();
      this.sipfiltFilter = PbOptional.empty();
    }


    /**
     * Constructor of route filter builder filled with data from source route filter.
     *
     * @param source Source route filter. Non-null.
     */
    private Builder(final TelrtRouteFilter source) {
      // The copy shares the source's field objects. This is sound because the filter never mutates
      // them and the setters only replace references.
      PbArguments.checkNotNull(source, "source");
      this.flags = source.flags;
      this.csConditionName = source.csConditionName;
      this.sourceTelStackNames = source.sourceTelStackNames;
      this.destinationTelStackNames = source.destinationTelStackNames;
      this.sourceMatch = source.sourceMatch;
      this.destinationMatch = source.destinationMatch;
      this.assertedMatch = source.assertedMatch;
      this.firstRedirectMatch = source.firstRedirectMatch;
      this.lastRedirectMatch = source.lastRedirectMatch;
      this.transferrerMatch = source.transferrerMatch;
      this.elinMatch = source.elinMatch;
      this.sourceUsrDirectoryName = source.sourceUsrDirectoryName;
      this.destinationUsrDirectoryName = source.destinationUsrDirectoryName;
      this.assertedUsrDirectoryName = source.assertedUsrDirectoryName;
      this.firstRedirectUsrDirectoryName = source.firstRedirectUsrDirectoryName;
      this.lastRedirectUsrDirectoryName = source.lastRedirectUsrDirectoryName;
      this.transferrerUsrDirectoryName = source.transferrerUsrDirectoryName;
      this.elinUsrDirectoryName = source.elinUsrDirectoryName;
      this.teamsTenantFqdn = source.teamsTenantFqdn;
      this.sipfiltFilter = source.sipfiltFilter;
    }


    /**
     * Gets the filter flags.
     *
     * @return Filter flags. Non-null.
     */
    public PbFlagSet<TelrtRouteFilterFlag> getFlags() {
      return this.flags;
    }


    /**
     * Sets the filter flags.
     *
     * @param flags Filter flags. Non-null.
     *
     * @return builder
     */
    public Builder setFlags(final PbFlagSet<TelrtRouteFilterFlag> flags) {
      PbArguments.checkNotNull(flags, "flags");
      this.flags = flags;
      return this;
    }


    /**
     * Sets the filter flags.
     *
     * @param flags Filter flags. Non-null.
     *
     * @return builder
     */
    public Builder setFlags(final Iterable<TelrtRouteFilterFlag> flags) {
      // This delegates so that null checking and storing happen in one place, the PbFlagSet
      // overload.
      return this.setFlags(PbFlagSet.of(flags));
    }


    /**
     * Sets the filter flags.
     *
     * @param flag0 First filter flag.
     * @param otherFlags Further filter flags.
     *
     * @return builder
     */
    public Builder setFlags(final TelrtRouteFilterFlag flag0, final TelrtRouteFilterFlag... otherFlags) {
      return this.setFlags(PbFlagSet.of(flag0, otherFlags));
    }


    /**
     * Gets the CS condition name.
     *
     * @return CS condition name. Non-null.
     */
    public PbOptional<CsObjectRecordName> getCsConditionName() {
      return this.csConditionName;
    }


    /**
     * Sets the CS condition name.
     *
     * @param csConditionName CS condition name. Non-null.
     *
     * @return builder
     */
    public Builder setCsConditionName(final PbOptional<CsObjectRecordName> csConditionName) {
      PbArguments.checkNotNull(csConditionName, "csConditionName");
      this.csConditionName = csConditionName;
      return this;
    }


    /**
     * Sets the CS condition name.
     *
     * @param csConditionName CS condition name. Non-null.
     *
     * @return builder
     */
    public Builder setCsConditionName(final CsObjectRecordName csConditionName) {
      // PbOptional.of is used, not an empty-tolerant factory. To clear the name, pass
      // PbOptional.empty() to the optional overload.
      return this.setCsConditionName(PbOptional.of(csConditionName));
    }


    /**
     * Sets the CS condition name.
     *
     * @param csConditionName CS condition name. Non-null.
     *
     * @return builder
     */
    public Builder setCsConditionName(final String csConditionName) {
      // The string is converted through CsObjectRecordName.newInstance, so its validation applies
      // before anything is stored.
      return this.setCsConditionName(CsObjectRecordName.newInstance(csConditionName));
    }


    /**
     * Gets the source telecommunication stack names.
     *
     * @return Source telecommunication stack names. Non-null. Empty set means undefined (=any).
     */
    public CsObjectRecordNameSet getSourceTelStackNames() {
      return this.sourceTelStackNames;
    }


    /**
     * Sets the source telecommunication stack names.
     *
     * @param sourceTelStackNames Source telecommunication stack names. Non-null. Empty set means undefined (=any).
     *
     * @return builder
     */
    public Builder setSourceTelStackNames(final CsObjectRecordNameSet sourceTelStackNames) {
      PbArguments.checkNotNull(sourceTelStackNames, "sourceTelStackNames");
      this.sourceTelStackNames = sourceTelStackNames;
      return this;
    }


    /**
     * Gets the destination telecommunication stack names.
     *
     * @return Destination telecommunication stack names. Non-null. Empty set means undefined (=any).
     */
    public CsObjectRecordNameSet getDestinationTelStackNames() {
      return this.destinationTelStackNames;
    }


    /**
     * Sets the destination telecommunication stack names.
     *
     * @param destinationTelStackNames Destination telecommunication stack names. Non-null. Empty set means undefined (=any).
     *
     * @return builder
     */
    public Builder setDestinationTelStackNames(final CsObjectRecordNameSet destinationTelStackNames) {
      PbArguments.checkNotNull(destinationTelStackNames, "destinationTelStackNames");
      this.destinationTelStackNames = destinationTelStackNames;
      return this;
    }


    /**
     * Gets the source match.
     *
     * @return Source match. Non-null.
     */
    public TelMatch getSourceMatch() {
      return this.sourceMatch;
    }


    /**
     * Sets the source match.
     *
     * @param sourceMatch Source match. Non-null.
     *
     * @return builder
     */
    public Builder setSourceMatch(final TelMatch sourceMatch) {
      PbArguments.checkNotNull(sourceMatch, "sourceMatch");
      this.sourceMatch = sourceMatch;
      return this;
    }


    /**
     * Gets the destination match.
     *
     * @return Destination match. Non-null.
     */
    public TelMatch getDestinationMatch() {
      return this.destinationMatch;
    }


    /**
     * Sets the destination match.
     *
     * @param destinationMatch Destination match. Non-null.
     *
     * @return builder
     */
    public Builder setDestinationMatch(final TelMatch destinationMatch) {
      PbArguments.checkNotNull(destinationMatch, "destinationMatch");
      this.destinationMatch = destinationMatch;
      return this;
    }


    /**
     * Gets the asserted match.
     *
     * @return Asserted match. Non-null.
     */
    public TelMatch getAssertedMatch() {
      return this.assertedMatch;
    }


    /**
     * Sets the asserted match.
     *
     * @param assertedMatch Asserted match. Non-null.
     *
     * @return builder
     */
    public Builder setAssertedMatch(final TelMatch assertedMatch) {
      PbArguments.checkNotNull(assertedMatch, "assertedMatch");
      this.assertedMatch = assertedMatch;
      return this;
    }


    /**
     * Gets the first redirect match.
     *
     * @return First redirect match. Non-null.
     */
    public TelMatch getFirstRedirectMatch() {
      return this.firstRedirectMatch;
    }


    /**
     * Sets the first redirect match.
     *
     * @param firstRedirectMatch First redirect match. Non-null.
     *
     * @return builder
     */
    public Builder setFirstRedirectMatch(final TelMatch firstRedirectMatch) {
      PbArguments.checkNotNull(firstRedirectMatch, "firstRedirectMatch");
      this.firstRedirectMatch = firstRedirectMatch;
      return this;
    }


    /**
     * Gets the last redirect match.
     *
     * @return Last redirect match. Non-null.
     */
    public TelMatch getLastRedirectMatch() {
      return this.lastRedirectMatch;
    }


    /**
     * Sets the last redirect match.
     *
     * @param lastRedirectMatch Last redirect match. Non-null.
     *
     * @return builder
     */
    public Builder setLastRedirectMatch(final TelMatch lastRedirectMatch) {
      PbArguments.checkNotNull(lastRedirectMatch, "lastRedirectMatch");
      this.lastRedirectMatch = lastRedirectMatch;
      return this;
    }


    /**
     * Gets the transferrer match.
     *
     * @return Transferrer match. Non-null.
     */
    public TelMatch getTransferrerMatch() {
      return this.transferrerMatch;
    }


    /**
     * Sets the transferrer match.
     *
     * @param transferrerMatch Transferrer match. Non-null.
     *
     * @return builder
     */
    public Builder setTransferrerMatch(final TelMatch transferrerMatch) {
      PbArguments.checkNotNull(transferrerMatch, "transferrerMatch");
      this.transferrerMatch = transferrerMatch;
      return this;
    }


    /**
     * Gets the ELIN match.
     *
     * @return ELIN match. Non-null.
     */
    public TelMatch getElinMatch() {
      return this.elinMatch;
    }


    /**
     * Sets the ELIN match.
     *
     * @param elinMatch ELIN match. Non-null.
     *
     * @return builder
     */
    public Builder setElinMatch(final TelMatch elinMatch) {
      PbArguments.checkNotNull(elinMatch, "elinMatch");
      this.elinMatch = elinMatch;
      return this;
    }


    /**
     * Gets the source USR directory name.
     *
     * @return Source USR directory name. Non-null. Empty optional means undefined.
     */
    public PbOptional<CsObjectRecordName> getSourceUsrDirectoryName() {
      return this.sourceUsrDirectoryName;
    }


    /**
     * Sets the source USR directory name.
     *
     * @param sourceUsrDirectoryName Source USR directory name. Non-null. Empty optional means undefined.
     *
     * @return builder
     */
    public Builder setSourceUsrDirectoryName(final PbOptional<CsObjectRecordName> sourceUsrDirectoryName) {
      PbArguments.checkNotNull(sourceUsrDirectoryName, "sourceUsrDirectoryName");
      this.sourceUsrDirectoryName = sourceUsrDirectoryName;
      return this;
    }


    /**
     * Sets the source USR directory name.
     *
     * @param sourceUsrDirectoryName Source USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setSourceUsrDirectoryName(final CsObjectRecordName sourceUsrDirectoryName) {
      // To clear the name, call the optional overload with an empty optional. This overload always
      // sets a present value.
      return this.setSourceUsrDirectoryName(PbOptional.of(sourceUsrDirectoryName));
    }


    /**
     * Sets the source USR directory name.
     *
     * @param sourceUsrDirectoryName Source USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setSourceUsrDirectoryName(final String sourceUsrDirectoryName) {
      return this.setSourceUsrDirectoryName(CsObjectRecordName.newInstance(sourceUsrDirectoryName));
    }


    /**
     * Gets the destination USR directory name.
     *
     * @return Destination USR directory name. Non-null. Empty optional means undefined.
     */
    public PbOptional<CsObjectRecordName> getDestinationUsrDirectoryName() {
      return this.destinationUsrDirectoryName;
    }


    /**
     * Sets the destination USR directory name.
     *
     * @param destinationUsrDirectoryName Destination USR directory name. Non-null. Empty optional means undefined.
     *
     * @return builder
     */
    public Builder setDestinationUsrDirectoryName(final PbOptional<CsObjectRecordName> destinationUsrDirectoryName) {
      PbArguments.checkNotNull(destinationUsrDirectoryName, "destinationUsrDirectoryName");
      this.destinationUsrDirectoryName = destinationUsrDirectoryName;
      return this;
    }


    /**
     * Sets the destination USR directory name.
     *
     * @param destinationUsrDirectoryName Destination USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setDestinationUsrDirectoryName(final CsObjectRecordName destinationUsrDirectoryName) {
      return this.setDestinationUsrDirectoryName(PbOptional.of(destinationUsrDirectoryName));
    }


    /**
     * Sets the destination USR directory name.
     *
     * @param destinationUsrDirectoryName Destination USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setDestinationUsrDirectoryName(final String destinationUsrDirectoryName) {
      return this.setDestinationUsrDirectoryName(CsObjectRecordName.newInstance(destinationUsrDirectoryName));
    }


    /**
     * Gets the asserted USR directory name.
     *
     * @return Asserted USR directory name. Non-null. Empty optional means undefined.
     */
    public PbOptional<CsObjectRecordName> getAssertedUsrDirectoryName() {
      return this.assertedUsrDirectoryName;
    }


    /**
     * Sets the asserted USR directory name.
     *
     * @param assertedUsrDirectoryName Asserted USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setAssertedUsrDirectoryName(final PbOptional<CsObjectRecordName> assertedUsrDirectoryName) {
      PbArguments.checkNotNull(assertedUsrDirectoryName, "assertedUsrDirectoryName");
      this.assertedUsrDirectoryName = assertedUsrDirectoryName;
      return this;
    }


    /**
     * Sets the asserted USR directory name.
     *
     * @param assertedUsrDirectoryName Asserted USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setAssertedUsrDirectoryName(final CsObjectRecordName assertedUsrDirectoryName) {
      return this.setAssertedUsrDirectoryName(PbOptional.of(assertedUsrDirectoryName));
    }


    /**
     * Sets the asserted USR directory name.
     *
     * @param assertedUsrDirectoryName Asserted USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setAssertedUsrDirectoryName(final String assertedUsrDirectoryName) {
      return this.setAssertedUsrDirectoryName(CsObjectRecordName.newInstance(assertedUsrDirectoryName));
    }


    /**
     * Gets the first redirect USR directory name.
     *
     * @return First redirect USR directory name. Non-null. Empty optional means undefined.
     */
    public PbOptional<CsObjectRecordName> getFirstRedirectUsrDirectoryName() {
      return this.firstRedirectUsrDirectoryName;
    }


    /**
     * Sets the first redirect USR directory name.
     *
     * @param firstRedirectUsrDirectoryName First redirect USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setFirstRedirectUsrDirectoryName(final PbOptional<CsObjectRecordName> firstRedirectUsrDirectoryName) {
      PbArguments.checkNotNull(firstRedirectUsrDirectoryName, "firstRedirectUsrDirectoryName");
      this.firstRedirectUsrDirectoryName = firstRedirectUsrDirectoryName;
      return this;
    }


    /**
     * Sets the first redirect USR directory name.
     *
     * @param firstRedirectUsrDirectoryName First redirect USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setFirstRedirectUsrDirectoryName(final CsObjectRecordName firstRedirectUsrDirectoryName) {
      return this.setFirstRedirectUsrDirectoryName(PbOptional.of(firstRedirectUsrDirectoryName));
    }


    /**
     * Sets the first redirect USR directory name.
     *
     * @param firstRedirectUsrDirectoryName First redirect USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setFirstRedirectUsrDirectoryName(final String firstRedirectUsrDirectoryName) {
      return this.setFirstRedirectUsrDirectoryName(CsObjectRecordName.newInstance(firstRedirectUsrDirectoryName));
    }


    /**
     * Gets the last redirect USR directory name.
     *
     * @return Last redirect USR directory name. Non-null. Empty optional means undefined.
     */
    public PbOptional<CsObjectRecordName> getLastRedirectUsrDirectoryName() {
      return this.lastRedirectUsrDirectoryName;
    }


    /**
     * Sets the last redirect USR directory name.
     *
     * @param lastRedirectUsrDirectoryName Last redirect USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setLastRedirectUsrDirectoryName(final PbOptional<CsObjectRecordName> lastRedirectUsrDirectoryName) {
      PbArguments.checkNotNull(lastRedirectUsrDirectoryName, "lastRedirectUsrDirectoryName");
      this.lastRedirectUsrDirectoryName = lastRedirectUsrDirectoryName;
      return this;
    }


    /**
     * Sets the last redirect USR directory name.
     *
     * @param lastRedirectUsrDirectoryName Last redirect USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setLastRedirectUsrDirectoryName(final CsObjectRecordName lastRedirectUsrDirectoryName) {
      return this.setLastRedirectUsrDirectoryName(PbOptional.of(lastRedirectUsrDirectoryName));
    }


    /**
     * Sets the last redirect USR directory name.
     *
     * @param lastRedirectUsrDirectoryName Last redirect USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setLastRedirectUsrDirectoryName(final String lastRedirectUsrDirectoryName) {
      return this.setLastRedirectUsrDirectoryName(CsObjectRecordName.newInstance(lastRedirectUsrDirectoryName));
    }


    /**
     * Gets the transferrer USR directory name.
     *
     * @return Transferrer USR directory name. Non-null. Empty optional means undefined.
     */
    public PbOptional<CsObjectRecordName> getTransferrerUsrDirectoryName() {
      return this.transferrerUsrDirectoryName;
    }


    /**
     * Sets the transferrer USR directory name.
     *
     * @param transferrerUsrDirectoryName Transferrer USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setTransferrerUsrDirectoryName(final PbOptional<CsObjectRecordName> transferrerUsrDirectoryName) {
      PbArguments.checkNotNull(transferrerUsrDirectoryName, "transferrerUsrDirectoryName");
      this.transferrerUsrDirectoryName = transferrerUsrDirectoryName;
      return this;
    }


    /**
     * Sets the transferrer USR directory name.
     *
     * @param transferrerUsrDirectoryName Transferrer USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setTransferrerUsrDirectoryName(final CsObjectRecordName transferrerUsrDirectoryName) {
      return this.setTransferrerUsrDirectoryName(PbOptional.of(transferrerUsrDirectoryName));
    }


    /**
     * Sets the transferrer USR directory name.
     *
     * @param transferrerUsrDirectoryName Transferrer USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setTransferrerUsrDirectoryName(final String transferrerUsrDirectoryName) {
      return this.setTransferrerUsrDirectoryName(CsObjectRecordName.newInstance(transferrerUsrDirectoryName));
    }


    /**
     * Gets the ELIN USR directory name.
     *
     * @return ELIN USR directory name. Non-null. Empty optional means undefined.
     */
    public PbOptional<CsObjectRecordName> getElinUsrDirectoryName() {
      return this.elinUsrDirectoryName;
    }


    /**
     * Sets the ELIN USR directory name.
     *
     * @param elinUsrDirectoryName ELIN USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setElinUsrDirectoryName(final PbOptional<CsObjectRecordName> elinUsrDirectoryName) {
      PbArguments.checkNotNull(elinUsrDirectoryName, "elinUsrDirectoryName");
      this.elinUsrDirectoryName = elinUsrDirectoryName;
      return this;
    }


    /**
     * Sets the ELIN USR directory name.
     *
     * @param elinUsrDirectoryName ELIN USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setElinUsrDirectoryName(final CsObjectRecordName elinUsrDirectoryName) {
      return this.setElinUsrDirectoryName(PbOptional.of(elinUsrDirectoryName));
    }


    /**
     * Sets the ELIN USR directory name.
     *
     * @param elinUsrDirectoryName ELIN USR directory name. Non-null.
     *
     * @return builder
     */
    public Builder setElinUsrDirectoryName(final String elinUsrDirectoryName) {
      return this.setElinUsrDirectoryName(CsObjectRecordName.newInstance(elinUsrDirectoryName));
    }

    public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
      return this.teamsTenantFqdn;
    }

    /**
     * @param teamsTenantFqdn Microsoft Teams tenant FQDN. Non-null.
     * @return builder
     */
    public Builder setTeamsTenantFqdn(final PbOptional<TeamssnFqdn> teamsTenantFqdn) {
      PbArguments.checkNotNull(teamsTenantFqdn, "teamsTenantFqdn");
      this.teamsTenantFqdn = teamsTenantFqdn;
      return this;
    }

    public PbOptional<SipfiltFilter> getSipfiltFilter() {
      return this.sipfiltFilter;
    }

    /**
     * @param sipfiltFilter SIP filter. Non-null.
     * @return builder
     */
    public Builder setSipfiltFilter(final PbOptional<SipfiltFilter> sipfiltFilter) {
      PbArguments.checkNotNull(sipfiltFilter, "sipfiltFilter");
      this.sipfiltFilter = sipfiltFilter;
      return this;
    }


    /**
     * Builds an TELRT route filter with the data of this builder.
     *
     * @return New TELRT route filter.
     */
    public TelrtRouteFilter build() {
      return new TelrtRouteFilter(this);
    }


    /**
     * Builds a store representing the TELRT route filter.
     * <p>
     * This operation is equal to <code>build().store()</code>.
     *
     * @return Store. Non-null.
     *
     * @see TelrtRouteFilter#store()
     */
    public PbStore store() {
      // This builds a throwaway filter on each call, so repeated calls cost a full build.
      return this.build().store();
    }


    /**
     * {@inheritDoc}
     * <p>
     * This operation is equal to <code>build().hashCode()</code>.
     *
     */
    @Override
    public int hashCode() {
      // Build TELRT route filter and return its hash code
      return this.build().hashCode();
    }


    /**
     * {@inheritDoc}
     * <p>
     * For another builder this operation is equal to <code>build().equals(other.build())</code>.
     *
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      // Builders are never equal to filters, even when they hold the same data.
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder)obj;
      // Build TELRT route filters and compare them
      return this.build().equals(other.build());
    }


    /**
     * {@inheritDoc}
     * <p>
     * This operation is equal to <code>build().toString()</code>.
     *
     */
    @Override
    public String toString() {
      // Build TELRT route filter and return its string representation
      return this.build().toString();
    }
  }


  /**
   * Gets the default instance of an TELRT route filter.
   *
   * @return Default instance. Non-null.
   */
  public static TelrtRouteFilter getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }


  /**
   * Restores a TELRT route filter from a store.
   *
   * @param store Store. Non-null.
   *
   * @return New TELRT route filter.
   *
   * @see #store()
   * @see #restoreUnknownOptions(PbStore)
   */
  public static TelrtRouteFilter restore(final PbStore store) {
    // Missing keys fall back to the empty-builder defaults, so a store restored this way may
    // differ from the one it came from only in omitted defaults.
    return Builder.restore(store).build();
  }


  /**
   * Restores the unknown options of a TELRT route filter.
   *
   * @param store Store from which to restore the unknown options. Non-null.
   *
   * @return Store containing only the unknown options. Non-null.
   *
   * @see #restore(PbStore)
   */
  public static PbStore restoreUnknownOptions(final PbStore store) {
    PbArguments.checkNotNull(store, "store");
    // This starts from a copy of the given store and strips every address this class knows.
    // Whatever remains is data that restore would silently ignore. A new key added to Values or
    // Stores is therefore excluded here automatically.
    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    // Remove known values
    for (final PbStoreField field : Values.values()) {
      // Known scalar values are removed by their Values address.
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    // Remove known stores
    for (final PbStoreField field : Stores.values()) {
      // Known sub-stores are removed by their Stores address. A key used both as a value and as a
      // store by foreign data would still lose only the kind listed here.
      unknownOptionsBuilder.delStore(field.getAddress());
    }
    return unknownOptionsBuilder.build();
  }


  /**
   * Constructor.
   *
   * @param builder Builder. Non-null.
   */
  private TelrtRouteFilter(final Builder builder) {
    // All fields are copied by reference. The filter is immutable only as far as the field types
    // themselves are.
    PbArguments.checkNotNull(builder, "builder");
    // The builder's setters already rejected null, and its constructors fill every field, so none
    // of these values can be null here.
    this.flags = builder.flags;
    this.csConditionName = builder.csConditionName;
    this.sourceTelStackNames = builder.sourceTelStackNames;
    this.destinationTelStackNames = builder.destinationTelStackNames;
    this.sourceMatch = builder.sourceMatch;
    this.destinationMatch = builder.destinationMatch;
    this.assertedMatch = builder.assertedMatch;
    this.firstRedirectMatch = builder.firstRedirectMatch;
    this.lastRedirectMatch = builder.lastRedirectMatch;
    this.transferrerMatch = builder.transferrerMatch;
    this.elinMatch = builder.elinMatch;
    this.sourceUsrDirectoryName = builder.sourceUsrDirectoryName;
    this.destinationUsrDirectoryName = builder.destinationUsrDirectoryName;
    this.assertedUsrDirectoryName = builder.assertedUsrDirectoryName;
    this.firstRedirectUsrDirectoryName = builder.firstRedirectUsrDirectoryName;
    this.lastRedirectUsrDirectoryName = builder.lastRedirectUsrDirectoryName;
    this.transferrerUsrDirectoryName = builder.transferrerUsrDirectoryName;
    this.elinUsrDirectoryName = builder.elinUsrDirectoryName;
    this.teamsTenantFqdn = builder.teamsTenantFqdn;
    this.sipfiltFilter = builder.sipfiltFilter;
  }


  /**
   * Gets the filter flags.
   *
   * @return Filter flags. Non-null.
   */
  public PbFlagSet<TelrtRouteFilterFlag> getFlags() {
    return this.flags;
  }


  /**
   * Gets the CS condition name.
   *
   * @return CS condition name. Non-null.
   */
  public PbOptional<CsObjectRecordName> getCsConditionName() {
    return this.csConditionName;
  }


  /**
   * Gets the source telecommunication stack names.
   *
   * @return Source telecommunication stack names. Non-null. Empty set means undefined (=any).
   */
  public CsObjectRecordNameSet getSourceTelStackNames() {
    return this.sourceTelStackNames;
  }


  /**
   * Gets the destination telecommunication stack names.
   *
   * @return Destination telecommunication stack names. Non-null. Empty set means undefined (=any).
   */
  public CsObjectRecordNameSet getDestinationTelStackNames() {
    return this.destinationTelStackNames;
  }


  /**
   * Gets the source match.
   *
   * @return Source match. Non-null.
   */
  public TelMatch getSourceMatch() {
    return this.sourceMatch;
  }


  /**
   * Gets the destination match.
   *
   * @return Destination match. Non-null.
   */
  public TelMatch getDestinationMatch() {
    return this.destinationMatch;
  }


  /**
   * Gets the asserted match.
   *
   * @return Asserted match. Non-null.
   */
  public TelMatch getAssertedMatch() {
    return this.assertedMatch;
  }


  /**
   * Gets the first redirect match.
   *
   * @return First redirect match. Non-null.
   */
  public TelMatch getFirstRedirectMatch() {
    return this.firstRedirectMatch;
  }


  /**
   * Gets the last redirect match.
   *
   * @return Last redirect match. Non-null.
   */
  public TelMatch getLastRedirectMatch() {
    return this.lastRedirectMatch;
  }


  /**
   * Gets the transferrer match.
   *
   * @return Transferrer match. Non-null.
   */
  public TelMatch getTransferrerMatch() {
    return this.transferrerMatch;
  }


  /**
   * Gets the ELIN match.
   *
   * @return ELIN match. Non-null.
   */
  public TelMatch getElinMatch() {
    return this.elinMatch;
  }


  /**
   * Gets the source USR directory name.
   *
   * @return Source USR directory name. Non-null. Empty optional means undefined.
   */
  public PbOptional<CsObjectRecordName> getSourceUsrDirectoryName() {
    return this.sourceUsrDirectoryName;
  }


  /**
   * Gets the destination USR directory name.
   *
   * @return Destination USR directory name. Non-null. Empty optional means undefined.
   */
  public PbOptional<CsObjectRecordName> getDestinationUsrDirectoryName() {
    return this.destinationUsrDirectoryName;
  }


  /**
   * Gets the asserted USR directory name.
   *
   * @return Asserted USR directory name. Non-null. Empty optional means undefined.
   */
  public PbOptional<CsObjectRecordName> getAssertedUsrDirectoryName() {
    return this.assertedUsrDirectoryName;
  }


  /**
   * Gets the first redirect USR directory name.
   *
   * @return First redirect USR directory name. Non-null. Empty optional means undefined.
   */
  public PbOptional<CsObjectRecordName> getFirstRedirectUsrDirectoryName() {
    return this.firstRedirectUsrDirectoryName;
  }


  /**
   * Gets the last redirect USR directory name.
   *
   * @return Last redirect USR directory name. Non-null. Empty optional means undefined.
   */
  public PbOptional<CsObjectRecordName> getLastRedirectUsrDirectoryName() {
    return this.lastRedirectUsrDirectoryName;
  }


  /**
   * Gets the transferrer USR directory name.
   *
   * @return Transferrer USR directory name. Non-null. Empty optional means undefined.
   */
  public PbOptional<CsObjectRecordName> getTransferrerUsrDirectoryName() {
    return this.transferrerUsrDirectoryName;
  }


  /**
   * Gets the ELIN USR directory name.
   *
   * @return ELIN USR directory name. Non-null. Empty optional means undefined.
   */
  public PbOptional<CsObjectRecordName> getElinUsrDirectoryName() {
    return this.elinUsrDirectoryName;
  }

  /**
   * @return Microsoft Teams tenant FQDN. Non-null. Empty optional means undefined.
   */
  public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
    return this.teamsTenantFqdn;
  }

  /**
   * @return SIP filter. Non-null. Empty optional means undefined.
   */
  public PbOptional<SipfiltFilter> getSipfiltFilter() {
    return this.sipfiltFilter;
  }


  /**
   * Builds a store representing the TELRT route filter.
   *
   * @return Store. Non-null.
   *
   * @see #restore(PbStore)
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Filter flags
    storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags);
    // CS condition name
    if (this.csConditionName.isPresent()) {
      storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), this.csConditionName.get());
    }
    // Source telecommunication stack names
    if (!this.sourceTelStackNames.isEmpty()) {
      storeBuilder.setStore(Stores.SOURCE_TEL_STACK_NAMES.getAddress(), this.sourceTelStackNames.store());
    }
    // Destination telecommunication stack names
    if (!this.destinationTelStackNames.isEmpty()) {
      storeBuilder.setStore(Stores.DESTINATION_TEL_STACK_NAMES.getAddress(), this.destinationTelStackNames.store());
    }
    // Source match
    storeBuilder.setStore(Stores.SOURCE_MATCH.getAddress(), this.sourceMatch.store());
    // Destination match
    storeBuilder.setStore(Stores.DESTINATION_MATCH.getAddress(), this.destinationMatch.store());
    // Asserted match
    storeBuilder.setStore(Stores.ASSERTED_MATCH.getAddress(), this.assertedMatch.store());
    // First redirect match
    storeBuilder.setStore(Stores.FIRST_REDIRECT_MATCH.getAddress(), this.firstRedirectMatch.store());
    // Last redirect match
    storeBuilder.setStore(Stores.LAST_REDIRECT_MATCH.getAddress(), this.lastRedirectMatch.store());
    // Transferrer match
    storeBuilder.setStore(Stores.TRANSFERRER_MATCH.getAddress(), this.transferrerMatch.store());
    // ELIN match
    storeBuilder.setStore(Stores.ELIN_MATCH.getAddress(), this.elinMatch.store());
    // Source USR directory name
    if (this.sourceUsrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.SOURCE_USR_DIRECTORY_NAME.getAddress(), this.sourceUsrDirectoryName.get());
    }
    // Destination USR directory name
    if (this.destinationUsrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.DESTINATION_USR_DIRECTORY_NAME.getAddress(), this.destinationUsrDirectoryName.get());
    }
    // Asserted USR directory name
    if (this.assertedUsrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.ASSERTED_USR_DIRECTORY_NAME.getAddress(), this.assertedUsrDirectoryName.get());
    }
    // First redirect USR directory name
    if (this.firstRedirectUsrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.FIRST_REDIRECT_USR_DIRECTORY_NAME.getAddress(), this.firstRedirectUsrDirectoryName.get());
    }
    // Last redirect USR directory name
    if (this.lastRedirectUsrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.LAST_REDIRECT_USR_DIRECTORY_NAME.getAddress(), this.lastRedirectUsrDirectoryName.get());
    }
    // Transferrer USR directory name
    if (this.transferrerUsrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.TRANSFERRER_USR_DIRECTORY_NAME.getAddress(), this.transferrerUsrDirectoryName.get());
    }
    // ELIN USR directory name
    if (this.elinUsrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.ELIN_USR_DIRECTORY_NAME.getAddress(), this.elinUsrDirectoryName.get());
    }
    // Microsoft Teams tenant FQDN
    if (this.teamsTenantFqdn.isPresent()) {
      storeBuilder.setValue(Values.TEAMS_TENANT_FQDN.getAddress(), this.teamsTenantFqdn.get().toString());
    }
    // SIP filter
    if (this.sipfiltFilter.isPresent()) {
      storeBuilder.setStore(Stores.SIPFILT_FILTER.getAddress(), this.sipfiltFilter.get().store());
    }
    return storeBuilder.build();
  }


  /**
   * Creates a new builder filled with data from this TELRT route filter.
   *
   * @return New TELRT route filter builder.
   */
  public Builder newBuilder() {
    // The new builder starts with this filter's values. Building it unchanged gives a filter equal
    // to this one.
    return Builder.copyOf(this);
  }


  /**
   * {@inheritDoc}
   * <p>
   * Attention, the hash code is calculated <em>once</em> and then cached!
   *
   */
  @Override
  public int hashCode() {
    // The cached hash uses 0 as "not yet calculated", so a filter whose real hash is 0 is
    // recomputed on every call. The result is still correct, and the race between threads is
    // harmless because every thread computes the same value from final fields.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // This is the usual 31-based fold over all eighteen fields, in declaration order. Overflow
      // wraps silently, which is intended. Any field added to the class must be added here and in
      // equals, or equal filters could hash differently.
      result = prime * result + this.flags.hashCode();
      result = prime * result + this.csConditionName.hashCode();
      result = prime * result + this.sourceTelStackNames.hashCode();
      result = prime * result + this.destinationTelStackNames.hashCode();
      result = prime * result + this.sourceMatch.hashCode();
      result = prime * result + this.destinationMatch.hashCode();
      result = prime * result + this.assertedMatch.hashCode();
      result = prime * result + this.firstRedirectMatch.hashCode();
      result = prime * result + this.lastRedirectMatch.hashCode();
      result = prime * result + this.transferrerMatch.hashCode();
      result = prime * result + this.elinMatch.hashCode();
      result = prime * result + this.sourceUsrDirectoryName.hashCode();
      result = prime * result + this.destinationUsrDirectoryName.hashCode();
      result = prime * result + this.assertedUsrDirectoryName.hashCode();
      result = prime * result + this.firstRedirectUsrDirectoryName.hashCode();
      result = prime * result + this.lastRedirectUsrDirectoryName.hashCode();
      result = prime * result + this.transferrerUsrDirectoryName.hashCode();
      result = prime * result + this.elinUsrDirectoryName.hashCode();
      result = prime * result + this.teamsTenantFqdn.hashCode();
      result = prime * result + this.sipfiltFilter.hashCode();
      this.hash = result;
    }
    return result;
  }


  /**
   * {@inheritDoc}
   * <p>
   * If the hash codes of both objects are already calculated <em>and</em>
   * differ then the objects are considered different without further comparison.
   *
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TelrtRouteFilter)) {
      return false;
    }
    final TelrtRouteFilter other = (TelrtRouteFilter)obj;
    // It's faster to compare hash codes if they were already calculated
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.flags.equals(other.flags)) {
      return false;
    }
    if (!this.csConditionName.equals(other.csConditionName)) {
      return false;
    }
    if (!this.sourceTelStackNames.equals(other.sourceTelStackNames)) {
      return false;
    }
    if (!this.destinationTelStackNames.equals(other.destinationTelStackNames)) {
      return false;
    }
    if (!this.sourceMatch.equals(other.sourceMatch)) {
      return false;
    }
    if (!this.destinationMatch.equals(other.destinationMatch)) {
      return false;
    }
    if (!this.assertedMatch.equals(other.assertedMatch)) {
      return false;
    }
    if (!this.firstRedirectMatch.equals(other.firstRedirectMatch)) {
      return false;
    }
    if (!this.lastRedirectMatch.equals(other.lastRedirectMatch)) {
      return false;
    }
    if (!this.transferrerMatch.equals(other.transferrerMatch)) {
      return false;
    }
    if (!this.elinMatch.equals(other.elinMatch)) {
      return false;
    }
    if (!this.sourceUsrDirectoryName.equals(other.sourceUsrDirectoryName)) {
      return false;
    }
    if (!this.destinationUsrDirectoryName.equals(other.destinationUsrDirectoryName)) {
      return false;
    }
    if (!this.assertedUsrDirectoryName.equals(other.assertedUsrDirectoryName)) {
      return false;
    }
    if (!this.firstRedirectUsrDirectoryName.equals(other.firstRedirectUsrDirectoryName)) {
      return false;
    }
    if (!this.lastRedirectUsrDirectoryName.equals(other.lastRedirectUsrDirectoryName)) {
      return false;
    }
    if (!this.transferrerUsrDirectoryName.equals(other.transferrerUsrDirectoryName)) {
      return false;
    }
    if (!this.elinUsrDirectoryName.equals(other.elinUsrDirectoryName)) {
      return false;
    }
    if (!this.teamsTenantFqdn.equals(other.teamsTenantFqdn)) {
      return false;
    }
    if (!this.sipfiltFilter.equals(other.sipfiltFilter)) {
      return false;
    }
    return true;
  }


  /**
   * {@inheritDoc}
   * <p>
   * This operation is equal to <code>store().toString()</code>.
   *
   * @see #store()
   */
  @Override
  public String toString() {
    // toString serialises through store(). Its text follows the store format and costs a full
    // store build on every call.
    return this.store().toString();
  }


  /**
   * Default instance.
   */
  private static final TelrtRouteFilter DEFAULT_INSTANCE = new TelrtRouteFilter(Builder.newInstance());


  /**
   * Cached hash code. 0 means not yet calculated.
   */
  private int hash;
  /**
   * Filter flags.
   */
  private final PbFlagSet<TelrtRouteFilterFlag> flags;
  /**
   * CS condition name.
   */
  private final PbOptional<CsObjectRecordName> csConditionName;
  /**
   * Source telecommunication stack names.
   */
  private final CsObjectRecordNameSet sourceTelStackNames;
  /**
   * Destination telecommunication stack names.
   */
  private final CsObjectRecordNameSet destinationTelStackNames;
  /**
   * Source match.
   */
  private final TelMatch sourceMatch;
  /**
   * Destination match.
   */
  private final TelMatch destinationMatch;
  /**
   * Asserted match.
   */
  private final TelMatch assertedMatch;
  /**
   * First redirect match.
   */
  private final TelMatch firstRedirectMatch;
  /**
   * Last redirect match.
   */
  private final TelMatch lastRedirectMatch;
  /**
   * Transferrer match.
   */
  private final TelMatch transferrerMatch;
  /**
   * ELIN match.
   */
  private final TelMatch elinMatch;
  /**
   * Source USR directory name. Empty optional means undefined.
   */
  private final PbOptional<CsObjectRecordName> sourceUsrDirectoryName;
  /**
   * Destination USR directory name. Empty optional means undefined.
   */
  private final PbOptional<CsObjectRecordName> destinationUsrDirectoryName;
  /**
   * Asserted USR directory name. Empty optional means undefined.
   */
  private final PbOptional<CsObjectRecordName> assertedUsrDirectoryName;
  /**
   * First redirect USR directory name. Empty optional means undefined.
   */
  private final PbOptional<CsObjectRecordName> firstRedirectUsrDirectoryName;
  /**
   * Last redirect USR directory name. Empty optional means undefined.
   */
  private final PbOptional<CsObjectRecordName> lastRedirectUsrDirectoryName;
  /**
   * Transferrer USR directory name. Empty optional means undefined.
   */
  private final PbOptional<CsObjectRecordName> transferrerUsrDirectoryName;
  /**
   * ELIN USR directory name. Empty optional means undefined.
   */
  private final PbOptional<CsObjectRecordName> elinUsrDirectoryName;

  /**
   * Microsoft Teams tenant FQDN. Empty optional means undefined.
   */
  private final PbOptional<TeamssnFqdn> teamsTenantFqdn;

  /**
   * SIP filter. Empty optional means undefined.
   */
  private final PbOptional<SipfiltFilter> sipfiltFilter;
}
