/*
 * Holds the SIP transport page settings as an immutable value and converts them to and from a
 * PbStore. A Builder gathers the settings, starting from CREATE_NEW, false flags and empty
 * optionals, and build() copies its fields into a new instance. newBuilder() goes the other way,
 * so a copy can be changed and rebuilt. store() writes visible, selection and usableByOtherNodes
 * every time, and Builder.restore reads the same Values keys back into a fresh builder. Equality,
 * the cached hash and toString all derive from the six fields, and the builder's versions delegate
 * to a freshly built instance.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options for the SIP transport page. Instances come only from the Builder, and store()
 * and restore() convert them to and from a PbStore.
 */
public class SipTransportPageOptions
{
  /**
   * Returns one shared instance, created once at class initialisation from a fresh builder, so
   * every caller receives the same object.
   */
  public static SipTransportPageOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Any key absent from the store keeps its builder default. Restoring an empty store therefore
   * yields the same field values as getDefaultInstance().
   */
  public static SipTransportPageOptions restore(final PbStore store)
  {
    return Builder.restore(store).build();
  }

  /**
   * Builder defaults: not visible, selection CREATE_NEW, not usable by other nodes, and all
   * optionals empty.
   */
  private static final SipTransportPageOptions DEFAULT_INSTANCE = new SipTransportPageOptions(
      Builder.newInstance());

  /**
   * Boxed but never null, because the builder starts it at false and setVisible rejects null.
   */
  private final Boolean visible;
  private final SipTransportSelection selection;
  /**
   * Boxed from the builder's primitive field, so it is never null and isUsableByOtherNodes can
   * unbox it.
   */
  private final Boolean usableByOtherNodes;
  /**
   * An empty optional in these three fields means that store() writes no key. They are never null,
   * because every builder path that assigns them rejects null.
   */
  private final PbOptional<String> sharedSipTransportComment;
  private final PbOptional<CsObjectRecordName> sipTransportName;
  private final PbOptional<CsObjectRecordName> newInstanceSipTransportName;

  /**
   * Lazily cached hash code. Zero means "not computed yet", and the cache is valid only because
   * every field is final.
   */
  private int hash;

  /**
   * Copies the field references as they are. The builder's defaults and null-checked setters
   * already ensure that every field is non-null.
   */
  private SipTransportPageOptions(final Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    visible = builder.visible;
    selection = builder.selection;
    usableByOtherNodes = builder.usableByOtherNodes;
    sharedSipTransportComment = builder.sharedSipTransportComment;
    sipTransportName = builder.sipTransportName;
    newInstanceSipTransportName = builder.newInstanceSipTransportName;
  }

  public Boolean isVisible()
  {
    return visible;
  }

  public SipTransportSelection getSelection()
  {
    return selection;
  }

  /**
   * Unboxes the stored Boolean. This cannot throw, because the field always comes from the
   * builder's primitive.
   */
  public boolean isUsableByOtherNodes()
  {
    return usableByOtherNodes;
  }

  public PbOptional<String> getSharedSipTransportComment()
  {
    return sharedSipTransportComment;
  }

  public PbOptional<CsObjectRecordName> getSipTransportName()
  {
    return sipTransportName;
  }

  public PbOptional<CsObjectRecordName> getNewInstanceSipTransportName()
  {
    return newInstanceSipTransportName;
  }

  public PbStore store()
  {
    // Each value is written under its Values address. restore() reads a missing key as "keep the
    // builder default".
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
    // These three values are always written. The optional fields after them are written only when
    // present.
    storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
    storeBuilder.setValueBool(Values.USABLE_BY_OTHER_NODES.getAddress(), usableByOtherNodes);
    // An empty optional produces no key. On restore the builder then keeps its empty default, so
    // emptiness round-trips.
    if (sharedSipTransportComment.isPresent())
    {
      storeBuilder.setValue(Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress(), sharedSipTransportComment.get());
    }
    if (sipTransportName.isPresent())
    {
      storeBuilder.setValue(Values.SIP_TRANSPORT_NAME.getAddress(), sipTransportName.get());
    }
    if (newInstanceSipTransportName.isPresent())
    {
      storeBuilder.setValue(Values.NEW_INSTANCE_SIP_TRANSPORT_NAME.getAddress(),
          newInstanceSipTransportName.get());
    }

    return storeBuilder.build();
  }
  
  /**
   * The visible flag is not passed to the node wizard options. The optionals are passed through
   * unchanged.
   */
  public de.galberex.anfe.config.telephony.presets.SipTransportPageOptions toNodeWizardOptions()
  {
    // Builds through a new builder, so the result's visible value is the builder default false,
    // whatever this instance holds.
    return de.galberex.anfe.config.telephony.presets.SipTransportPageOptions.Builder.newInstance()
        .setSelection(selection)
        .setUsableByOtherNodes(usableByOtherNodes)
        .setSharedSipTransportComment(sharedSipTransportComment)
        .setSipTransportName(sipTransportName)
        .setNewInstanceSipTransportName(newInstanceSipTransportName)
        .build();
  }

