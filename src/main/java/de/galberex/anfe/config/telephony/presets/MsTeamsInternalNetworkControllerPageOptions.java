/*
 * Holds the settings for a wizard page that picks or creates an internal network controller, as an
 * immutable value built through its nested Builder. A Builder starts from fixed defaults, from a
 * copy of an existing instance, or from a PbStore. The Builder is then turned into an instance
 * with build(), and store() writes the instance back as flat values plus one nested store, keyed
 * by the Values and Stores enums. findAddress uses the chosen selection to get a network filter,
 * either this page's own filter or the filter of a referenced controller. It then asks the
 * interface table for a matching address.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbErrorable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.in.InNetwork;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbFlagSet;

/**
 * Config options for the node wizard page
 * {@link de.galberex.anfe.node_wizard.pages.MsTeamsInternalNetworkControllerPageOptions}.
 */
public final class MsTeamsInternalNetworkControllerPageOptions {

  /**
   * Built from a fresh Builder, so every field holds the Builder's initial value: not visible, not
   * activated, selection CREATE_NEW, no stack name, an empty comment, no network filter and a
   * defaulted query flag.
   */
  private static final MsTeamsInternalNetworkControllerPageOptions DEFAULT_INSTANCE = new MsTeamsInternalNetworkControllerPageOptions(Builder.newInstance());

  private final boolean visible;
  private final boolean activated;
  private final NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment;
  private final NetworkControllerSelection selection;
  private final PbOptional<CsObjectRecordName> stackName;
  private final MsTeamsInternalNetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment;
  private final String newInstanceComment;
  private final PbOptional<NetworkFilter> newInstanceNetworkFilter;
  /**
   * Left in its default state unless a value is set explicitly; store() uses that state to decide
   * whether to write the flag.
   */
  private final PbDefaultable<Boolean> newInstanceQueryDomainNames;

  /**
   * Lazily filled by hashCode(); zero means the hash has not been computed yet, so an instance
   * whose fields hash to zero recomputes on every call.
   */
  private int hash;

  public static MsTeamsInternalNetworkControllerPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Any entry that is missing from the store or cannot be parsed keeps the Builder's initial value
   * (see Builder.restore).
   */
  public static MsTeamsInternalNetworkControllerPageOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * @return Default value for
   *         {@link #getNewInstanceQueryDomainNames()}/{@link Builder#getNewInstanceQueryDomainNames()}/{@link Builder#setNewInstanceQueryDomainNames(boolean)}
   */
  public static boolean getNewInstanceQueryDomainNamesDefault() {
    // The default is the inverse of the DNS "disable query domain names" setting of the network
    // controller defaults, which itself falls back to the InDnsOptions default; for example, if
    // that disable setting resolves to true, this returns false.
    return !NetworkControllerOptions.getDnsOptionsDefault().getDisableQueryDomainNames().orDefault(InDnsOptions.getDisableQueryDomainNamesDefault());
  }

  /**
   * Copies every field reference from the builder, so later setter calls on the same builder do
   * not affect an instance that has already been built.
   */
  private MsTeamsInternalNetworkControllerPageOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    visible = builder.visible;
    activated = builder.activated;
    selectionAutoAdjustment = builder.selectionAutoAdjustment;
    selection = builder.selection;
    stackName = builder.stackName;
    newInstanceCommentAutoAdjustment = builder.newInstanceCommentAutoAdjustment;
    newInstanceComment = builder.newInstanceComment;
    newInstanceNetworkFilter = builder.newInstanceNetworkFilter;
    newInstanceQueryDomainNames = builder.newInstanceQueryDomainNames;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isActivated() {
    return activated;
  }

  public NetworkControllerSelectionAutoAdjustment getSelectionAutoAdjustment() {
    return selectionAutoAdjustment;
  }

  public NetworkControllerSelection getSelection() {
    return selection;
  }

  public PbOptional<CsObjectRecordName> getStackName() {
    return stackName;
  }

  public MsTeamsInternalNetworkControllerCommentAutoAdjustment getNewInstanceCommentAutoAdjustment() {
    return newInstanceCommentAutoAdjustment;
  }

  public String getNewInstanceComment() {
    return newInstanceComment;
  }

  public PbOptional<NetworkFilter> getNewInstanceNetworkFilter() {
    return newInstanceNetworkFilter;
  }

  public PbDefaultable<Boolean> getNewInstanceQueryDomainNames() {
    return newInstanceQueryDomainNames;
  }

  /**
   * Searches for the address that fits the selected network.
   * 
   * @param interfaceTable All interfaces of the system.
   * @param objectTable To access the network controllers.
   * 
   * @return The address to be proposed.
   */
  public PbOptional<InAddress> findAddress(final InNwInterfaceTable interfaceTable, final ConfigStatusObjectTable objectTable) {
    // Determine the network
    PbOptional<InInterfaceIdentifierFilter> optionsInterface = PbOptional.empty();
    // Starting values used when no network filter is found: any address version, no network and no
    // interface, which later skips the lookup entirely.
    InAddressVersionFilter optionsAddressVersion = InAddressVersionFilter.getAnyVersionInstance();
    PbOptional<InNetwork> optionsNetwork = PbOptional.empty();
    PbOptional<NetworkFilter> networkFilter = PbOptional.empty();
    // Only the selection decides where the filter comes from; stackName is ignored for CREATE_NEW,
    // and newInstanceNetworkFilter is ignored for USE_REFERENCE.
    switch (selection) {
      case CREATE_NEW:
        networkFilter = newInstanceNetworkFilter;
        break;
      case USE_REFERENCE:
        // If no controller with that name exists, or stackName is empty, networkFilter stays empty
        // and the method ends up returning an empty result.
        final PbOptional<NetworkController> networkController = objectTable.networkControllers().get(stackName);
        if (networkController.isPresent()) {
          networkFilter = PbOptional.of(networkController.get().getConfig().getNetworkFilter());
        }
        break;
      default:
        throw new UnimplementedEnumError(selection);
    }
    // Matches any address unless the filter's address and prefix cannot be expressed as a network,
    // as checked below.
    InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
    if (networkFilter.isPresent()) {
      optionsInterface = PbOptional.of(networkFilter.get().getInterfaceFilter());
      optionsAddressVersion = networkFilter.get().getAddressVersion();
      // When the filter's address and prefix form a network, the lookup matches addresses inside
      // that network and addressFilter stays "any"; otherwise the network stays empty and the
      // address itself becomes the filter.
      optionsNetwork = networkFilter.get().getAddressFilterAndPrefix().asInNetwork();
      if (!optionsNetwork.isPresent()) {
        // Use it as an exact address, not as a network.
        addressFilter = networkFilter.get().getAddressFilterAndPrefix().getAddress();
      }
    }

    PbOptional<InAddress> address = PbOptional.empty();
    // optionsInterface is set only when a network filter was found, so without a filter no
    // interface search happens and the result is empty.
    if (optionsInterface.isPresent()) {
      final InNwInterfaceTable.FindResult findResult = interfaceTable.findAddressAndInterface(
              PbFlagSet.getEmptyInstance(),
              optionsInterface.get(), optionsNetwork, optionsAddressVersion, addressFilter,
              PbOptional.empty(), PbOptional.empty());
      // Only the address part of the find result is used; the matched interface is discarded.
      if (findResult.getAddress().isPresent()) {
        address = findResult.getAddress();
      }
    }

    return address;
  }

  /**
   * The visible and activated flags, both auto-adjustment enums, the selection and the comment are
   * always written. The stack name and network filter are written only when present, so restore()
   * leaves them empty. The network filter goes into a nested store rather than a single value.
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
    storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
    storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), selectionAutoAdjustment);
    storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
    if (stackName.isPresent()) {
      storeBuilder.setValue(Values.STACK_NAME.getAddress(), stackName.get());
    }
    storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT.getAddress(), newInstanceCommentAutoAdjustment);
    storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), newInstanceComment);
    if (newInstanceNetworkFilter.isPresent()) {
      storeBuilder.setStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress(), newInstanceNetworkFilter.get().store());
    }
    // With includeDefaults false, a defaulted flag is omitted so restore() yields the default
    // state again. With includeDefaults true, the resolved default is written; for example, a
    // default of true is stored as true, and restoring it then gives an explicit value, no longer
    // a defaulted one.
    if (!newInstanceQueryDomainNames.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress(), newInstanceQueryDomainNames.orDefault(getNewInstanceQueryDomainNamesDefault()));
    }
    return storeBuilder.build();
  }

  /**
   * Builds a new instance from a fresh Builder, copying only activated, selection, stack name,
   * comment, network filter and query flag; visible and both auto-adjustment fields take the
   * Builder's initial values instead of this instance's.
   */
  public de.galberex.anfe.config.telephony.presets.MsTeamsInternalNetworkControllerPageOptions toNodeWizardOptions() {
    return de.galberex.anfe.config.telephony.presets.MsTeamsInternalNetworkControllerPageOptions.Builder.newInstance()
            .setActivated(activated)
            .setSelection(selection).setStackName(stackName)
            .setNewInstanceComment(newInstanceComment).setNewInstanceNetworkFilter(newInstanceNetworkFilter).setNewInstanceQueryDomainNames(newInstanceQueryDomainNames)
            .build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier combination over all nine fields, in declaration order; the result is
    // cached in hash so later calls and equals() can reuse it.
    int result = hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + Booleans.hashCode(visible);
      result = prime * result + Booleans.hashCode(activated);
      result = prime * result + selectionAutoAdjustment.hashCode();
      result = prime * result + selection.hashCode();
      result = prime * result + stackName.hashCode();
      result = prime * result + newInstanceCommentAutoAdjustment.hashCode();
      result = prime * result + newInstanceComment.hashCode();
      result = prime * result + newInstanceNetworkFilter.hashCode();
      result = prime * result + newInstanceQueryDomainNames.hashCode();
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof MsTeamsInternalNetworkControllerPageOptions)) return false;
    final MsTeamsInternalNetworkControllerPageOptions other = (MsTeamsInternalNetworkControllerPageOptions) obj;

