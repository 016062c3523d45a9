package de.galberex.anfe.planned_migrations.migration20210128;

import de.galberex.anfe.main_page.FrontendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable options for the frontend name migration; the only field is an optional frontend name
 * that survives a round trip through Store.
 */
public class Migration20210128Options {
  private static final Migration20210128Options DEFAULT_INSTANCE = new Migration20210128Options(Builder.newInstance());

  /**
   * Returns the default Migration20210128Options.
   *
   * @return Default Migration20210128Options.
   */
  public static Migration20210128Options getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores Migration20210128Options from Store.
   *
   * @param store Store.
   * @return Migration20210128Options from store.
   */
  public static Migration20210128Options restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<FrontendName> frontendName;

  /**
   * The hash is cached after it is first computed, and 0 means not yet computed; a real hash of 0
   * is simply computed again each time, which costs time but keeps the result correct.
   */
  private int hash;

  private Migration20210128Options(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    frontendName = builder.frontendName;
  }

  /**
   * Returns FrontendName.
   *
   * @return FrontendName.
   */
  public PbOptional<FrontendName> getFrontendName() {
    return frontendName;
  }

  /**
   * Returns Migration20210128Options as store.
   *
   * @return Migration20210128Options as Store.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // An absent name is not written at all, so a store of the default instance is empty and
    // restores to the default again.
    if (frontendName.isPresent()) {
      storeBuilder.setValue(Values.FRONTEND_NAME.getAddress(), frontendName.get());
    }

    return storeBuilder.build();
  }

  /**
   * Returns a Migration20210128Options.Builder that represents the same Migration20210128Options.
   *
   * @return Builder.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + frontendName.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof Migration20210128Options)) {
      return false;
    }

    Migration20210128Options other = (Migration20210128Options) obj;
    // The cached hashes are compared only when both have been computed, as a quick way to reject
    // unequal objects; the field check below is still what decides equality.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }

    if (!frontendName.equals(other.frontendName)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // The string form is the store form, so two equal options always give the same text.
    return store().toString();
  }

  /**
   * Represents a builder for Migration20210128Options.
   */
  public static final class Builder {
    /**
     * Returns a new Migration20210128Options.Builder with default values set.
     *
     * @return New Migration20210128Options.Builder.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns a new Migration20210128Options.Builder with same values as {@code source}.
     *
     * @param source Source.
     * @return New Migration20210128Options.Builder.
     */
    public static Builder copyOf(Migration20210128Options source) {
      return new Builder(source);
    }

    /**
     * Returns a new Migration20210128Options.Builder with values restored from {@code store}.
     *
     * @param store Store.
     * @return New Migration20210128Options.Builder.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      // fromString returns empty for a missing or unreadable value, and in that case the builder
      // keeps its empty default rather than failing.
      PbOptional<FrontendName> frontendName = FrontendName.fromString(store.getValue(Values.FRONTEND_NAME.getAddress()));
      if (frontendName.isPresent()) {
        builder.setFrontendName(frontendName);
      }

      return builder;
    }

    private PbOptional<FrontendName> frontendName;

    private Builder() {
      frontendName = PbOptional.empty();
    }

    private Builder(Migration20210128Options source) {
      PbArguments.checkNotNull(source, "source");

      frontendName = source.frontendName;
    }

    /**
     * Returns FrontendName.
     *
     * @return FrontendName.
     */
    public PbOptional<FrontendName> getFrontendName() {
      return frontendName;
    }

    /**
     * Sets FrontendName.
     *
     * @param frontendName FrontendName.
     * @return This builder.
     */
    public Builder setFrontendName(PbOptional<FrontendName> frontendName) {
      // Takes the Optional itself, so passing Optional.empty() clears the name; only a null
      // Optional is rejected.
      PbArguments.checkNotNull(frontendName, "frontendName");

      this.frontendName = frontendName;
      return this;
    }

    /**
     * Sets FrontendName.
     *
     * @param frontendName FrontendName.
     * @return This builder.
     */
    public Builder setFrontendName(FrontendName frontendName) {
      return setFrontendName(PbOptional.of(frontendName));
    }

    /**
     * Builds Migration20210128Options.
     *
     * @return Migration20210128Options.
     */
    public Migration20210128Options build() {
      return new Migration20210128Options(this);
    }

    /**
     * Builds Migration20210128Options as Store.
     *
     * @return Migration20210128Options as Store.
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * Builder equality and hash are those of the options it would build, so two builders holding
     * the same values are equal.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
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
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Store keys used by store and restore; changing an address makes values stored earlier
   * unreadable.
   */
  private enum Values implements PbStoreField {
    FRONTEND_NAME("frontendName");

    private final PbStoreAddress address;

    Values(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
