package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Pair;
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
import de.galberex.xzwo.in.InNetworkList;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.pb.PbFlagSet;

/**
 * Configuration options for {@code NetworkControllerPage}.
 * <p>
 * This class is immutable and thread-safe.
 */
public final class NetworkControllerPageOptions
{
  /**
   * Built from a fresh Builder, so it holds the Builder constructor's defaults: CREATE_NEW and
   * every other field empty or default.
   */
  private static final NetworkControllerPageOptions DEFAULT_INSTANCE
      = new NetworkControllerPageOptions(Builder.newInstance());

  /**
   * Return an instance of the configuration having all default values.
   *
   * @return the configuration
   */
  public static NetworkControllerPageOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restore a configuration from a {@code Store}.
   *
   * @param store      the {@code Store}
   * @return the configuration
   */
  public static NetworkControllerPageOptions restore(Store store)
  {
    return Builder.restore(store).build();
  }

  /**
   * Return the default value for field {@code newInstanceQueryDomainNames}.
   *
   * @return the default value
   */
  public static boolean getNewInstanceQueryDomainNamesDefault()
  {
    // The default is the inverse of the disable flag in the network controller's default DNS
    // options; if that flag is unset, the library's own default for it is used before negating.
    return !NetworkControllerOptions.getDnsOptionsDefault().getDisableQueryDomainNames().orDefault(
        InDnsOptions.getDisableQueryDomainNamesDefault());
  }

  private final NetworkControllerSelection selection;
  private final Optional<CsObjectRecordName> stackName;
  private final Optional<CsObjectRecordName> newInstanceStackName;
  private final Optional<String> newInstanceComment;
  private final Optional<NetworkFilter> newInstanceNetworkFilter;
  private final Defaultable<Boolean> newInstanceQueryDomainNames;

  /**
   * Lazily cached hash code, where 0 means not yet computed. The race is benign because every
   * thread computes the same value from final fields. A real hash of 0 is simply recomputed on
   * each call.
   */
  private int hash;

  private NetworkControllerPageOptions(Builder builder)
  {
    Arguments.checkNotNull(builder, "builder");

    selection = builder.selection;
    stackName = builder.stackName;
    newInstanceStackName = builder.newInstanceStackName;
    newInstanceComment = builder.newInstanceComment;
    newInstanceNetworkFilter = builder.newInstanceNetworkFilter;
    newInstanceQueryDomainNames = builder.newInstanceQueryDomainNames;
  }

  /**
   * Return the value of field {@code selection}.
   *
   * @return the value of the option
   */
  public NetworkControllerSelection getSelection()
  {
    return selection;
  }

  /**
   * Return the value of field {@code stackName}.
   *
   * @return the value of the option
   */
  public Optional<CsObjectRecordName> getStackName()
  {
    return stackName;
  }

  /**
   * Return the value of field {@code newInstanceStackName}.
   *
   * @return the value of the option
   */
  public Optional<CsObjectRecordName> getNewInstanceStackName()
  {
    return newInstanceStackName;
  }

  /**
   * Return the value of field {@code newInstanceComment}.
   *
   * @return the value of the option
   */
  public Optional<String> getNewInstanceComment()
  {
    return newInstanceComment;
  }

  /**
   * Return the value of field {@code newInstanceNetworkFilter}.
   *
   * @return the value of the option
   */
  public Optional<NetworkFilter> getNewInstanceNetworkFilter()
  {
    return newInstanceNetworkFilter;
  }

  /**
   * Return the value of field {@code newInstanceQueryDomainNames}.
   *
   * @return the value of the option
   */
  public Defaultable<Boolean> getNewInstanceQueryDomainNames()
  {
    return newInstanceQueryDomainNames;
  }

