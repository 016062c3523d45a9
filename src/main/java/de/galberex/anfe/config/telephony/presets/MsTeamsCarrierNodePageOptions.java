package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Provides the options for the MS Teams carrier node page
 */
public final class MsTeamsCarrierNodePageOptions
{
  /**
   * Built once from an unmodified builder, so it holds visible=false, BASED_ON_NODE_EXISTENCE,
   * CREATE_NEW and no node name, and all callers share it.
   */
  private static final MsTeamsCarrierNodePageOptions DEFAULT_INSTANCE;

  static
  {
    DEFAULT_INSTANCE = new MsTeamsCarrierNodePageOptions(Builder.newInstance());
  }

  /**
   * This enum contains the values of the store containing the carrier node page options.
   */
  private enum Values implements PbStoreField
  {
    /**
     * These address strings are the keys in stored data; renaming one makes previously stored
     * values unreadable, and restore then silently falls back to the default.
     */
    VISIBLE("visible"),
    SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
    SELECTION("selection"),
    NODE_NAME("nodeName");

    private final PbStoreAddress address;

    /**
     * Constructor for a {@link Values}
     * @param address the store address of the value
     */
    Values(String address)
    {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }

  /**
   * Get the default instance of the carrier node page options
   * @return the default instance
   */
  public static MsTeamsCarrierNodePageOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restore the options from a store
   * @param store the store to restore from
   * @return the options
   */
  public static MsTeamsCarrierNodePageOptions restore(PbStore store)
  {
    // Keys that are missing or hold unrecognized text keep the builder default, so a partial or
    // damaged store still yields complete options.
    return Builder.restore(store).build();
  }

  /**
   * Constructor
   * @param builder the builder to construct the options from
   */
  private MsTeamsCarrierNodePageOptions(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    visible = builder.visible;
    selectionAutoAdjustment = builder.selectionAutoAdjustment;
    selection = builder.selection;
    nodeName = builder.nodeName;
  }

  /**
   * Visibility of the page
   */
  private final boolean visible;

  /**
   * Is the page visible?
   * @return true if it is visible, false otherwise
   */
  public boolean isVisible()
  {
    return visible;
  }

  /**
   * Automatically changes the node selection
   */
  private final MsTeamsCarrierNodeSelectionAutoAdjustment selectionAutoAdjustment;

  /**
   * Returns how the node selection is adjusted automatically
   * @return the selection auto adjustment
   */
  public MsTeamsCarrierNodeSelectionAutoAdjustment getSelectionAutoAdjustment()
  {
    return selectionAutoAdjustment;
  }

  /**
   * Selected option for the carrier.
   */
  private final MsTeamsCarrierNodeSelection selection;

  /**
   * Returns the selected option for the carrier configuration.
   * @return the selection
   */
  public MsTeamsCarrierNodeSelection getSelection()
  {
    return selection;
  }

  /**
   * Optional with the selected carrier node name.
   */
  private final PbOptional<CsObjectRecordName> nodeName;

  /**
   * Returns the optional with the selected node name
   * @return the node name reference.
   */
  public PbOptional<CsObjectRecordName> getNodeName()
  {
    return nodeName;
  }

  /**
   * Converts this object to a store
   * @return the store containing the values of the object
   */
  public PbStore store()
  {
    // The two enum fields are written through their toString, which is the exact text the matching
    // fromString accepts when restoring.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
    storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), selectionAutoAdjustment);
    storeBuilder.setValue(Values.SELECTION.getAddress(), selection);

    // An empty node name writes no key at all, and restore then leaves the name empty, so an
    // absent name round-trips.
    if (nodeName.isPresent()) {
      storeBuilder.setValue(Values.NODE_NAME.getAddress(), nodeName.get());
    }

