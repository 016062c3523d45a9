package de.galberex.ipcx.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Base options for a {@link IpcxClientEndpointEstablisher}.
 *
 */
public abstract class IpcxClientEndpointEstablisherOptions
    implements
        PbToStoreConvertible {

  /**
   * Registers one {@link PbRestoreThrowableFactory}.
   *
   * @param type of the factory to be registered.
   * @param restoreFactory is restoration factory for the given type.
   *
   * @throws NullPointerException if any argument is null.
   */
  public static <T extends Builder> void registerRestoreFactory(
      final String type,
      final PbRestoreThrowableFactory<T> restoreFactory) {

    // Registration keys on the string returned by getType; registering the same type again
    // silently replaces the earlier factory.
    PbArguments.checkNotNull(type, "type");
    PbArguments.checkNotNull(restoreFactory, "restoreFactory");

    // The map is concurrent so registration and restoration may happen from different threads
    // without extra locking.
    restoreFactories.put(type, restoreFactory);

  }

  /**
   * Deregisters one restoration factory associated with one type extension.
   *
   * @param type is the given type.
   *
   * @throws NullPointerException if argument is null.
   */
  public static <T extends Builder> void deregisterRestoreFactory(
      final String type) {

    PbArguments.checkNotNull(type, "type");

    // Removing an unregistered type is a no-op; later restores of that type fail in restore below.
    restoreFactories.remove(type);

  }

  /**
   * {@link PbRestoreThrowableFactory} ConcurrentHashMap.
   *
   */
  private static ConcurrentHashMap<
      String,
      PbRestoreThrowableFactory<? extends Builder>> restoreFactories =
          new ConcurrentHashMap<>();

  /**
   * Restores a {@link IpcxClientEndpointEstablisherOptions} instance from the
   * given store.
   *
   * @param store to extract information to restore the instance.
   * @param options for the restoration.
   *
   * @return a restored {@link IpcxClientEndpointEstablisherOptions} instance.
   *
   * @throws PbRestorationException if there is any problem on restoring the
   *         instance.
   */
  public static IpcxClientEndpointEstablisherOptions restore(
      final PbStore store,
      final PbRestoreOptions options)
      throws PbRestorationException {

    return Builder.restore(store, options).build();

  }

  /**
   * Constructor for derivations to be used by their builders.
   *
   * @param builder to be used for object creation.
   *
   * @throws NullPointerException if argument is null.
   */
  protected IpcxClientEndpointEstablisherOptions(final Builder builder) {

    PbArguments.checkNotNull(builder, "builder");

  }

  /**
   * Type of this options.
   *
   * @return the type associated with this options.
   */
  public abstract String getType();

  /**
   * Stores this options into a {@link PbStore} instance with the given store
   * options.
   */
  @Override
  public abstract PbStore store(PbStoreOptions options);

  /**
   * Creates a builder initialized from this options.
   */
  public abstract Builder newBuilder();

  /**
   * Abstract builder for derivations.
   */
  public abstract static class Builder
      implements
          PbToStoreConvertible {

    /**
     * Restores a {@link IpcxClientEndpointEstablisherOptions.Builder} instance
     * from the given store using the restoration factory registered for the
     * stored type.
     *
     * @param store to extract information to restore the instance.
     * @param options for the restoration.
     *
     * @return a restored {@link IpcxClientEndpointEstablisherOptions.Builder}
     *         instance.
     *
     * @throws PbRestorationException if there is any problem on restoring the
     *         instance.
     */
    @SuppressWarnings("unchecked")
    public static IpcxClientEndpointEstablisherOptions.Builder restore(
        final PbStore store,
        final PbRestoreOptions options)
        throws PbRestorationException {

      PbArguments.checkNotNull(store, "store");

      // The stored type string selects which registered factory rebuilds the concrete builder, so
      // a subclass is only restorable after its type is registered.
      final String type = restoreTypeImpl(store);

      final PbRestoreThrowableFactory<? extends Builder>
          restoreFactory =
              restoreFactories.get(type);

      // An unregistered type is reported as a missing type address, the same error as a store with
      // no type value at all.
      if (restoreFactory == null) {

        throw PbRestorationException.newMissingAddressInstance(
            Values.TYPE.getAddress());

      }

      // The unchecked warning is suppressed for this call; the factory returns a subtype of
      // Builder, which is returned as the base type.
      return restoreFactory.restore(store, options);

    }

    /**
     * To be invoked on the constructor when restoring a builder.
     *
     * @param builder to be restored.
     * @param store has the parameters to restore the builder.
     *
     * @throws NullPointerException if any argument is <b>null</b>.
     * @throws PbRestorationException if there is a problem trying to restore
     *         the builder.
     */
    protected static void restoreImpl(
        final Builder builder,
        final PbStore store)
        throws PbRestorationException {

      // Base class stores nothing besides the type, which restore already consumed, so only
      // argument checks remain here.
      PbArguments.checkNotNull(builder, "builder");
      PbArguments.checkNotNull(store, "store");

    }

    /**
     * Restores the type of the builder from the store.
     *
     * @param store has the parameters to restore the builder.
     *
     * @return the restored type.
     *
     * @throws PbRestorationException if there is a problem trying to restore
     *         the builder.
     */
    private static String restoreTypeImpl(
        final PbStore store)
        throws PbRestorationException {

      final PbOptional<String> oType =
          store.getValue(Values.TYPE.getAddress());

      if (!oType.isPresent()) {

        throw PbRestorationException.newMissingAddressInstance(
            Values.TYPE.getAddress());

      }

      return oType.get();

    }

    /**
     * Empty constructor to build new options.
     */
    protected Builder() {

    }

    /**
     * Default copy constructor.
     *
     * @param source is the source instance to be copied.
     *
     * @throws NullPointerException if argument is null.
     */
    protected Builder(final IpcxClientEndpointEstablisherOptions source) {

      PbArguments.checkNotNull(source, "source");

    }

    /**
     * @return the associated type for this configuration.
     */
    public abstract String getType();

    /**
     * @return a new built instance.
     */
    public abstract IpcxClientEndpointEstablisherOptions build();

    /**
     * Stores this options into a {@link PbStore} instance with the given store
     * options.
     *
     * Note: This implementation builds the options to convert them to a store
     * and thus may consume additional resources.
     */
    @Override
    public final PbStore store(
        final PbStoreOptions options) {

      // Builders have no store form of their own; each call builds a full options instance first,
      // so repeated calls repeat that cost.
      return build().store(options);

    }

    /**
     * Derivations are advised not to reimplement this method. Instead
     * reimplementations of {@link IpcxClientEndpointEstablisherOptions#hashCode}
     * are reused.
     *
     * Note: This implementation builds the options to calculate the hash and
     * thus may consume additional resources.
     */
    @Override
    public final int hashCode() {

      // Hash, equality and text of a builder are those of the options it would build, keeping
      // builders and built options consistent.
      return build().hashCode();

    }

    /**
     * Derivations are advised not to reimplement this method. Instead
     * reimplementations of {@link IpcxClientEndpointEstablisherOptions#equals}
     * are reused.
     *
     * Note: This implementation builds the options to check equality and thus
     * may consume additional resources.
     */
    @SuppressWarnings("StandardVariableNames")
    @Override
    public final boolean equals(
        final Object obj) {

      if (this == obj) {

        return true;

      }

      // Builders of different concrete classes may still compare equal if their built options are
      // equal.
      if (!(obj instanceof Builder)) {

        return false;

      }

      final Builder other = (Builder)obj;

      // Both sides are built on every comparison; a build that throws propagates out of equals.
      return build().equals(other.build());

    }

    /**
     * Derivations are advised not to reimplement this method. Instead
     * reimplementations of {@link IpcxClientEndpointEstablisherOptions#toString}
     * are reused.
     *
     * Note: This implementation builds the options to print them an thus may
     * consume additional resources.
     */
    @Override
    public final String toString() {

      return build().toString();

    }

  }

  /**
   * Enumeration for store values.
   *
   */
  private enum Values
      implements
          PbStoreField {

    TYPE(
        "type");

    private final PbStoreAddress address;

    private Values(
        final String address) {

      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);

    }

    @Override
    public PbStoreAddress getAddress() {

      return address;

    }

  }

  /**
   * To be invoked within {@link #store}.
   *
   * @param options has the parameters to store the options.
   * @param storeBuilder for storage.
   */
  protected void storeImpl(
      final PbStore.Builder storeBuilder,
      final PbStoreOptions options) {

    PbArguments.checkNotNull(storeBuilder, "storeBuilder");

    // Subclasses calling this first ensure the type value is written, which restore requires to
    // pick a factory.
    storeBuilder.setValue(Values.TYPE.getAddress(), getType());

  }

  /**
   * To be evaluated within {@link #hashCode} in order to calculate the hash
   * code of this instance.
   */
  protected int hashCodeImpl(
      final int prime,
      int result) {

    // Standard accumulation step, e.g. prime 31 and result 1 give 31 plus the type's hash;
    // subclasses chain their fields after this.
    result = (prime * result) + getType().hashCode();

    return result;

  }

  /**
   * To be evaluated within {@link #equals} in order to check the equality of
   * this instance.
   */
  protected boolean equalsImpl(
      final IpcxClientEndpointEstablisherOptions other) {

    PbArguments.checkNotNull(other, "other");

    // Options of different types are never equal, regardless of other fields.
    if (!getType().equals(other.getType())) {

      return false;

    }

    return true;

  }

  /**
   * Derivations are advised not to reimplement this method. Instead
   * reimplementations of {@link #hashCodeImpl} can be reused.
   */
  @Override
  public abstract int hashCode();

  /**
   * Derivations are advised not to reimplement this method. Instead
   * reimplementations of {@link #equalsImpl} can be reused.
   */
  @SuppressWarnings("StandardVariableNames")
  @Override
  public abstract boolean equals(
      Object obj);

  /**
   * Derivations are advised not to reimplement this method. Instead
   * reimplementations of {@link #storeImpl} can be reused.
   */
  @Override
  public abstract String toString();

}
