/*
 * Immutable record pairing a system user identifier with an optional last-update timestamp and an
 * expected dashboard value, convertible to and from a PbStore. The nested Builder collects the
 * fields, build() snapshots them into a record, and newBuilder() turns a record back into a
 * Builder for modified copies. store() writes the identifier always and the timestamp and
 * dashboard only when present, while restore() reads the same addresses back through a Builder.
 * The hash is computed lazily and cached, and equals uses cached hashes as a quick mismatch check
 * before comparing fields.
 */
package de.galberex.anfe_ipcx.dashboard.updates;

import de.galberex.anfe_ipcx.AnfeIpcxValueNotInitializedException;
import de.galberex.anfe_ipcx.dashboard.AnfeIpcxDashboard;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxConnectionDashboardData implements PbToStoreConvertible {

  private final PbIdentifier systemUserIdentifier;
  private final PbOptional<PbTimestamp> lastUpdate;
  /**
   * Holds either a dashboard or the exception recorded in its place; a fresh Builder starts it as
   * a not-initialized exception.
   */
  private final PbExpected<AnfeIpcxDashboard> value;

  /**
   * Lazily filled cache for hashCode; 0 means not yet computed, so a record whose real hash is 0
   * recomputes it on every call.
   */
  private int hash;

  public static AnfeIpcxConnectionDashboardData restore(PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  public AnfeIpcxConnectionDashboardData(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.systemUserIdentifier = builder.systemUserIdentifier;
    this.lastUpdate = builder.lastUpdate;
    this.value = builder.value;
  }

  public PbIdentifier getSystemUserIdentifier() {
    return systemUserIdentifier;
  }

  public PbOptional<PbTimestamp> getLastUpdate() {
    return lastUpdate;
  }

  public PbExpected<AnfeIpcxDashboard> getValue() {
    return value;
  }

  @Override
  public PbStore store(PbStoreOptions storeOptions) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The identifier is written in string form so that restore can parse it back with
    // PbIdentifier.fromString.
    storeBuilder.setValue(Values.CONNECTION_IDENTIFIER.getAddress(), systemUserIdentifier.toString());
    if (lastUpdate.isPresent()) {
      storeBuilder.setValueLong(Values.LAST_UPDATE.getAddress(), lastUpdate.get().getValue());
    }
    // When no dashboard is present no "value" sub-store is written, so restoring that store leaves
    // the Builder's default not-initialized exception in place.
    if (value.isPresent()) {
      storeBuilder.setStore(Stores.VALUE.getAddress(), value.get().store(storeOptions));
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {

    int result = hash;

    if (0 == result) {
      final int prime = 31;
      result = 1;
      result = prime * result + systemUserIdentifier.hashCode();
      result = prime * result + lastUpdate.hashCode();
      result = prime * result + value.hashCode();

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxConnectionDashboardData)) {
      return false;
    }
    AnfeIpcxConnectionDashboardData other = (AnfeIpcxConnectionDashboardData)obj;

    // If both hashes are already cached and differ, the records cannot be equal; if either is
    // still 0, the field comparisons below decide.
    if ((0 != hash) && (0 != other.hash) && (hash != other.hash)) {
      return false;
    }

    if (!systemUserIdentifier.equals(other.systemUserIdentifier)) {
      return false;
    }
    if (!lastUpdate.equals(other.lastUpdate)) {
      return false;
    }
    if (!value.equals(other.value)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store(PbStoreOptions.SERIALIZATION_INSTANCE).toString();
  }

  public final static class Builder {

    public static Builder newInstance(PbIdentifier systemUserIdentifier) {
      return new Builder(systemUserIdentifier);
    }

    public static Builder copyOf(AnfeIpcxConnectionDashboardData source) {
      return new Builder(source);
    }

    /**
     * The identifier is read first because it is mandatory: if the "systemUserIdentifier" address
     * is missing or does not parse, restoration fails with a missing-address exception. The
     * timestamp and dashboard are optional and are set only when their addresses are present. A
     * store holding only an identifier therefore restores to a record with an empty timestamp and
     * the not-initialized value.
     */
    public static Builder restore(PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      PbOptional<PbIdentifier> systemUserIdentifier = PbIdentifier.fromString(store.getValue(Values.CONNECTION_IDENTIFIER.getAddress()));
      if (!systemUserIdentifier.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.CONNECTION_IDENTIFIER.getAddress());
      }
      Builder builder = Builder.newInstance(systemUserIdentifier.get());

      PbOptional<Long> lastUpdateLong = store.getValueLong(Values.LAST_UPDATE.getAddress());
      if (lastUpdateLong.isPresent()) {
        builder.setLastUpdate(PbTimestamp.newInstance(lastUpdateLong.get()));
      }

      PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
      if (valueStore.isPresent()) {
        builder.setValue(AnfeIpcxDashboard.restore(valueStore.get()));
      }

      return builder;
    }

    private PbIdentifier systemUserIdentifier;
    private PbOptional<PbTimestamp> lastUpdate;
    private PbExpected<AnfeIpcxDashboard> value;

    private Builder(PbIdentifier systemUserIdentifier) {

      this.lastUpdate = PbOptional.empty();
      // The default value is an exception rather than null, so getValue on a record built without
      // setValue still returns a PbExpected.
      this.value = PbExpected.ofException(AnfeIpcxValueNotInitializedException.newInstance());

      this.systemUserIdentifier = systemUserIdentifier;
    }

    /**
     * Copies the record's field references, so the new Builder starts equal to the source, and
     * later setters change only the Builder.
     */
    private Builder(AnfeIpcxConnectionDashboardData source) {
      PbArguments.checkNotNull(source, "source");

      this.systemUserIdentifier = source.systemUserIdentifier;
      this.lastUpdate = source.lastUpdate;
      this.value = source.value;
    }

    public PbIdentifier getSystemUserIdentifier() {
      return systemUserIdentifier;
    }

    public Builder setSystemUserIdentifier(PbIdentifier systemUserIdentifier) {
      PbArguments.checkNotNull(systemUserIdentifier, "systemUserIdentifier");

      this.systemUserIdentifier = systemUserIdentifier;
      return this;
    }

    public PbOptional<PbTimestamp> getLastUpdate() {
      return lastUpdate;
    }

    public Builder setLastUpdate(PbOptional<PbTimestamp> lastUpdate) {
      PbArguments.checkNotNull(lastUpdate, "lastUpdate");

      this.lastUpdate = lastUpdate;
      return this;
    }

    public Builder setLastUpdate(PbTimestamp lastUpdate) {
      // Wraps a bare timestamp as present, for callers that always have one.
      return setLastUpdate(PbOptional.of(lastUpdate));
    }

    public PbExpected<AnfeIpcxDashboard> getValue() {
      return value;
    }

    public Builder setValue(PbExpected<AnfeIpcxDashboard> value) {
      PbArguments.checkNotNull(value, "value");

      this.value = value;
      return this;
    }

    public Builder setValue(AnfeIpcxDashboard value) {
      // Wraps a bare dashboard as a successful PbExpected, replacing any exception held before.
      return setValue(PbExpected.of(value));
    }

    public AnfeIpcxConnectionDashboardData build() {
      return new AnfeIpcxConnectionDashboardData(this);
    }

    public PbStore store(PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    /**
     * Builds a fresh record on each call, so hashing and equality follow the Builder's current
     * fields and nothing is cached on the Builder itself.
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
      Builder other = (Builder)obj;

      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Addresses of the scalar entries in the store; the identifier constant maps to the key
   * "systemUserIdentifier".
   */
  private static enum Values implements PbStoreField {

    CONNECTION_IDENTIFIER("systemUserIdentifier"),
    LAST_UPDATE("lastUpdate");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Address of the nested sub-store that holds the serialized dashboard.
   */
  private static enum Stores implements PbStoreField {

    VALUE("value");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
