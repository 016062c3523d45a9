/*
 * Holds the options of a SIP interconnection page as an immutable value: whether the page is
 * visible, an optional preselected interconnection type, and the set of types offered. Instances
 * come only from the nested Builder, which starts from defaults, from a copy of an existing value,
 * or from a PbStore read by restore. store() writes the value into a PbStore under the keys of the
 * private Values enum, so store and restore round-trip, and toString prints that store form. The
 * hash is computed lazily and cached in a mutable field.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.util.EnumSet;

public final class SipInterconnectionPageOptions {
  /**
   * Maps each persisted field to its PbStoreAddress; these strings are the keys store() writes and
   * Builder.restore reads, so changing one stops restore from finding values stored under the old
   * key.
   */
  private enum Values implements PbStoreField {
    VISIBLE("visible"),
    TYPE("type"),
    TYPES_VISIBLE("typesVisible");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    /*
     * (non-Javadoc)
     * @see de.galberex.base.deprecated.StoreField#getAddress()
     */
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Built from an untouched Builder, so it carries the builder defaults: visible, no type, and
   * every type offered.
   */
  private static final SipInterconnectionPageOptions DEFAULT_INSTANCE =
      new SipInterconnectionPageOptions(Builder.newInstance());

  public static SipInterconnectionPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SipInterconnectionPageOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final boolean visible;
  private final PbOptional<SipInterconnectionType> type;
  private final ImmutableSet<SipInterconnectionType> typesVisible;
  /**
   * Lazily cached hash where 0 means not yet computed, so a value whose hash really is 0 is
   * recomputed on each call.
   */
  private int hash;

  private SipInterconnectionPageOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.visible = builder.visible;
    this.type = builder.type;
    this.typesVisible = builder.typesVisible;
  }

  public boolean isVisible() {
    return visible;
  }

  public PbOptional<SipInterconnectionType> getType() {
    return type;
  }

  public ImmutableSet<SipInterconnectionType> getTypesVisible() {
    return typesVisible;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
    // The type key is left out when no type is set, and restore then keeps its empty default for
    // it.
    if (type.isPresent()) storeBuilder.setValue(Values.TYPE.getAddress(), type.get());
    // The offered set is always written, even when empty, as the string PbIdEnumSets produces.
    storeBuilder.setValue(Values.TYPES_VISIBLE.getAddress(), PbIdEnumSets.toString(typesVisible));

    return storeBuilder.build();
  }

  /**
   * Carries over only the type; visibility and offered types fall back to the builder defaults of
   * true and every type, whatever this instance holds.
   */
  public de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions toNodeWizardOptions() {
    return de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions.Builder.newInstance()
        .setType(type)
        .build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + Booleans.hashCode(this.visible);
      result = prime * result + this.type.hashCode();
      result = prime * result + this.typesVisible.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof SipInterconnectionPageOptions)) return false;
    SipInterconnectionPageOptions other = (SipInterconnectionPageOptions) obj;
    // A shortcut only when both hashes are already cached: differing cached hashes prove
    // inequality, while equal or uncomputed hashes fall through to the field comparisons.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) return false;
    if (this.visible != other.visible) return false;
    if (!this.type.equals(other.type)) return false;
    if (!this.typesVisible.equals(other.typesVisible)) return false;
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SipInterconnectionPageOptions source) {
      return new Builder(source);
    }

    /**
     * Starts from defaults and overrides only keys present in the store; for example an empty
     * store restores visible true, no type and all types offered.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();
      PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
      if (visible.isPresent()) builder.setVisible(visible.get().booleanValue());
      // Only a resolved type is applied; if fromString yields no value, the empty default stays.
      PbOptional<SipInterconnectionType> type =
          SipInterconnectionType.fromString(store.getValue(Values.TYPE.getAddress()));
      if (type.isPresent()) builder.setType(type);
      PbOptional<String> typesVisibleStr = store.getValue(Values.TYPES_VISIBLE.getAddress());
      // When the key is missing, every type stays offered.
      if (typesVisibleStr.isPresent()) {
        builder.setTypesVisible(PbIdEnumSets.parseEnums(typesVisibleStr, SipInterconnectionType.values(), SipInterconnectionType.class));
      }

      return builder;
    }

    /**
     * Defaults: page visible, no preselected type, every SipInterconnectionType offered.
     */
    private boolean visible = true;
    private PbOptional<SipInterconnectionType> type = PbOptional.empty();
    private ImmutableSet<SipInterconnectionType> typesVisible =
        Sets.immutableEnumSet(EnumSet.allOf(SipInterconnectionType.class));

    private Builder() {}

    /**
     * Copies the field references, so the source's ImmutableSet and PbOptional are shared rather
     * than duplicated.
     */
    private Builder(SipInterconnectionPageOptions source) {
      PbArguments.checkNotNull(source, "source");

      this.visible = source.visible;
      this.type = source.type;
      this.typesVisible = source.typesVisible;
    }

    public boolean isVisible() {
      return visible;
    }

    public Builder setVisible(boolean visible) {
      this.visible = visible;
      return this;
    }

    public PbOptional<SipInterconnectionType> getType() {
      return type;
    }

    public Builder setType(PbOptional<SipInterconnectionType> type) {
      PbArguments.checkNotNull(type, "type");

      this.type = type;
      return this;
    }

    public Builder setType(SipInterconnectionType type) {
      return setType(PbOptional.of(type));
    }

    public ImmutableSet<SipInterconnectionType> getTypesVisible() {
      return typesVisible;
    }

    public Builder setTypesVisible(ImmutableSet<SipInterconnectionType> typesVisible) {
      PbArguments.checkNotNull(typesVisible, "typesVisible");

      this.typesVisible = typesVisible;
      return this;
    }

    /**
     * Copies into an immutable enum set, which drops duplicates and orders by declaration: [TRUNK,
     * REGISTRAR, TRUNK] becomes {REGISTRAR, TRUNK}; an empty iterable gives an empty set.
     */
    public Builder setTypesVisible(Iterable<SipInterconnectionType> typesVisible) {
      PbArguments.checkNotNull(typesVisible, "typesVisible");

      return setTypesVisible(Sets.immutableEnumSet(typesVisible));
    }

    /**
     * The first parameter forces at least one type; further types may follow.
     */
    public Builder setTypesVisible(
        SipInterconnectionType typesVisible0, SipInterconnectionType... otherTypesVisible) {
      PbArguments.checkNotNull(typesVisible0, "typesVisible0");
      PbArguments.checkNotNull(otherTypesVisible, "otherTypesVisible");

      return setTypesVisible(Sets.immutableEnumSet(typesVisible0, otherTypesVisible));
    }

    public SipInterconnectionPageOptions build() {
      return new SipInterconnectionPageOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a fresh value on each call, so the hash and equality follow the builder's current
     * fields and a Builder used as a hash key changes its hash when a setter runs.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Builder)) return false;
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