  /**
   * The returned builder starts with this instance's values. Its setters only replace the
   * builder's own fields, so this final instance is unchanged.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    // The hash is computed on the first call and reused after that. It starts at 1 and folds each
    // field in as 31 * result + fieldHash, in field order. For visible false, the first step gives
    // 31 * 1 + 1237 = 1268, and the remaining five fields follow. Int overflow simply wraps.
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + visible.hashCode();
      result = prime * result + selection.hashCode();
      result = prime * result + usableByOtherNodes.hashCode();
      result = prime * result + sharedSipTransportComment.hashCode();
      result = prime * result + sipTransportName.hashCode();
      result = prime * result + newInstanceSipTransportName.hashCode();
      // Unsynchronised write. Threads racing here each compute the same value, so the cached
      // result is the same whichever write lands last.
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof SipTransportPageOptions))
    {
      return false;
    }
    final SipTransportPageOptions other = (SipTransportPageOptions) obj;
    // Quick reject, used only when both hashes are already cached and differ.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
    {
      return false;
    }
    if (visible != other.visible)
    {
      return false;
    }
    // Selection has no quick path, so it is compared with equals like the optionals below it.
    if (!selection.equals(other.selection))
    {
      return false;
    }
    if (usableByOtherNodes != other.usableByOtherNodes)
    {
      return false;
    }
    if (!sharedSipTransportComment.equals(other.sharedSipTransportComment))
    {
      return false;
    }
    if (!sipTransportName.equals(other.sipTransportName))
    {
      return false;
    }
    if (!newInstanceSipTransportName.equals(other.newInstanceSipTransportName))
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    // Shows the stored key/value form, so empty optionals do not appear.
    return store().toString();
  }

  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(final SipTransportPageOptions source)
    {
      return new Builder(source);
    }

    /**
     * Each key is applied only if present. Anything missing or unparsable keeps the builder
     * default instead of failing.
     */
    public static Builder restore(final PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // Each read goes through a PbOptional. A missing key therefore skips the setter instead of
      // passing null into it.
      PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
      if (visible.isPresent())
      {
        builder.setVisible(visible.get());
      }

      // The raw optional string is handed to SipTransportSelection.fromString. When it yields
      // nothing, the builder keeps CREATE_NEW.
      PbOptional<SipTransportSelection> selection = SipTransportSelection.fromString(store.getValue(
          Values.SELECTION.getAddress()));
      if (selection.isPresent())
      {
        builder.setSelection(selection.get());
      }

      PbOptional<Boolean> usableByOtherNodes = store.getValueBool(
          Values.USABLE_BY_OTHER_NODES.getAddress());
      if (usableByOtherNodes.isPresent())
      {
        builder.setUsableByOtherNodes(usableByOtherNodes.get());
      }

      PbOptional<String> sharedSipTransportComment = store.getValue(
          Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress());
      if (sharedSipTransportComment.isPresent())
      {
        // Passes the optional itself rather than its content, so the PbOptional overload is the
        // one chosen.
        builder.setSharedSipTransportComment(sharedSipTransportComment);
      }

      // The stored text becomes a CsObjectRecordName through fromString. Only a present result
      // replaces the empty default.
      PbOptional<CsObjectRecordName> sipTransportName = CsObjectRecordName.fromString(
          store.getValue(Values.SIP_TRANSPORT_NAME.getAddress()));
      if (sipTransportName.isPresent())
      {
        builder.setSipTransportName(sipTransportName);
      }

      PbOptional<CsObjectRecordName> newInstanceSipTransportName = CsObjectRecordName.fromString(
          store.getValue(Values.NEW_INSTANCE_SIP_TRANSPORT_NAME.getAddress()));
      if (newInstanceSipTransportName.isPresent())
      {
        builder.setNewInstanceSipTransportName(newInstanceSipTransportName);
      }

      return builder;
    }

    /**
     * The builder keeps usableByOtherNodes as a primitive, so it can never be null. The instance
     * field receives it boxed.
     */
    private Boolean visible = false;
    /**
     * CREATE_NEW applies whenever neither a setter nor the store supplies a selection.
     */
    private SipTransportSelection selection = SipTransportSelection.CREATE_NEW;
    private boolean usableByOtherNodes = false;
    private PbOptional<String> sharedSipTransportComment = PbOptional.empty();
    private PbOptional<CsObjectRecordName> sipTransportName = PbOptional.empty();
    private PbOptional<CsObjectRecordName> newInstanceSipTransportName = PbOptional.empty();

    private Builder()
    {
      super();
    }

    /**
     * Copies references only. Later setter calls assign new references to the builder's fields, so
     * the source instance stays as it was.
     */
    private Builder(final SipTransportPageOptions source)
    {
      PbArguments.checkNotNull(source, "source");

      visible = source.visible;
      selection = source.selection;
      usableByOtherNodes = source.usableByOtherNodes;
      sharedSipTransportComment = source.sharedSipTransportComment;
      sipTransportName = source.sipTransportName;
      newInstanceSipTransportName = source.newInstanceSipTransportName;
    }

