/*
 * Holds an optional Teams type as an immutable value, built through a mutable Builder and
 * converted to and from a PbStore. The Builder's restore reads the type from its store address,
 * build copies the builder's type into a new instance, and store writes it back under the same
 * address, so storing and then restoring gives back the same type. Equality and hashing depend on
 * the type alone. The instance caches its hash, while the Builder builds a fresh instance on every
 * hashCode, equals and toString call.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.MsTeamsType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsTeamsPageOptions {

  /**
   * The default instance has no Teams type.
   */
  private static final MsTeamsPageOptions DEFAULT_INSTANCE = new MsTeamsPageOptions(
      Builder.newInstance());

  public static MsTeamsPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static MsTeamsPageOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Never null: it is copied from a builder whose field starts empty and whose setter rejects
   * null.
   */
  private final PbOptional<MsTeamsType> type;

  private MsTeamsPageOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    type = builder.type;
  }

  public PbOptional<MsTeamsType> getType() {
    return type;
  }

  /**
   * An absent type is left out, and restoring such a store gives back an empty type.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (type.isPresent()) {
      storeBuilder.setValue(Values.TYPE.getAddress(), type.get());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash; zero means not yet computed.
   */
  private int hash;

  @Override
  public int hashCode() {
    // Reads the cache once into a local. The value is 31 + type.hashCode(), so a type hashing to
    // -31 gives 0 and is recomputed on every call.
    int result = hash;
    if (result == 0) {
      int prime = 31;
      result = 1;
      result = prime * result + type.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
  	if (this == obj) {
  		return true;
  	}
    if (!(obj instanceof MsTeamsPageOptions)) {
      return false;
    }
    final MsTeamsPageOptions other = (MsTeamsPageOptions) obj;
    // Two cached hashes that differ mean the options are not equal, so no field comparison is
    // needed.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!type.equals(other.type)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Formats the same content that store writes, so the text reflects only a present type.
    return store().toString();
  }

  /**
   * Names the store addresses this class uses; TYPE's address is built from the string "type"
   * once, when the enum is initialized.
   */
  private enum Values implements PbStoreField {
    TYPE("type");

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

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final MsTeamsPageOptions source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();
      // An unknown or missing stored string leaves the type empty.
      final PbOptional<MsTeamsType> type = MsTeamsType.fromString(
          store.getValue(Values.TYPE.getAddress()));
      // Only a present type is set; otherwise the builder keeps its initial empty value.
      if (type.isPresent()) {
        builder.setType(type);
      }
      return builder;
    }

    private PbOptional<MsTeamsType> type = PbOptional.empty();

    private Builder() { }

    private Builder(final MsTeamsPageOptions source) {
      PbArguments.checkNotNull(source, "source");

      type = source.type;
    }

    public PbOptional<MsTeamsType> getType() {
      return type;
    }

    public Builder setType(final PbOptional<MsTeamsType> type) {
      PbArguments.checkNotNull(type, "type");

      this.type = type;
      return this;
    }

    /**
     * Wraps the type as a present optional and delegates, so both setters end in the same checked
     * assignment.
     */
    public Builder setType(final MsTeamsType type) {
      return setType(PbOptional.of(type));
    }

    public MsTeamsPageOptions build() {
      return new MsTeamsPageOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // The hash is derived from a freshly built instance, so it tracks later setter calls.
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
      // Compares built instances, so two builders are equal exactly when they would build equal
      // options; each call builds two new instances.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

}
