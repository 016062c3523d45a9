/*
 * Holds the immutable settings of a wizard page that either creates a new network controller or
 * references an existing one by stack name, and uses those settings to pick a local address.
 * Instances come only from the nested Builder, which starts from fixed defaults, can be copied
 * from an instance through newBuilder, or filled from a Store by restore, which reads the same
 * keys that store writes. findAddress resolves a network filter according to the selection and
 * then asks the interface table for a matching address. hashCode caches its result in a mutable
 * field, and equals uses two cached hashes as a quick reject before comparing fields.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Defaultable;
import de.galberex.base.Errorable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.in.InNetwork;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.pb.PbFlagSet;

public final class MsTeamsInternalNetworkControllerPageOptions {

  /**
   * Built from a fresh Builder, so it is not activated, uses CREATE_NEW, has no stack name, an
   * empty comment, an error-valued network filter and a default query flag.
   */
  private static final MsTeamsInternalNetworkControllerPageOptions DEFAULT_INSTANCE = new MsTeamsInternalNetworkControllerPageOptions(
      Builder.newInstance());

  public static MsTeamsInternalNetworkControllerPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static MsTeamsInternalNetworkControllerPageOptions restore(final Store store) {
    return Builder.restore(store).build();
  }

  /**
   * Derives the query flag's default by negating the controller DNS options' disable flag; when
   * that flag is itself unset, InDnsOptions' own default is negated instead. For example, a
   * disable flag that resolves to false yields true here. store uses this value to write a
   * concrete boolean when the field is still at its default.
   */
  public static boolean getNewInstanceQueryDomainNamesDefault() {
    return !NetworkControllerOptions
        .getDnsOptionsDefault()
        .getDisableQueryDomainNames()
        .orDefault(InDnsOptions
            .getDisableQueryDomainNamesDefault());
  }

  private final boolean activated;
  private final NetworkControllerSelection selection;
  /**
   * Names the controller that the USE_REFERENCE branch of findAddress looks up; store omits it
   * when empty.
   */
  private final Optional<CsObjectRecordName> stackName;
  private final String newInstanceComment;
  /**
   * Filter used when the selection is CREATE_NEW; an error value means no filter has been set, and
   * store then writes no sub-store for it.
   */
  private final Errorable<NetworkFilter> newInstanceNetworkFilter;
  /**
   * Kept as a Defaultable so store can tell an explicit choice apart from an untouched default.
   */
  private final Defaultable<Boolean> newInstanceQueryDomainNames;

  /**
   * Copies the builder's fields unchanged; the builder setters reject nulls, so every field is
   * non-null, which hashCode and equals rely on.
   */
  private MsTeamsInternalNetworkControllerPageOptions(final Builder builder) {
    Arguments.checkNotNull(builder, "builder");

    activated = builder.activated;
    selection = builder.selection;
    stackName = builder.stackName;
    newInstanceComment = builder.newInstanceComment;
    newInstanceNetworkFilter = builder.newInstanceNetworkFilter;
    newInstanceQueryDomainNames = builder.newInstanceQueryDomainNames;
  }

  public boolean isActivated() {
    return activated;
  }

  public NetworkControllerSelection getSelection() {
    return selection;
  }

  public Optional<CsObjectRecordName> getStackName() {
    return stackName;
  }

  public String getNewInstanceComment() {
    return newInstanceComment;
  }

  public Errorable<NetworkFilter> getNewInstanceNetworkFilter() {
    return newInstanceNetworkFilter;
  }

  public Defaultable<Boolean> getNewInstanceQueryDomainNames() {
    return newInstanceQueryDomainNames;
  }

  /**
   * Returns empty unless a network filter can be resolved and the interface table finds an address
   * for it. Before a filter is resolved, the search options are no interface, any address version
   * and no network.
   */
  public Optional<InAddress> findAddress(final InNwInterfaceTable nwInterfaceTable,
      final ConfigStatusObjectTable objectTable) {
    Optional<InInterfaceIdentifierFilter> optionsInterface = Optional.empty();
    InAddressVersionFilter optionsAddressVersion = InAddressVersionFilter.getAnyVersionInstance();
    Optional<InNetwork> optionsNetwork = Optional.empty();

    // Starts as an error so that USE_REFERENCE with no matching controller in the object table
    // leaves it unresolved, and the method returns empty.
    Errorable<NetworkFilter> networkFilter = Errorable.error();
    switch (selection) {
      case CREATE_NEW:
        networkFilter = newInstanceNetworkFilter;
        break;
      case USE_REFERENCE:
        // The lookup takes the Optional stack name as it is; an absent name or unknown name gives
        // an empty result here and the filter stays an error.
        final Optional<NetworkController> networkController = objectTable.networkControllers()
            .get(stackName);
        if (networkController.isPresent()) {
          networkFilter = Errorable.of(networkController.get().getConfig().getNetworkFilter());
        }
        break;
      default:
        // Any selection constant without a case here throws, so a new constant needs its own
        // branch.
        throw new UnimplementedEnumError(this.selection);
    }
    // Stays "any address" unless the filter's address-and-prefix cannot be expressed as a network.
    InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
    if (!networkFilter.isError()) {
      optionsInterface = Optional.of(networkFilter.get().getInterfaceFilter());
      optionsAddressVersion = networkFilter.get().getAddressVersion();
      // When the address-and-prefix converts to a network, that network narrows the search and the
      // address filter stays "any". When it does not convert, the raw address filter is used
      // instead and no network is passed.
      optionsNetwork = networkFilter.get().getAddressFilterAndPrefix().asInNetwork();
      if (!optionsNetwork.isPresent()) {
        addressFilter = networkFilter.get().getAddressFilterAndPrefix().getAddress();
      }
    }

    Optional<InAddress> address = Optional.empty();
    // The interface filter is set only when a network filter was resolved, so the error case
    // returns empty without querying the table.
    if (optionsInterface.isPresent()) {
      final InNwInterfaceTable.FindResult findResult = nwInterfaceTable.findAddressAndInterface(
          PbFlagSet.getEmptyInstance(), optionsInterface.get(),
          optionsNetwork, optionsAddressVersion, addressFilter, Optional.empty(), Optional.empty());
      // Only a found address is copied; a result without an address leaves the return value empty.
      if (findResult.getAddress().isPresent()) {
        address = findResult.getAddress();
      }
    }
    return address;
  }

  /**
   * Always writes activated, selection and comment. The stack name is written only when present
   * and the filter sub-store only when it is not an error. The query flag is written when it was
   * set explicitly or includeDefaults is true. In the second case, a default resolves through
   * getNewInstanceQueryDomainNamesDefault. For example, with a default flag and includeDefaults
   * false the key is absent, and restore then leaves the flag at its default.
   */
  public Store store(final boolean includeDefaults) {
    final Store.Builder storeBuilder = Store.Builder.newInstance();
    storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
    storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
    if (stackName.isPresent()) {
      storeBuilder.setValue(Values.STACK_NAME.getAddress(), stackName.get());
    }
    storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), newInstanceComment);
    if (!newInstanceNetworkFilter.isError()) {
      storeBuilder.setStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress(),
          newInstanceNetworkFilter.get().store());
    }
    if (!newInstanceQueryDomainNames.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress(),
          newInstanceQueryDomainNames.orDefault(getNewInstanceQueryDomainNamesDefault()));
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Zero means "not computed yet"; a real hash of zero is recomputed on every call. Recomputing
   * always gives the same value.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      int prime = 31;
      result = 1;
      result = prime * result + Booleans.hashCode(activated);
      result = prime * result + selection.hashCode();
      result = prime * result + stackName.hashCode();
      result = prime * result + newInstanceComment.hashCode();
      result = prime * result + newInstanceNetworkFilter.hashCode();
      result = prime * result + newInstanceQueryDomainNames.hashCode();
			hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
  	if (this == obj) {
  		return true;
  	}
    if (!(obj instanceof MsTeamsInternalNetworkControllerPageOptions)) {
      return false;
    }
    final MsTeamsInternalNetworkControllerPageOptions other
      = (MsTeamsInternalNetworkControllerPageOptions) obj;
    // Only when both hashes are already cached and they differ can the objects be declared unequal
    // without comparing fields.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (activated != other.activated) {
      return false;
    }
    if (!selection.equals(other.selection)) {
      return false;
    }
    if (!stackName.equals(other.stackName)) {
      return false;
    }
    if (!newInstanceComment.equals(other.newInstanceComment)) {
      return false;
    }
    if (!newInstanceNetworkFilter.equals(other.newInstanceNetworkFilter)) {
      return false;
    }
    if (!newInstanceQueryDomainNames.equals(other.newInstanceQueryDomainNames)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Uses store(false), so a query flag still at its default does not appear in the text.
    return store(false).toString();
  }

  /**
   * Keys of the scalar entries written by store and read by restore; each constant turns its name
   * into a StoreAddress once.
   */
  private enum Values implements StoreField {
    ACTIVATED("activated"),
    SELECTION("selection"),
    STACK_NAME("stackName"),
    NEW_INSTANCE_COMMENT("newInstanceComment"),
    NEW_INSTANCE_QUERY_DOMAIN_NAMES("newInstanceQueryDomainNames");

    private final StoreAddress address;

    private Values(final String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Key of the network filter, which is stored as a nested sub-store rather than a scalar value.
   */
  private enum Stores implements StoreField {
    NEW_INSTANCE_NETWORK_FILTER("newInstanceNetworkFilter");

    private final StoreAddress address;

    private Stores(final String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final MsTeamsInternalNetworkControllerPageOptions source) {
      return new Builder(source);
    }

    /**
     * Starts from the defaults and overrides only the entries that are present in the store. For
     * selection and stack name, an empty result from fromString also keeps the default, so a
     * missing selection stays CREATE_NEW.
     */
    public static Builder restore(final Store store) {
      Arguments.checkNotNull(store, "store");

      final Builder builder = newInstance();
      Optional<Boolean> activated;
      activated = store.getValueBool(Values.ACTIVATED.getAddress());
      if (activated.isPresent()) {
        builder.setActivated(activated.get());
      }
      final Optional<NetworkControllerSelection> selection = NetworkControllerSelection.fromString(
          store.getValue(Values.SELECTION.getAddress()));
      if (selection.isPresent()) {
        builder.setSelection(selection.get());
      }
      final Optional<CsObjectRecordName> stackName = CsObjectRecordName.fromString(
          store.getValue(Values.STACK_NAME.getAddress()));
      if (stackName.isPresent()) {
        builder.setStackName(stackName);
      }
      final Optional<String> newInstanceComment = store
          .getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
      if (newInstanceComment.isPresent()) {
        builder.setNewInstanceComment(newInstanceComment.get());
      }
      final Optional<Store> newInstanceNetworkFilterStore = store
          .getStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress());
      if (newInstanceNetworkFilterStore.isPresent()) {
        builder.setNewInstanceNetworkFilter(NetworkFilter.restore(newInstanceNetworkFilterStore
            .get()));
      }
      final Optional<Boolean> newInstanceQueryDomainNames = store
          .getValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress());
      if (newInstanceQueryDomainNames.isPresent()) {
        builder.setNewInstanceQueryDomainNames(newInstanceQueryDomainNames.get());
      }
      return builder;
    }

    /**
     * Defaults for a new page: not activated, CREATE_NEW, no reference, empty comment, no filter
     * (error value) and an untouched query flag.
     */
    private boolean activated;
    private NetworkControllerSelection selection = NetworkControllerSelection.CREATE_NEW;
    private Optional<CsObjectRecordName> stackName = Optional.empty();
    private String newInstanceComment = "";
    private Errorable<NetworkFilter> newInstanceNetworkFilter = Errorable.error();
    private Defaultable<Boolean> newInstanceQueryDomainNames = Defaultable.getDefault();

    private Builder() { }

    private Builder(final MsTeamsInternalNetworkControllerPageOptions source) {
      Arguments.checkNotNull(source, "source");

      activated = source.activated;
      selection = source.selection;
      stackName = source.stackName;
      newInstanceComment = source.newInstanceComment;
      newInstanceNetworkFilter = source.newInstanceNetworkFilter;
      newInstanceQueryDomainNames = source.newInstanceQueryDomainNames;
    }

    public boolean isActivated() {
      return activated;
    }

    public Builder setActivated(final boolean activated) {
      this.activated = activated;
      return this;
    }

    public NetworkControllerSelection getSelection() {
      return selection;
    }

    public Builder setSelection(final NetworkControllerSelection selection) {
      Arguments.checkNotNull(selection, "selection");

      this.selection = selection;
      return this;
    }

    public Optional<CsObjectRecordName> getStackName() {
      return stackName;
    }

    /**
     * Accepts an empty Optional, which clears the reference; the other overloads wrap a concrete
     * name and delegate here.
     */
    public Builder setStackName(final Optional<CsObjectRecordName> stackName) {
      Arguments.checkNotNull(stackName, "stackName");

      this.stackName = stackName;
      return this;
    }

    public Builder setStackName(final CsObjectRecordName stackName) {
      return setStackName(Optional.of(stackName));
    }

    /**
     * The text is turned into a record name by CsObjectRecordName.newInstance before it is stored.
     */
    public Builder setStackName(final String stackName) {
      return setStackName(CsObjectRecordName.newInstance(stackName));
    }

    public String getNewInstanceComment() {
      return newInstanceComment;
    }

    public Builder setNewInstanceComment(final String newInstanceComment) {
      Arguments.checkNotNull(newInstanceComment, "newInstanceComment");

      this.newInstanceComment = newInstanceComment;
      return this;
    }

    public Errorable<NetworkFilter> getNewInstanceNetworkFilter() {
      return newInstanceNetworkFilter;
    }

    public Builder setNewInstanceNetworkFilter(
        final Errorable<NetworkFilter> newInstanceNetworkFilter) {
      Arguments.checkNotNull(newInstanceNetworkFilter, "newInstanceNetworkFilter");

      this.newInstanceNetworkFilter = newInstanceNetworkFilter;
      return this;
    }

    /**
     * Wraps the filter with Errorable.of, which marks it as set; pass Errorable.error() to the
     * other overload to clear it.
     */
    public Builder setNewInstanceNetworkFilter(final NetworkFilter newInstanceNetworkFilter) {
      return setNewInstanceNetworkFilter(Errorable.of(newInstanceNetworkFilter));
    }

    public Defaultable<Boolean> getNewInstanceQueryDomainNames() {
      return newInstanceQueryDomainNames;
    }

    public Builder setNewInstanceQueryDomainNames(
        final Defaultable<Boolean> newInstanceQueryDomainNames) {
      Arguments.checkNotNull(newInstanceQueryDomainNames, "newInstanceQueryDomainNames");

      this.newInstanceQueryDomainNames = newInstanceQueryDomainNames;
      return this;
    }

    /**
     * Both flag overloads wrap the value with Defaultable.of, so it counts as explicit even when
     * it equals the default, and store then always writes it.
     */
    public Builder setNewInstanceQueryDomainNames(
        final Boolean newInstanceQueryDomainNames) {
      return setNewInstanceQueryDomainNames(Defaultable.of(newInstanceQueryDomainNames));
    }

    public Builder setNewInstanceQueryDomainNames(final boolean newInstanceQueryDomainNames) {
      return setNewInstanceQueryDomainNames(Boolean.valueOf(newInstanceQueryDomainNames));
    }

    /**
     * Each call creates a new immutable snapshot, so the builder can keep being changed and built
     * again.
     */
    public MsTeamsInternalNetworkControllerPageOptions build() {
      return new MsTeamsInternalNetworkControllerPageOptions(this);
    }

    public Store store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    /**
     * Builds a snapshot on every call, so the hash follows the builder's current state. It changes
     * after any setter call, and each call allocates.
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