  /**
   * Find the address and network list matching the network filter of the
   * selected network controller.
   *
   * @param interfaceTable  the interface table to search
   * @param objectTable  the object table holding referenced network controllers
   * @return the address found, if any, and the network list
   */
  public Pair<Optional<InAddress>, InNetworkList> findAddress(InNwInterfaceTable interfaceTable,
      ConfigStatusObjectTable objectTable)
  {
    // These start as "match anything" values. They are only replaced when a network filter is
    // found, so with no filter the interface stays empty and no lookup is done.
    Optional<InInterfaceIdentifierFilter> optionsInterface = Optional.empty();
    InAddressVersionFilter optionsAddressVersion = InAddressVersionFilter.getAnyVersionInstance();
    Optional<InNetwork> optionsNetwork = Optional.empty();

    Optional<NetworkFilter> networkFilter = Optional.empty();
    // Only the network filter source depends on selection. CREATE_NEW uses the filter configured
    // for the new instance, and USE_REFERENCE uses the filter of the controller named by
    // stackName.
    switch (selection) {
      case CREATE_NEW:
        networkFilter = newInstanceNetworkFilter;
        break;
      case USE_REFERENCE: {
        // If stackName is empty or names no controller in the table, networkFilter stays empty and
        // the method returns no address with an empty network list.
        Optional<NetworkController> networkController = objectTable.networkControllers().get(stackName);
        if (networkController.isPresent()) {
          networkFilter = Optional.of(networkController.get().getConfig().getNetworkFilter());
        }
        break;
      }
      default:
        // Any selection value added later must be handled here, or this method throws.
        throw new UnimplementedEnumError(selection);
    }
    // The address filter and the network are alternatives. The filter's address part is used only
    // when its address and prefix do not form a network; otherwise the network alone constrains
    // the search and the address filter stays "any".
    InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
    if (networkFilter.isPresent()) {
      optionsInterface = Optional.of(networkFilter.get().getInterfaceFilter());
      optionsAddressVersion = networkFilter.get().getAddressVersion();
      optionsNetwork = networkFilter.get().getAddressFilterAndPrefix().asInNetwork();
      if (!optionsNetwork.isPresent()) {
        addressFilter = networkFilter.get().getAddressFilterAndPrefix().getAddress();
      }
    }

    Optional<InAddress> address = Optional.empty();
    InNetworkList networkList = InNetworkList.getEmptyInstance();
    // The lookup needs an interface filter, which is set only when a network filter was found.
    // Without one the result is an empty address with an empty network list, not an error.
    if (optionsInterface.isPresent()) {
      InNwInterfaceTable.FindResult findResult = interfaceTable.findAddressAndInterface(PbFlagSet.getEmptyInstance(),
          optionsInterface.get(), optionsNetwork, optionsAddressVersion, addressFilter, Optional.empty(),
          Optional.empty());
      address = findResult.getAddress();
      networkList = findResult.getNetworkList();
    }
    return Pair.newInstance(address, networkList);
  }

