package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Request body for the function {@link CoreDetermineDomainRequestHandler#FUNCTION}.
 */
public final class CoreDetermineDomainRequestData
{
  /**
   * Returns an empty instance, i.e. the one building with {@link Builder#newInstance()} and {@link Builder#build()}.
   *
   * @return The instance.
   */
  public static CoreDetermineDomainRequestData getDefaultInstance()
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
  public static CoreDetermineDomainRequestData restore(PbStore store)
      throws PbRestorationException
  {
    return Builder.restore(store).build();
  }

  /**
   * The default instance.
   */
  private static final CoreDetermineDomainRequestData DEFAULT_INSTANCE = new CoreDetermineDomainRequestData(
      Builder.newInstance());

  /**
   * {@linkplain #getHostname()}.
   */
  private final String hostname;

  /**
   * {@linkplain #hashCode()}.
   */
  private int hash;

  /**
   * Restricted constructor.
   */
  private CoreDetermineDomainRequestData(
      Builder builder)
  {
    PbArguments.checkNotNull(
        builder,
        "builder");
    // The builder never holds null because its setter rejects it, so hostname is never null here
    // and hashCode and equals can dereference it without a check.
    this.hostname = builder.hostname;
  }

  /**
   * Gets the hostname.
   *
   * @return The hostname.
   */
  public String getHostname()
  {
    return this.hostname;
  }

  /**
   * Returns this instance in its corresponding <b>stored form</b>.
   *
   * @return The stored form of this instance.
   */
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The hostname is always written, even when empty, so a round trip through restore keeps an
    // empty hostname rather than dropping it.
    storeBuilder.setValue(
        Values.HOSTNAME.getAddress(),
        this.hostname);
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
    // Zero doubles as "not yet computed", so a hostname whose result is exactly 0 is recomputed on
    // every call; the result stays correct, only uncached.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // With one field the result is 31 * 1 + hostname.hashCode(), e.g. an empty hostname gives
      // 31.
      result = prime * result + this.hostname
          .hashCode();
      // The cache is written without synchronization, which holds up only because every thread
      // computes the same value from the immutable hostname.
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
    if (!(obj instanceof CoreDetermineDomainRequestData)) {
      return false;
    }
    CoreDetermineDomainRequestData other = (CoreDetermineDomainRequestData) obj;
    // Only cached hashes are compared, since an uncomputed hash of 0 says nothing; differing
    // cached hashes prove inequality before the string comparison.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.hostname.equals(
        other.hostname)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    // The text form is the stored form, so it changes whenever store() writes different fields.
    return this.store()
        .toString();
  }

  /**
   * Builder for {@linkplain CoreDetermineDomainRequestData}.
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
        CoreDetermineDomainRequestData source)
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
      PbOptional<String> hostname = store.getValue(
          Values.HOSTNAME.getAddress());
      // A missing field leaves the builder default of an empty string, so an empty store restores
      // to the default instance's value.
      if (hostname.isPresent()) {
        builder.setHostname(
            hostname.get());
      }
      return builder;
    }

    /**
     * Field {@linkplain CoreDetermineDomainRequestData#getHostname()}.
     */
    private String hostname = "";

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
        CoreDetermineDomainRequestData source)
    {
      PbArguments.checkNotNull(
          source,
          "source");
      // Copying the reference is enough because the source is immutable.
      this.hostname = source.hostname;
    }

    /**
     * Getter for {@linkplain CoreDetermineDomainRequestData#getHostname()}.
     *
     * @return Getter.
     */
    public String getHostname()
    {
      return this.hostname;
    }

    /**
     * Setter for {@linkplain CoreDetermineDomainRequestData#getHostname()}.
     *
     * @param hostname Given value (arbitrary but not {@code null}).
     *
     * @return This instance for chaining.
     */
    public Builder setHostname(String hostname)
    {
      PbArguments.checkNotNull(
          hostname,
          "hostname");
      this.hostname = hostname;
      return this;
    }

    /**
     * Builds the corresponding instance.
     *
     * @return The built instance.
     */
    public CoreDetermineDomainRequestData build()
    {
      return new CoreDetermineDomainRequestData(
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
      // Each call builds a fresh instance, so the builder's hash follows its current content and
      // changes after any setter; do not keep a mutated builder as a key in a hash container.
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
   * Field addresses used by this data class.
   */
  private enum Values implements PbStoreField
  {
    /**
     * Address of the hostname in {@link CoreDetermineDomainRequestData#store()}.
     */
    HOSTNAME(
        "hostname");

    /**
     * {@linkplain #getAddress()}.
     */
    private final PbStoreAddress address;

    /**
     * Creates an enum instance by a single address.
     *
     * @param address Given address.
     */
    Values(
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