    return storeBuilder.build();
  }

  /**
   * Converts these options to the node wizard page options
   */
  public de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodePageOptions toNodeWizardOptions() {
    // Only the selection and node name are passed on; visibility and the auto adjustment do not
    // reach the node wizard options.
    return de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodePageOptions.Builder.newInstance()
            .setSelection(selection)
            .setNodeName(nodeName)
            .build();
  }

  /**
   * Get a builder for this options object
   * @return the builder
   */
  public MsTeamsCarrierNodePageOptions.Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  /**
   * Lazily cached hash; 0 means not yet computed. A real hash of 0 is recomputed on every call,
   * which is harmless because the fields are final.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + Booleans.hashCode(visible);
      result = prime * result + selectionAutoAdjustment.hashCode();
      result = prime * result + selection.hashCode();
      result = prime * result + nodeName.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
    {
      return true;
    }

    if (obj instanceof MsTeamsCarrierNodePageOptions == false)
    {
      return false;
    }

    final MsTeamsCarrierNodePageOptions other = (MsTeamsCarrierNodePageOptions) obj;

    // Cached hashes are compared only when both are already computed, to reject unequal objects
    // early without comparing the fields.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
    {
      return false;
    }
    if (visible != other.visible) {
      return false;
    }
    if (!selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) {
      return false;
    }
    if (!selection.equals(other.selection)) {
      return false;
    }
    if (!nodeName.equals(other.nodeName)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    // The text is the stored form, so two equal options always print the same.
    return store().toString();
  }

  /**
   * Builder to construct a MsTeamsCarrierNodePageOptions object. The initial value is given by the default value
   * constant
   */
  public static final class Builder
  {
    /**
     * @ return a new builder initialized with the default values
     */
    public static Builder newInstance()
    {
      return new Builder();
    }

    /**
     * @ param source the options to copy
     * @ return a new builder containing all values of the given options
     */
    public static Builder copyOf(MsTeamsCarrierNodePageOptions source)
    {
      return new Builder(source);
    }

    /**
     * @ param  store the store with all carrier options
     * @ return a builder containing all values of the store
     */
    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      PbOptional<Boolean> visibleOpt = store.getValueBool(Values.VISIBLE.getAddress());
      if (visibleOpt.isPresent()) {
        builder.setVisible(visibleOpt.get());
      }
      // If the key is missing, the Optional overload of fromString returns empty, and the default
      // stays in place.
      PbOptional<MsTeamsCarrierNodeSelectionAutoAdjustment> selectionAutoAdjustmentOpt = MsTeamsCarrierNodeSelectionAutoAdjustment.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
      if (selectionAutoAdjustmentOpt.isPresent()) {
        builder.setSelectionAutoAdjustment(selectionAutoAdjustmentOpt.get());
      }
      PbOptional<MsTeamsCarrierNodeSelection> selectionOpt = MsTeamsCarrierNodeSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
      if (selectionOpt.isPresent()) {
        builder.setSelection(selectionOpt.get());
      }
      // The name is only set when the parse yields a value, so a stored but unparsable name is
      // treated like a missing one.
      PbOptional<CsObjectRecordName> nodeNameOpt = CsObjectRecordName.fromString(store.getValue(Values.NODE_NAME.getAddress()));
      if (nodeNameOpt.isPresent()) {
        builder.setNodeName(nodeNameOpt);
      }

      return builder;
    }

    /**
     * The visibility of the page
     */
    private boolean visible;

    /**
     * The selectionAutoAdjustment if the node settings are set automatically
     */
    private MsTeamsCarrierNodeSelectionAutoAdjustment selectionAutoAdjustment;

    /**
     * The selection of the node
     */
    private MsTeamsCarrierNodeSelection selection;

    /**
     * The node name
     */
    private PbOptional<CsObjectRecordName> nodeName;

    /**
     * Constructor, the fields are initialized with their default values.
     */
    private Builder()
    {
      // The visible field is not set here and keeps the Java default of false.
      selectionAutoAdjustment = MsTeamsCarrierNodeSelectionAutoAdjustment.BASED_ON_NODE_EXISTENCE;
      selection = MsTeamsCarrierNodeSelection.CREATE_NEW;
      nodeName = PbOptional.empty();
    }

    /**
     * Constructor
     * @param source the options to copy
     */
    private Builder(MsTeamsCarrierNodePageOptions source)
    {
      PbArguments.checkNotNull(source, "source");

      visible = source.visible;
      selectionAutoAdjustment = source.selectionAutoAdjustment;
      selection = source.selection;
      // Sharing the Optional is fine because a setter replaces the reference instead of changing
      // the object it points to.
      nodeName = source.nodeName;
    }

    /**
     * Get the value of the field visible
     * @return true if the field is visible
     */
    public boolean isVisible()
    {
      return visible;
    }

    /**
     * Sets the value of the field visible
     * @param val the value to be set
     * @return a reference to the builder, where the value has been set
     */
    public Builder setVisible(boolean val)
    {
      visible = val;
      return this;
    }

    /**
     * Get the value of the field selection auto adjustment
     * @return the selection autoadjustment
     */
    public MsTeamsCarrierNodeSelectionAutoAdjustment getSelectionAutoAdjustment()
    {
      return selectionAutoAdjustment;
    }

    /**
     * Sets the value of the selection auto adjustment
     * @param val the value to set
     * @return a reference to the builder, where the value has been set
     */
    public Builder setSelectionAutoAdjustment(MsTeamsCarrierNodeSelectionAutoAdjustment val)
    {
      PbArguments.checkNotNull(val, "selectionAutoAdjustment");

      selectionAutoAdjustment = val;
      return this;
    }

    /**
     * Get the node selection
     * @return the selection
     */
    public MsTeamsCarrierNodeSelection getSelection()
    {
      return selection;
    }

    /**
     * Set the node selection
     * @param val the selection to set
     * @return a reference to the builder, where the value has been set
     */
    public Builder setSelection(MsTeamsCarrierNodeSelection val)
    {
      PbArguments.checkNotNull(val, "selection");

      this.selection = val;
      return this;
    }

    /**
     * Get the optional node name
     * @return the node name
     */
    public PbOptional<CsObjectRecordName> getNodeName()
    {
      return nodeName;
    }

    /**
     * Set the node name
     * @param val the value to be set
     * @return a reference to the builder, where the value has been set
     */
    public Builder setNodeName(PbOptional<CsObjectRecordName> val)
    {
      PbArguments.checkNotNull(val, "nodeName");

      this.nodeName = val;
      return this;
    }

    /**
     * Set the node name
     * @param val the value to be set
     * @return a reference to the builder, where the value has been set
     */
    public Builder setNodeName(CsObjectRecordName val)
    {
      // Optional.of is given the value directly, so this overload is meant for a present name;
      // pass Optional.empty() to the other overload to clear it.
      return setNodeName(PbOptional.of(val));
    }

    /**
     * Set the node name from a string
     * @param val the value to set
     * @return a reference to the builder, where the value has been set
     */
    public Builder setNodeName(String val)
    {
      return setNodeName(CsObjectRecordName.newInstance(val));
    }

    /**
     * Construct the options object
     * @return the options
     */
    public MsTeamsCarrierNodePageOptions build()
    {
      return new MsTeamsCarrierNodePageOptions(this);
    }

    /**
     * Converts this builder into a store
     * @return the store
     */
    public PbStore store()
    {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a fresh options object on each call, so the hash follows the builder's current
      // values; a builder changed after being put in a hashed collection can no longer be found
      // there.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj)
      {
        return true;
      }

      if (obj instanceof MsTeamsCarrierNodePageOptions.Builder == false)
      {
        return false;
      }

      final MsTeamsCarrierNodePageOptions.Builder other = (MsTeamsCarrierNodePageOptions.Builder) obj;

      // Two builders are equal when they would build equal options, whatever their history.
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
