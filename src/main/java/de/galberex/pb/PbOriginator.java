/*
 * Base for typed originators that can be written to a store and rebuilt from one. Each concrete
 * type registers a restore factory under its type string. restore reads the "type" value that
 * storeImpl writes, looks up that factory and builds the builder it returns. Builders delegate
 * storing, hashing, equality and string form to the originator they build. The protected *Impl
 * helpers give subclasses shared type handling for storing, hashing, equality and ordering.
 */
package de.galberex.pb;

import java.util.concurrent.ConcurrentHashMap;

public abstract class PbOriginator implements Comparable<PbOriginator>, PbToStoreConvertible {

  // -------------------------------------------------------------------------
  // Restorable Factory
  // -------------------------------------------------------------------------

  public static <T extends Builder> void registerRestoreFactory(
      String type,
      PbRestoreThrowableFactory<T> restoreFactory) {
    PbArguments.checkNotNull(type, "type");
    PbArguments.checkNotNull(restoreFactory, "restoreFactory");

    // A later registration under the same type replaces the earlier factory.
    restoreFactories.put(type, restoreFactory);
  }

  public static <T extends Builder> void deregisterRestoreFactory(String type) {
    PbArguments.checkNotNull(type, "type");

    restoreFactories.remove(type);
  }

  /**
   * This map is static and shared by every subclass. The concurrent map lets registration and
   * restore run on different threads at once.
   */
  private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends Builder>> restoreFactories =
      new ConcurrentHashMap<>();

  public static PbOriginator restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    return Builder.restore(store, options).build();
  }

  // -------------------------------------------------------------------------
  // Builder
  // -------------------------------------------------------------------------

  public static abstract class Builder implements PbToStoreConvertible {
    public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      // A missing type value and a type with no registered factory both raise the missing-address
      // exception for the type address.
      String type = restoreTypeImpl(store);
      PbRestoreThrowableFactory<? extends Builder> restoreFactory = restoreFactories
              .get(type);
      if (restoreFactory == null) {
        throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
      }

      return restoreFactory.restore(store, options);
    }

    /**
     * This only checks its arguments and reads nothing from the store.
     */
    protected static void restoreImpl(
        Builder builder,
        PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(builder, "builder");
      PbArguments.checkNotNull(store, "store");
    }

    private static String restoreTypeImpl(PbStore store) throws PbRestorationException {
      PbOptional<String> type = store.getValue(Values.TYPE.getAddress());
      if (!type.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
      }

      return type.get();
    }

    protected Builder() {
      super();
    }

    protected Builder(PbOriginator source) {
      super();
      PbArguments.checkNotNull(source, "source");
    }

    public abstract String getType();

    public abstract PbOriginator build();

    @Override
    public final PbStore store(PbStoreOptions options) {
      return build()
          .store(options);
    }

    /**
     * Hashing, equality and toString all build first, so two builders are equal exactly when their
     * built originators are equal.
     */
    @Override
    public final int hashCode() {
      return build()
          .hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;

      return build()
          .equals(other.build());
    }

    @Override
    public final String toString() {
      return build().toString();
    }
  }

  // -------------------------------------------------------------------------
  // Originator
  // -------------------------------------------------------------------------

  protected PbOriginator(Builder builder) {
    super();
    PbArguments.checkNotNull(builder, "builder");
  }

  public abstract String getType();

  @Override
  public abstract PbStore store(PbStoreOptions options);

  public abstract Builder newBuilder();

  @Override
  public abstract int hashCode();

  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract String toString();

  protected void storeImpl(
      PbStore.Builder storeBuilder,
      PbStoreOptions options) {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");

    // restoreTypeImpl reads this value back, so storing and restoring agree on the type key.
    storeBuilder.setValue(Values.TYPE.getAddress(), getType());
  }

  protected int hashCodeImpl(int prime, int result) {
    // With prime 31 and a starting result of 1, this gives 31 plus the type's hash.
    result = prime * result + getType().hashCode();
    return result;
  }

  protected boolean equalsImpl(PbOriginator other) {
    PbArguments.checkNotNull(other, "other");

    // Originators of different types are never equal at this level.
    if (!getType().equals(other.getType())) {
      return false;
    }

    return true;
  }

  protected int compareImpl(PbOriginator other) {
    // Orders by the type string alone.
    return PbObjects.compare(getType(), other.getType());
  }

  private enum Values implements PbStoreField {
    TYPE("type"),;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

    private final PbStoreAddress address;
  }
}
