package de.galberex.anfe.core.rpc;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Request body for the function {@link CoreGetAddressAndDomainNamesRequestHandler#FUNCTION}.
 */
public final class CoreGetAddressAndDomainNamesRequestData
{
  /**
   * Returns an empty instance, i.e. the one building with {@link Builder#newInstance()} and {@link Builder#build()}.
   *
   * @return The instance.
   */
  public static CoreGetAddressAndDomainNamesRequestData getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores the instance from its corresponding <b>stored form</b>.
   *
   * @param store Store.
   *
   * @return The restored instance.
   *
   * @throws PbRestorationException If restoration fails.
   */
  public static CoreGetAddressAndDomainNamesRequestData restore(PbStore store)
      throws PbRestorationException
  {
    return Builder.restore(store).build();
  }

  /**
   * The default instance.
   */
  private static final CoreGetAddressAndDomainNamesRequestData DEFAULT_INSTANCE = new CoreGetAddressAndDomainNamesRequestData(
      Builder.newInstance());

  /**
   * {@linkplain #getOptions()}.
   */
  private final NetworkControllerOptions options;

  /**
   * {@linkplain #hashCode()}.
   */
  private int hash;

  /**
   * Restricted constructor.
   */
  private CoreGetAddressAndDomainNamesRequestData(
      Builder builder)
  {
    PbArguments.checkNotNull(
        builder,
        "builder");
    // The builder default is the options' default instance and the setter rejects null, so options
    // is never null here.
    this.options = builder.options;
  }

  /**
   * Gets the options of the network-controller.
   *
   * @return Options of the network-controller.
   */
  public NetworkControllerOptions getOptions()
  {
    return this.options;
  }

  /**
   * Returns this instance in its corresponding <b>stored form</b>.
   *
   * @return The stored form of this instance.
   */
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The options are always written as a nested store; the false passed to store is forwarded
    // unchanged to the options type.
    storeBuilder.setStore(
        Stores.OPTIONS.getAddress(),
        this.options.store(
            false));
    return storeBuilder.build();
  }

  /**
   * Returns a new builder instance.
   *
   * @return The builder that is initialized to this instance.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // With one field the result is 31 + options.hashCode(), so equality and hashing rely
      // entirely on the options type.
      result = prime * result + this.options
          .hashCode();
      // Zero is the "not computed" marker; an actual result of 0 is recomputed each time without
      // affecting correctness.
      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CoreGetAddressAndDomainNamesRequestData)) {
      return false;
    }
    CoreGetAddressAndDomainNamesRequestData other = (CoreGetAddressAndDomainNamesRequestData) obj;
    // Only hashes that both sides already cached are compared, since 0 means unknown rather than a
    // real value.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.options.equals(
        other.options)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    return this.store()
        .toString();
  }

  /**
   * Builder for {@linkplain CoreGetAddressAndDomainNamesRequestData}.
   */
  public final static class Builder
  {
    /**
     * Factory method.
     *
     * @return A new default instance of this class to be build.
     */
    public static Builder newInstance()
    {
      return new Builder();
    }

    /**
     * Factory method.
     *
     * @param source Source object that will be copied.
     *
     * @return A builder that was copied from the source.
     */
    public static Builder copyOf(
        CoreGetAddressAndDomainNamesRequestData source)
    {
      return new Builder(
          source);
    }

    /**
     * Restores the instance from its corresponding <b>stored form</b>.
     *
     * @param store Store.
     *
     * @return Builder that was restored from the {@link PbStore store}.
     *
     * @throws PbRestorationException If restoration fails.
     */
    public static Builder restore(PbStore store)
        throws PbRestorationException
    {
      PbArguments.checkNotNull(
          store,
          "store");
      Builder builder = Builder.newInstance();
      PbOptional<PbStore> optionsStore = store.getStore(
          Stores.OPTIONS.getAddress());
      // Without a nested options store the builder keeps the default options instead of failing; a
      // present but malformed store raises the restoration exception from
      // NetworkControllerOptions.restore.
      if (optionsStore.isPresent()) {
        builder.setOptions(
            NetworkControllerOptions.restore(
                optionsStore.get()));
      }
      return builder;
    }

    /**
     * Field {@linkplain CoreGetAddressAndDomainNamesRequestData#getOptions()}.
     */
    private NetworkControllerOptions options = NetworkControllerOptions.getDefaultInstance();

    /**
     * Restricted constructor.
     */
    private Builder()
    {
    }

    /**
     * Restricted constructor.
     */
    private Builder(
        CoreGetAddressAndDomainNamesRequestData source)
    {
      PbArguments.checkNotNull(
          source,
          "source");
      // The source's options reference is shared, not copied.
      this.options = source.options;
    }

    /**
     * Getter for {@linkplain CoreGetAddressAndDomainNamesRequestData#getOptions()}.
     *
     * @return Getter.
     */
    public NetworkControllerOptions getOptions()
    {
      return this.options;
    }

    /**
     * Setter for {@linkplain CoreGetAddressAndDomainNamesRequestData#getOptions()}.
     *
     * @param options
     *     Given value (arbitrary but not {@code null}).
     *
     * @return This instance for chaining.
     */
    public Builder setOptions(NetworkControllerOptions options)
    {
      PbArguments.checkNotNull(
          options,
          "options");
      this.options = options;
      return this;
    }

    /**
     * Builds the corresponding instance.
     *
     * @return The built instance.
     */
    public CoreGetAddressAndDomainNamesRequestData build()
    {
      return new CoreGetAddressAndDomainNamesRequestData(
          this);
    }

    /**
     * Builds the instance and returns it in its corresponding <b>stored form</b>.
     *
     * @return The stored form of the built instance.
     */
    public final PbStore store()
    {
      return build()
          .store();
    }

    @Override
    public final int hashCode()
    {
      // Builds an instance on each call, so the hash follows the builder's current options.
      return this.build()
          .hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      Builder other = (Builder) obj;
      return this.build()
          .equals(
              other.build());
    }

    @Override
    public final String toString()
    {
      return this.build()
          .toString();
    }
  }

  /**
   * Store addresses used by this data class.
   */
  private enum Stores implements PbStoreField
  {
    /**
     * Address of the options in {@link CoreGetAddressAndDomainNamesRequestData#store()}.
     */
    OPTIONS(
        "options");

    /**
     * {@linkplain #getAddress()}.
     */
    private final PbStoreAddress address;

    /**
     * Creates an enum instance by a single address.
     *
     * @param address Given address.
     */
    Stores(
        String address)
    {
      PbArguments.checkNotNull(
          address,
          "address");
      this.address = PbStoreAddress.newInstance(
          address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return this.address;
    }
  }
}