    public Boolean getVisible()
    {
      return visible;
    }

    /**
     * Rejecting null here keeps visible.hashCode() in the instance's hashCode from failing.
     */
    public Builder setVisible(final Boolean visible)
    {
      PbArguments.checkNotNull(visible, "visible");
      this.visible = visible;
      return this;
    }

    public SipTransportSelection getSelection()
    {
      return selection;
    }

    /**
     * Rejecting null matters because the instance's hashCode and equals call methods on selection
     * directly.
     */
    public Builder setSelection(final SipTransportSelection selection)
    {
      PbArguments.checkNotNull(selection, "selection");
      this.selection = selection;
      return this;
    }

    public boolean isUsableByOtherNodes()
    {
      return usableByOtherNodes;
    }

    public Builder setUsableByOtherNodes(final boolean usableByOtherNodes)
    {
      PbArguments.checkNotNull(usableByOtherNodes, "usableByOtherNodes");
      this.usableByOtherNodes = usableByOtherNodes;
      return this;
    }

    public PbOptional<String> getSharedSipTransportComment()
    {
      return sharedSipTransportComment;
    }

    /**
     * Passing an empty optional clears the value. Null is rejected.
     */
    public Builder setSharedSipTransportComment(final PbOptional<String> sharedSipTransportComment)
    {
      PbArguments.checkNotNull(sharedSipTransportComment, "sharedSipTransportComment");
      this.sharedSipTransportComment = sharedSipTransportComment;
      return this;
    }

    /**
     * Convenience overload that wraps the value with PbOptional.of before the null-checked setter.
     */
    public Builder setSharedSipTransportComment(final String sharedSipTransportComment)
    {
      return setSharedSipTransportComment(PbOptional.of(sharedSipTransportComment));
    }

    public PbOptional<CsObjectRecordName> getSipTransportName()
    {
      return sipTransportName;
    }

    public Builder setSipTransportName(final PbOptional<CsObjectRecordName> sipTransportName)
    {
      PbArguments.checkNotNull(sipTransportName, "sipTransportName");
      this.sipTransportName = sipTransportName;
      return this;
    }

    /**
     * Wraps the name with PbOptional.of and delegates to the optional overload, which does the
     * null check.
     */
    public Builder setSipTransportName(final CsObjectRecordName sipTransportName)
    {
      return setSipTransportName(PbOptional.of(sipTransportName));
    }

    public PbOptional<CsObjectRecordName> getNewInstanceSipTransportName()
    {
      return newInstanceSipTransportName;
    }

    public Builder setNewInstanceSipTransportName(
        final PbOptional<CsObjectRecordName> newInstanceSipTransportName)
    {
      PbArguments.checkNotNull(newInstanceSipTransportName, "newInstanceSipTransportName");
      this.newInstanceSipTransportName = newInstanceSipTransportName;
      return this;
    }

    /**
     * Same wrapping as the other single-value setters: PbOptional.of, then the checked optional
     * overload.
     */
    public Builder setNewInstanceSipTransportName(
        final CsObjectRecordName newInstanceSipTransportName)
    {
      return setNewInstanceSipTransportName(PbOptional.of(newInstanceSipTransportName));
    }

    /**
     * Each call creates a new instance. The builder can keep being changed and built again without
     * affecting instances built earlier.
     */
    public SipTransportPageOptions build()
    {
      return new SipTransportPageOptions(this);
    }

    /**
     * Shortcut for build().store(), so the builder's current values are stored exactly as a built
     * instance would store them.
     */
    public PbStore store()
    {
      return build().store();
    }

    /**
     * Builder hashCode, equals and toString build a fresh instance on every call, so they track
     * the current field values and change after any setter.
     */
    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (!(obj instanceof Builder))
      {
        return false;
      }
      final Builder other = (Builder) obj;
      // Two builders are equal when the instances they currently build are equal. The result can
      // therefore change after either builder is modified.
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }

  /**
   * Store keys, where the strings are the persisted names. USABLE_BY_OTHER_NODES is stored as
   * "usedByOtherNodes", and changing that string would make existing stored values unreadable.
   */
  private enum Values implements PbStoreField
  {
    VISIBLE("visible"),
    SELECTION("selection"),
    USABLE_BY_OTHER_NODES("usedByOtherNodes"),
    SHARED_SIP_TRANSPORT_COMMENT("sharedSipTransportComment"),
    SIP_TRANSPORT_NAME("sipTransportName"),
    NEW_INSTANCE_SIP_TRANSPORT_NAME("newInstanceSipTransportName");

    private final PbStoreAddress address;

    /**
     * The string is wrapped in a PbStoreAddress once, when the enum initialises. getAddress
     * returns that same object every time.
     */
    private Values(final String address)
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
}