  /**
   * Return the state of this configuration as a {@code Store}.
   *
   * @param includeDefaults  whether default values should be stored
   * @return a {@code Store} representing this configuration
   */
  public Store store(boolean includeDefaults)
  {
    // Selection is always written. Stack names, the comment and the network filter are written
    // only when present, and the query flag is written only when explicitly set or when
    // includeDefaults asks for it.
    Store.Builder storeBuilder = Store.Builder.newInstance();
    storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
    if (stackName.isPresent()) {
      storeBuilder.setValue(Values.STACK_NAME.getAddress(), stackName.get());
    }
    if (newInstanceStackName.isPresent()) {
      storeBuilder.setValue(Values.NEW_INSTANCE_STACK_NAME.getAddress(), newInstanceStackName.get());
    }
    if (newInstanceComment.isPresent()) {
      storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), newInstanceComment.get());
    }
    if (newInstanceNetworkFilter.isPresent()) {
      storeBuilder.setStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress(), newInstanceNetworkFilter.get().store());
    }
    if (!newInstanceQueryDomainNames.isDefault() || includeDefaults) {
      // When includeDefaults forces output of an unset value, the concrete default from
      // getNewInstanceQueryDomainNamesDefault is written, so the stored form always holds a real
      // boolean.
      storeBuilder.setValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress(), newInstanceQueryDomainNames.orDefault(getNewInstanceQueryDomainNamesDefault()));
    }
    return storeBuilder.build();
  }

  /**
   * Return a new {@code Builder} whose values are initialized by this
   * configuration.
   *
   * @return a {@code Builder}
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + selection.hashCode();
      result = prime * result + stackName.hashCode();
      result = prime * result + newInstanceStackName.hashCode();
      result = prime * result + newInstanceComment.hashCode();
      result = prime * result + newInstanceNetworkFilter.hashCode();
      result = prime * result + newInstanceQueryDomainNames.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof NetworkControllerPageOptions)) {
      return false;
    }
    NetworkControllerPageOptions other = (NetworkControllerPageOptions) obj;
    // Both hashes are cached and differ, so the objects cannot be equal; this skips comparing the
    // fields. A zero hash on either side means "not computed" and proves nothing.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!selection.equals(other.selection)) {
      return false;
    }
    if (!stackName.equals(other.stackName)) {
      return false;
    }
    if (!newInstanceStackName.equals(other.newInstanceStackName)) {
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
  public String toString()
  {
    // Uses store(false) so only explicitly set values appear, which keeps the text short for
    // default-heavy configurations.
    return store(false).toString();
  }

  /**
   * Builder for configurations.
   */
  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(NetworkControllerPageOptions source)
    {
      return new Builder(source);
    }

    /**
     * Each key is applied only when present and parseable, so missing or unrecognised entries
     * leave the Builder defaults in place. An empty store therefore restores the default instance.
     */
    public static Builder restore(Store store)
    {
      Arguments.checkNotNull(store, "store");

      Builder builder = newInstance();
      {
        // An unknown selection string yields empty here and keeps CREATE_NEW instead of failing.
        Optional<NetworkControllerSelection> selection = NetworkControllerSelection.fromString(
            store.getValue(Values.SELECTION.getAddress()));
        if (selection.isPresent()) {
          builder.setSelection(selection.get());
        }
      }
      {
        Optional<CsObjectRecordName> stackName = CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME.getAddress()));
        if (stackName.isPresent()) {
          builder.setStackName(stackName);
        }
      }
      {
        Optional<CsObjectRecordName> newInstanceStackName = CsObjectRecordName.fromString(store.getValue(Values.NEW_INSTANCE_STACK_NAME.getAddress()));
        if (newInstanceStackName.isPresent()) {
          builder.setNewInstanceStackName(newInstanceStackName);
        }
      }
      {
        Optional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
        if (newInstanceComment.isPresent()) {
          builder.setNewInstanceComment(newInstanceComment.get());
        }
      }
      {
        Optional<Store> newInstanceNetworkFilterStore = store.getStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress());
        if (newInstanceNetworkFilterStore.isPresent()) {
          builder.setNewInstanceNetworkFilter(NetworkFilter.restore(newInstanceNetworkFilterStore.get()));
        }
      }
      {
        Optional<Boolean> newInstanceQueryDomainNames = store.getValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress());
        if (newInstanceQueryDomainNames.isPresent()) {
          // Setting the value, even one equal to the default, marks it as explicit. A store
          // written with includeDefaults therefore round-trips into an instance that is not equal
          // to one built with the default left unset.
          builder.setNewInstanceQueryDomainNames(newInstanceQueryDomainNames.get());
        }
      }
      return builder;
    }

    private NetworkControllerSelection selection;
    private Optional<CsObjectRecordName> stackName;
    private Optional<CsObjectRecordName> newInstanceStackName;
    private Optional<String> newInstanceComment;
    private Optional<NetworkFilter> newInstanceNetworkFilter;
    private Defaultable<Boolean> newInstanceQueryDomainNames;

    private Builder()
    {
      selection = NetworkControllerSelection.CREATE_NEW;
      stackName = Optional.empty();
      newInstanceStackName = Optional.empty();
      newInstanceComment = Optional.empty();
      newInstanceNetworkFilter = Optional.empty();
      // Unset is distinct from an explicit value equal to the default: equals, hashCode and
      // store(false) all treat the two differently.
      newInstanceQueryDomainNames = Defaultable.getDefault();
    }

    private Builder(NetworkControllerPageOptions source)
    {
      Arguments.checkNotNull(source, "source");

      selection = source.selection;
      // The fields are copied by reference; sharing them relies on the Optional and Defaultable
      // values being immutable.
      stackName = source.stackName;
      newInstanceStackName = source.newInstanceStackName;
      newInstanceComment = source.newInstanceComment;
      newInstanceNetworkFilter = source.newInstanceNetworkFilter;
      newInstanceQueryDomainNames = source.newInstanceQueryDomainNames;
    }

    /**
     * Return the value of field {@code selection}.
     *
     * @return the value of the option
     */
    public NetworkControllerSelection getSelection()
    {
      return selection;
    }

    /**
     * Set the value of field {@code selection}.
     *
     * @param selection  the value of the option
     * @return this {@code Builder}
     */
    public Builder setSelection(NetworkControllerSelection selection)
    {
      Arguments.checkNotNull(selection, "selection");
      this.selection = selection;
      return this;
    }

    /**
     * Return the value of field {@code stackName}.
     *
     * @return the value of the option
     */
    public Optional<CsObjectRecordName> getStackName()
    {
      return stackName;
    }

    /**
     * Set the value of field {@code stackName}.
     *
     * @param stackName  the value of the option
     * @return this {@code Builder}
     */
    public Builder setStackName(Optional<CsObjectRecordName> stackName)
    {
      Arguments.checkNotNull(stackName, "stackName");
      this.stackName = stackName;
      return this;
    }

    /**
     * Set the value of field {@code stackName}.
     *
     * @param stackName  the value of the option
     * @return this {@code Builder}
     */
    public Builder setStackName(CsObjectRecordName stackName)
    {
      return setStackName(Optional.of(stackName));
    }

    /**
     * Set the value of field {@code stackName}.
     *
     * @param stackName  the value of the option
     * @return this {@code Builder}
     */
    public Builder setStackName(String stackName)
    {
      return setStackName(CsObjectRecordName.newInstance(stackName));
    }

    /**
     * Return the value of field {@code newInstanceStackName}.
     *
     * @return the value of the option
     */
    public Optional<CsObjectRecordName> getNewInstanceStackName()
    {
      return newInstanceStackName;
    }

    /**
     * Set the value of field {@code newInstanceStackName}.
     *
     * @param newInstanceStackName  the value of the option
     * @return this {@code Builder}
     */
    public Builder setNewInstanceStackName(Optional<CsObjectRecordName> newInstanceStackName)
    {
      Arguments.checkNotNull(newInstanceStackName, "newInstanceStackName");
      this.newInstanceStackName = newInstanceStackName;
      return this;
    }

    /**
     * Set the value of field {@code newInstanceStackName}.
     *
     * @param newInstanceStackName  the value of the option
     * @return this {@code Builder}
     */
    public Builder setNewInstanceStackName(CsObjectRecordName newInstanceStackName)
    {
      return setNewInstanceStackName(Optional.of(newInstanceStackName));
    }

    /**
     * Return the value of field {@code newInstanceComment}.
     *
     * @return the value of the option
     */
    public Optional<String> getNewInstanceComment()
    {
      return newInstanceComment;
    }

    /**
     * Set the value of field {@code newInstanceComment}.
     *
     * @param newInstanceComment  the value of the option
     * @return this {@code Builder}
     */
    public Builder setNewInstanceComment(Optional<String> newInstanceComment)
    {
      Arguments.checkNotNull(newInstanceComment, "newInstanceComment");
      this.newInstanceComment = newInstanceComment;
      return this;
    }

    /**
     * Set the value of field {@code newInstanceComment}.
     *
     * @param newInstanceComment  the value of the option
     * @return this {@code Builder}
     */
    public Builder setNewInstanceComment(String newInstanceComment)
    {
      return setNewInstanceComment(Optional.of(newInstanceComment));
    }

    /**
     * Return the value of field {@code newInstanceNetworkFilter}.
     *
     * @return the value of the option
     */
    public Optional<NetworkFilter> getNewInstanceNetworkFilter()
    {
      return newInstanceNetworkFilter;
    }

    /**
     * Set the value of field {@code newInstanceNetworkFilter}.
     *
     * @param newInstanceNetworkFilter  the value of the option
     * @return this {@code Builder}
     */
    public Builder setNewInstanceNetworkFilter(Optional<NetworkFilter> newInstanceNetworkFilter)
    {
      Arguments.checkNotNull(newInstanceNetworkFilter, "newInstanceNetworkFilter");
      this.newInstanceNetworkFilter = newInstanceNetworkFilter;
      return this;
    }

    /**
     * Set the value of field {@code newInstanceNetworkFilter}.
     *
     * @param newInstanceNetworkFilter  the value of the option
     * @return this {@code Builder}
     */
    public Builder setNewInstanceNetworkFilter(NetworkFilter newInstanceNetworkFilter)
    {
      return setNewInstanceNetworkFilter(Optional.of(newInstanceNetworkFilter));
    }

    /**
     * Return the value of field {@code newInstanceQueryDomainNames}.
     *
     * @return the value of the option
     */
    public Defaultable<Boolean> getNewInstanceQueryDomainNames()
    {
      return newInstanceQueryDomainNames;
    }

    /**
     * Set the value of field {@code newInstanceQueryDomainNames}.
     *
     * @param newInstanceQueryDomainNames  the value of the option
     * @return this {@code Builder}
     */
    public Builder setNewInstanceQueryDomainNames(Defaultable<Boolean> newInstanceQueryDomainNames)
    {
      Arguments.checkNotNull(newInstanceQueryDomainNames, "newInstanceQueryDomainNames");
      this.newInstanceQueryDomainNames = newInstanceQueryDomainNames;
      return this;
    }

    /**
     * Set the value of field {@code newInstanceQueryDomainNames}.
     *
     * @param newInstanceQueryDomainNames  the value of the option
     * @return this {@code Builder}
     */
    public Builder setNewInstanceQueryDomainNames(Boolean newInstanceQueryDomainNames)
    {
      return setNewInstanceQueryDomainNames(Defaultable.of(newInstanceQueryDomainNames));
    }

    /**
     * Set the value of field {@code newInstanceQueryDomainNames}.
     *
     * @param newInstanceQueryDomainNames  the value of the option
     * @return this {@code Builder}
     */
    public Builder setNewInstanceQueryDomainNames(boolean newInstanceQueryDomainNames)
    {
      // Boxes the primitive so all overloads funnel into the Defaultable setter and its null
      // check.
      return setNewInstanceQueryDomainNames(Boolean.valueOf(newInstanceQueryDomainNames));
    }

    /**
     * Build the configuration being defined by this {@code Builder}.
     *
     * @return the configuration
     */
    public NetworkControllerPageOptions build()
    {
      return new NetworkControllerPageOptions(this);
    }

    /**
     * Return the configuration being defined by this {@code Builder} as
     * a {@code Store}.
     *
     * @param includeDefaults  whether default values should be stored
     * @return a {@code Store} representing the configuration
     */
    public Store store(boolean includeDefaults)
    {
      return build().store(includeDefaults);
    }

    @Override
    public int hashCode()
    {
      // Equality and hashing of a Builder go through a freshly built instance, so two Builders
      // holding the same values are equal. Because the Builder is mutable, its hash changes when a
      // setter is called.
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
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
    public String toString()
    {
      return build().toString();
    }
  }

  /**
   * The string keys are the persisted field names in a Store; renaming one makes previously stored
   * values unreadable.
   */
  private enum Values
      implements StoreField
  {
    SELECTION("selection"),
    STACK_NAME("stackName"),
    NEW_INSTANCE_STACK_NAME("newInstanceStackName"),
    NEW_INSTANCE_COMMENT("newInstanceComment"),
    NEW_INSTANCE_QUERY_DOMAIN_NAMES("newInstanceQueryDomainNames"),
    ;

    private final StoreAddress address;

    private Values(String address)
    {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress()
    {
      return address;
    }
  }

  /**
   * Nested configurations go through setStore and getStore under separate keys, unlike the scalar
   * values handled by setValue.
   */
  private enum Stores
      implements StoreField
  {
    NEW_INSTANCE_NETWORK_FILTER("newInstanceNetworkFilter"),
    ;

    private final StoreAddress address;

    private Stores(String address)
    {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress()
    {
      return address;
    }
  }
}