    // Fast fail
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;

    // Reached only when the cached hashes are missing or equal; the fields are then compared one
    // by one in the same order that hashCode() combines them.
    if (visible != other.visible) return false;
    if (activated != other.activated) return false;
    if (!selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) return false;
    if (!selection.equals(other.selection)) return false;
    if (!stackName.equals(other.stackName)) return false;
    if (!newInstanceCommentAutoAdjustment.equals(other.newInstanceCommentAutoAdjustment)) return false;
    if (!newInstanceComment.equals(other.newInstanceComment)) return false;
    if (!newInstanceNetworkFilter.equals(other.newInstanceNetworkFilter)) return false;
    if (!newInstanceQueryDomainNames.equals(other.newInstanceQueryDomainNames)) return false;

    return true;
  }

  @Override
  public String toString() {
    // Uses store(false), so a defaulted query flag does not appear in the text, while an
    // explicitly set one does.
    return store(false).toString();
  }

  public static final class Builder {

    /**
     * @return New builder
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * @param source Source
     * @return Builder with preset values
     */
    public static Builder copyOf(final MsTeamsInternalNetworkControllerPageOptions source) {
      return new Builder(source);
    }

    /**
     * @param store Store with the restored values or default values
     * @return Builder with preset values where possible from the store
     */
    public static Builder restore(final PbStore store) {
      // Starts from newInstance(), so each field below overrides an initial value only when the
      // store yields a usable value for it.
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
      if (visible.isPresent()) {
        builder.setVisible(visible.get());
      }

      PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
      if (activated.isPresent()) {
        builder.setActivated(activated.get());
      }

      // The raw store value is passed to fromString as it is; an absent or unrecognised string
      // gives an empty result, and the initial NONE remains.
      PbOptional<NetworkControllerSelectionAutoAdjustment> selectionAutoAdjustment = NetworkControllerSelectionAutoAdjustment.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
      if (selectionAutoAdjustment.isPresent()) {
        builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
      }

      PbOptional<NetworkControllerSelection> selection = NetworkControllerSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
      if (selection.isPresent()) {
        builder.setSelection(selection.get());
      }

      // The whole optional is passed on; this is equivalent to passing the unwrapped name, because
      // it is only reached when a name is present.
      PbOptional<CsObjectRecordName> stackName = CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME.getAddress()));
      if (stackName.isPresent()) {
        builder.setStackName(stackName);
      }

      PbOptional<MsTeamsInternalNetworkControllerCommentAutoAdjustment> newInstanceCommentAutoAdjustment = MsTeamsInternalNetworkControllerCommentAutoAdjustment.fromString(store.getValue(Values.NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT.getAddress()));
      if (newInstanceCommentAutoAdjustment.isPresent()) {
        builder.setNewInstanceCommentAutoAdjustment(newInstanceCommentAutoAdjustment.get());
      }

      PbOptional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
      if (newInstanceComment.isPresent()) {
        builder.setNewInstanceComment(newInstanceComment.get());
      }

      // The network filter is read from a nested store and rebuilt through NetworkFilter.restore,
      // matching the way store() writes it.
      PbOptional<PbStore> newInstanceNetworkFilterStore = store.getStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress());
      if (newInstanceNetworkFilterStore.isPresent()) {
        builder.setNewInstanceNetworkFilter(NetworkFilter.restore(newInstanceNetworkFilterStore.get()));
      }

      // A stored flag is always applied as an explicit value, even if it equals the computed
      // default, so it is no longer in the default state afterwards.
      PbOptional<Boolean> newInstanceQueryDomainNames = store.getValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress());
      if (newInstanceQueryDomainNames.isPresent()) {
        builder.setNewInstanceQueryDomainNames(newInstanceQueryDomainNames.get());
      }

      return builder;
    }

    /**
     * Initial values of every new Builder, and through it of getDefaultInstance(); each setter
     * below that takes an object rejects null, so these fields are never null.
     */
    private boolean visible;
    private boolean activated;
    private NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment = NetworkControllerSelectionAutoAdjustment.NONE;
    private NetworkControllerSelection selection = NetworkControllerSelection.CREATE_NEW;
    private PbOptional<CsObjectRecordName> stackName = PbOptional.empty();
    private MsTeamsInternalNetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment = MsTeamsInternalNetworkControllerCommentAutoAdjustment.AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT;
    private String newInstanceComment = "";
    private PbOptional<NetworkFilter> newInstanceNetworkFilter = PbOptional.empty();
    /**
     * Default state here means getNewInstanceQueryDomainNamesDefault() decides the effective value
     * whenever it is resolved, as store() does.
     */
    private PbDefaultable<Boolean> newInstanceQueryDomainNames = PbDefaultable.getDefault();

    private Builder() {
    }

    /**
     * Takes over the source's field references unchanged, including the defaulted or explicit
     * state of the query flag.
     */
    private Builder(final MsTeamsInternalNetworkControllerPageOptions source) {
      PbArguments.checkNotNull(source, "source");

      visible = source.visible;
      activated = source.activated;
      selectionAutoAdjustment = source.selectionAutoAdjustment;
      selection = source.selection;
      stackName = source.stackName;
      newInstanceCommentAutoAdjustment = source.newInstanceCommentAutoAdjustment;
      newInstanceComment = source.newInstanceComment;
      newInstanceNetworkFilter = source.newInstanceNetworkFilter;
      newInstanceQueryDomainNames = source.newInstanceQueryDomainNames;
    }

    public boolean isVisible() {
      return visible;
    }

    public Builder setVisible(final boolean visible) {
      this.visible = visible;
      return this;
    }

    public boolean isActivated() {
      return activated;
    }

    public Builder setActivated(final boolean activated) {
      this.activated = activated;
      return this;
    }

    public NetworkControllerSelectionAutoAdjustment getSelectionAutoAdjustment() {
      return selectionAutoAdjustment;
    }

    public Builder setSelectionAutoAdjustment(final NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment) {
      PbArguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");

      this.selectionAutoAdjustment = selectionAutoAdjustment;
      return this;
    }

    public NetworkControllerSelection getSelection() {
      return selection;
    }

    public Builder setSelection(final NetworkControllerSelection selection) {
      PbArguments.checkNotNull(selection, "selection");

      this.selection = selection;
      return this;
    }

    public PbOptional<CsObjectRecordName> getStackName() {
      return stackName;
    }

    public Builder setStackName(final PbOptional<CsObjectRecordName> stackName) {
      PbArguments.checkNotNull(stackName, "stackName");

      this.stackName = stackName;
      return this;
    }

    /**
     * Wraps the name in a present optional; to clear the stack name, pass PbOptional.empty() to
     * the overload above.
     */
    public Builder setStackName(final CsObjectRecordName stackName) {
      return setStackName(PbOptional.of(stackName));
    }

    /**
     * Converts the text through CsObjectRecordName.newInstance before wrapping it, so any check
     * done there applies here.
     */
    public Builder setStackName(final String stackName) {
      return setStackName(CsObjectRecordName.newInstance(stackName));
    }

    public MsTeamsInternalNetworkControllerCommentAutoAdjustment getNewInstanceCommentAutoAdjustment() {
      return newInstanceCommentAutoAdjustment;
    }

    public Builder setNewInstanceCommentAutoAdjustment(final MsTeamsInternalNetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment) {
      PbArguments.checkNotNull(newInstanceCommentAutoAdjustment, "newInstanceCommentAutoAdjustment");

      this.newInstanceCommentAutoAdjustment = newInstanceCommentAutoAdjustment;
      return this;
    }

    public String getNewInstanceComment() {
      return newInstanceComment;
    }

    public Builder setNewInstanceComment(final String newInstanceComment) {
      PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");

      this.newInstanceComment = newInstanceComment;
      return this;
    }

    public PbOptional<NetworkFilter> getNewInstanceNetworkFilter() {
      return newInstanceNetworkFilter;
    }

    public Builder setNewInstanceNetworkFilter(final PbOptional<NetworkFilter> newInstanceNetworkFilter) {
      PbArguments.checkNotNull(newInstanceNetworkFilter, "newInstanceNetworkFilter");

      this.newInstanceNetworkFilter = newInstanceNetworkFilter;
      return this;
    }

    public Builder setNewInstanceNetworkFilter(final NetworkFilter newInstanceNetworkFilter) {
      return setNewInstanceNetworkFilter(PbOptional.of(newInstanceNetworkFilter));
    }

    public PbDefaultable<Boolean> getNewInstanceQueryDomainNames() {
      return newInstanceQueryDomainNames;
    }

    public Builder setNewInstanceQueryDomainNames(final PbDefaultable<Boolean> newInstanceQueryDomainNames) {
      PbArguments.checkNotNull(newInstanceQueryDomainNames, "newInstanceQueryDomainNames");

      this.newInstanceQueryDomainNames = newInstanceQueryDomainNames;
      return this;
    }

    /**
     * Any value set through this overload or the boolean one becomes explicit, even if it matches
     * the default, and store(false) will then write it.
     */
    public Builder setNewInstanceQueryDomainNames(final Boolean newInstanceQueryDomainNames) {
      return setNewInstanceQueryDomainNames(PbDefaultable.of(newInstanceQueryDomainNames));
    }

    public Builder setNewInstanceQueryDomainNames(final boolean newInstanceQueryDomainNames) {
      return setNewInstanceQueryDomainNames(Boolean.valueOf(newInstanceQueryDomainNames));
    }

    public MsTeamsInternalNetworkControllerPageOptions build() {
      return new MsTeamsInternalNetworkControllerPageOptions(this);
    }

    /**
     * Builds a temporary instance on each call, so the result reflects the Builder's current field
     * values.
     */
    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    @Override
    public int hashCode() {
      // Builds a new instance each time, so the hash is not cached between calls and changes when
      // a setter changes a field.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Builder)) return false;
      final Builder other = (Builder) obj;
      // Two builders are equal when the instances they currently build are equal, field by field.
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Names under which the scalar fields are kept in a PbStore; renaming one changes the stored
   * key, and values stored under the old key would no longer be found by restore().
   */
  private static enum Values implements PbStoreField {
    VISIBLE("visible"),
    ACTIVATED("activated"),
    SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
    SELECTION("selection"),
    STACK_NAME("stackName"),
    NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT("newInstanceCommentAutoAdjustment"),
    NEW_INSTANCE_COMMENT("newInstanceComment"),
    NEW_INSTANCE_QUERY_DOMAIN_NAMES("newInstanceQueryDomainNames"),
    ;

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
   * Names of nested stores; only the new-instance network filter is stored as a nested store
   * rather than as a single value.
   */
  private static enum Stores implements PbStoreField {
    NEW_INSTANCE_NETWORK_FILTER("newInstanceNetworkFilter"),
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

}
