package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.MsTeamsType;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public final class MsTeamsPageOptions {

  /**
   * The default instance has no Teams type.
   */
  private static final MsTeamsPageOptions DEFAULT_INSTANCE = new MsTeamsPageOptions(
      Builder.newInstance());

  public static MsTeamsPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static MsTeamsPageOptions restore(final Store store) {
    return Builder.restore(store).build();
  }

  private final Optional<MsTeamsType> type;

  private MsTeamsPageOptions(final Builder builder) {
    Arguments.checkNotNull(builder, "builder");

    type = builder.type;
  }

  public Optional<MsTeamsType> getType() {
    return type;
  }

  /**
   * An absent type is left out, and restoring such a store gives back an empty type.
   */
  public Store store() {
    final Store.Builder storeBuilder = Store.Builder.newInstance();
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
    return store().toString();
  }

  private enum Values implements StoreField {
    TYPE("type");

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

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final MsTeamsPageOptions source) {
      return new Builder(source);
    }

    public static Builder restore(final Store store) {
      Arguments.checkNotNull(store, "store");

      final Builder builder = newInstance();
      // An unknown or missing stored string leaves the type empty.
      final Optional<MsTeamsType> type = MsTeamsType.fromString(
          store.getValue(Values.TYPE.getAddress()));
      if (type.isPresent()) {
        builder.setType(type);
      }
      return builder;
    }

    private Optional<MsTeamsType> type = Optional.empty();

    private Builder() { }

    private Builder(final MsTeamsPageOptions source) {
      Arguments.checkNotNull(source, "source");

      type = source.type;
    }

    public Optional<MsTeamsType> getType() {
      return type;
    }

    public Builder setType(final Optional<MsTeamsType> type) {
      Arguments.checkNotNull(type, "type");

      this.type = type;
      return this;
    }

    public Builder setType(final MsTeamsType type) {
      return setType(Optional.of(type));
    }

    public MsTeamsPageOptions build() {
      return new MsTeamsPageOptions(this);
    }

    public Store store() {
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
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

}
