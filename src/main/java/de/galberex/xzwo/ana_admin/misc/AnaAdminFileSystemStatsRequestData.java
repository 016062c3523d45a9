/*
 * Request payload carrying an optional path, converted to and from a PbStore value at the address
 * "path". store() writes the value only when present, and restore sets it only when found, so an
 * absent path round-trips as empty. A shared default instance with an empty path comes from a
 * fresh Builder. newBuilder copies an instance for edits, and the Builder's store, hashCode,
 * equals and toString all build an instance first.
 */
package de.galberex.xzwo.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminFileSystemStatsRequestData {

  /**
   * Built at class initialization from a fresh builder, so it holds an empty path and equals any
   * instance built without setting one.
   */
  private static final AnaAdminFileSystemStatsRequestData DEFAULT_INSTANCE = new AnaAdminFileSystemStatsRequestData(
    Builder.newInstance());

  public static AnaAdminFileSystemStatsRequestData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Never fails for a missing path: an empty store yields an instance equal to the default
   * instance.
   */
  public static AnaAdminFileSystemStatsRequestData restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Never null: the builder starts it as PbOptional.empty(), and setPath rejects a null optional.
   */
  private final PbOptional<String> path;

  private int hash;

  private AnaAdminFileSystemStatsRequestData(final Builder builder) {

    PbArguments.checkNotNull(builder, "builder");

    path = builder.path;

  }

  public PbOptional<String> getPath() {
    return path;
  }

  public PbStore store() {

    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Leaving the address out of the store is how an empty path is encoded; restore relies on
    // this.
    if (path.isPresent()) {
      storeBuilder.setValue(Values.PATH.getAddress(), path.get());
    }

    return storeBuilder.build();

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

      // The result is 31 + path.hashCode(); for a path hash of 7 that gives 38.
      result = prime * result + path.hashCode();

      hash = result;

    }

    return result;

  }

  @Override
  public boolean equals(final Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AnaAdminFileSystemStatsRequestData)) {
      return false;
    }

    final AnaAdminFileSystemStatsRequestData other = (AnaAdminFileSystemStatsRequestData) obj;

    // Cached hashes are compared only when both sides have computed them; equal values still fall
    // through to the path comparison.
    if ((this.hash != 0) && (other.hash != 0)) {
      if (this.hash != other.hash) {
        return false;
      }
    }

    if (!path.equals(other.path)) {
      return false;
    }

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

    public static Builder copyOf(final AnaAdminFileSystemStatsRequestData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {

      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      final PbOptional<String> path = store.getValue(Values.PATH.getAddress());
      // A missing value leaves the builder's empty default; when present, the optional is passed
      // on unchanged.
      if (path.isPresent()) {
        builder.setPath(path);
      }

      return builder;

    }

    private PbOptional<String> path;

    private Builder() {
      // Empty by default, which gives the default instance and restore from an empty store the
      // same state.
      path = PbOptional.empty();
    }

    private Builder(final AnaAdminFileSystemStatsRequestData source) {

      PbArguments.checkNotNull(source, "source");

      path = source.path;

    }

    public PbOptional<String> getPath() {
      return path;
    }

    public Builder setPath(final PbOptional<String> path) {

      PbArguments.checkNotNull(path, "path");

      this.path = path;

      return this;

    }

    /**
     * Convenience overload that wraps a plain string in PbOptional.of, then goes through the null
     * check of the optional overload.
     */
    public Builder setPath(final String path) {
      return setPath(PbOptional.of(path));
    }

    public AnaAdminFileSystemStatsRequestData build() {
      return new AnaAdminFileSystemStatsRequestData(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

      if (this == obj) {
        return true;
      }

      if (!(obj instanceof AnaAdminFileSystemStatsRequestData.Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;

      // Two builders are equal when the instances they would build are equal.
      return build().equals(other.build());

    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  private static enum Values implements PbStoreField {

    /**
     * The key "path" is shared by store() and Builder.restore.
     */
    PATH("path");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    public PbStoreAddress getAddress() {
      return address;
    }

  }

}
