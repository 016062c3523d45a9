/*
 * Response payload with a required path and total byte count and an optional free byte count,
 * converted to and from a PbStore at the addresses "path", "total" and "free". store() always
 * writes path and total and writes free only when present. restore fills whatever it finds on top
 * of the builder defaults (empty path, total zero), so a store missing fields still yields an
 * instance rather than an error. Counts are held as PbLongUnsigned and cross the store as raw long
 * values via longValue and fromLong.
 */
package de.galberex.xzwo.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminFileSystemStatsResponseData {

  /**
   * Built from a fresh builder: path "", total 0 and no free count.
   */
  private static final AnaAdminFileSystemStatsResponseData DEFAULT_INSTANCE = new AnaAdminFileSystemStatsResponseData(
    Builder.newInstance());

  public static AnaAdminFileSystemStatsResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Never reports missing fields; an absent path or total falls back to "" and 0.
   */
  public static AnaAdminFileSystemStatsResponseData restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Never null: the default is "", and setPath rejects null.
   */
  private final String path;

  private final PbLongUnsigned totalBytes;

  /**
   * Empty means no free count was given; store() then omits the "free" address entirely.
   */
  private final PbOptional<PbLongUnsigned> freeBytes;

  private int hash;

  private AnaAdminFileSystemStatsResponseData(final Builder builder) {

    PbArguments.checkNotNull(builder, "builder");

    path = builder.path;
    totalBytes = builder.totalBytes;
    freeBytes = builder.freeBytes;

  }

  public String getPath() {
    return path;
  }

  public PbLongUnsigned getTotalBytes() {
    return totalBytes;
  }

  public PbOptional<PbLongUnsigned> getFreeBytes() {
    return freeBytes;
  }

  public PbStore store() {

    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValue(Values.PATH.getAddress(), path);
    // Stored as the raw long from longValue; restore turns it back through
    // PbLongUnsigned.fromLong.
    storeBuilder.setValueLong(Values.TOTAL_BYTES.getAddress(), totalBytes.longValue());
    if (freeBytes.isPresent()) {
      storeBuilder.setValueLong(Values.FREE_BYTES.getAddress(), freeBytes.get().longValue());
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

      // Three-field fold. With field hashes 1, 2 and 3: 31 + 1 = 32, then 32 * 31 + 2 = 994, then
      // 994 * 31 + 3 = 30817. Larger values wrap silently in int arithmetic.
      result = prime * result + path.hashCode();
      result = prime * result + totalBytes.hashCode();
      result = prime * result + freeBytes.hashCode();

      hash = result;

    }

    return result;

  }

  @Override
  public boolean equals(final Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AnaAdminFileSystemStatsResponseData)) {
      return false;
    }

    final AnaAdminFileSystemStatsResponseData other = (AnaAdminFileSystemStatsResponseData) obj;

    // Cached hashes are compared only when both sides have computed them; equal values still fall
    // through to the field checks.
    if ((this.hash != 0) && (other.hash != 0)) {
      if (this.hash != other.hash) {
        return false;
      }
    }

    // All three fields must match; path is checked first, then total, then free.
    if (!path.equals(other.path)) {
      return false;
    }
    if (!totalBytes.equals(other.totalBytes)) {
      return false;
    }
    if (!freeBytes.equals(other.freeBytes)) {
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

    public static Builder copyOf(final AnaAdminFileSystemStatsResponseData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {

      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      final PbOptional<String> path = store.getValue(Values.PATH.getAddress());
      if (path.isPresent()) {
        builder.setPath(path.get());
      }

      // The long read from "total" goes through fromLong; if that yields nothing, the builder
      // keeps total zero.
      final PbOptional<PbLongUnsigned> totalBytes = PbLongUnsigned.fromLong(store.getValueLong(Values.TOTAL_BYTES
        .getAddress()));
      if (totalBytes.isPresent()) {
        builder.setTotalBytes(totalBytes.get());
      }

      // When free converts, the whole optional is passed on, matching the present case that
      // store() wrote.
      final PbOptional<PbLongUnsigned> freeBytes = PbLongUnsigned.fromLong(store.getValueLong(Values.FREE_BYTES
        .getAddress()));
      if (freeBytes.isPresent()) {
        builder.setFreeBytes(freeBytes);
      }

      return builder;

    }

    private String path;

    private PbLongUnsigned totalBytes;

    private PbOptional<PbLongUnsigned> freeBytes;

    private Builder() {
      // Defaults that let restore and the default instance proceed without every field being
      // present.
      path = "";
      totalBytes = PbLongUnsigned.valueOf(0);
      freeBytes = PbOptional.empty();
    }

    private Builder(final AnaAdminFileSystemStatsResponseData source) {

      PbArguments.checkNotNull(source, "source");

      path = source.path;
      totalBytes = source.totalBytes;
      freeBytes = source.freeBytes;

    }

    public String getPath() {
      return path;
    }

    public Builder setPath(final String path) {

      PbArguments.checkNotNull(path, "path");

      this.path = path;

      return this;

    }

    public PbLongUnsigned getTotalBytes() {
      return totalBytes;
    }

    public Builder setTotalBytes(final PbLongUnsigned totalBytes) {

      PbArguments.checkNotNull(totalBytes, "totalBytes");

      this.totalBytes = totalBytes;

      return this;

    }

    /**
     * Convenience overload that converts through PbLongUnsigned.valueOf before the null-checked
     * setter.
     */
    public Builder setTotalBytes(final long totalBytes) {
      return setTotalBytes(PbLongUnsigned.valueOf(totalBytes));
    }

    public PbOptional<PbLongUnsigned> getFreeBytes() {
      return freeBytes;
    }

    public Builder setFreeBytes(final PbOptional<PbLongUnsigned> freeBytes) {

      PbArguments.checkNotNull(freeBytes, "freeBytes");

      this.freeBytes = freeBytes;

      return this;

    }

    /**
     * Wraps a value in a present optional so that store() will write the "free" address.
     */
    public Builder setFreeBytes(final PbLongUnsigned freeBytes) {
      return setFreeBytes(PbOptional.of(freeBytes));
    }

    /**
     * Chains long to PbLongUnsigned to a present optional, ending in the null-checked setter.
     */
    public Builder setFreeBytes(final long freeBytes) {
      return setFreeBytes(PbLongUnsigned.valueOf(freeBytes));
    }

    public AnaAdminFileSystemStatsResponseData build() {
      return new AnaAdminFileSystemStatsResponseData(this);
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

      if (!(obj instanceof AnaAdminFileSystemStatsResponseData.Builder)) {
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
     * The stored keys "total" and "free" differ from the constant names; store() and restore both
     * reach them only through getAddress.
     */
    PATH("path"), TOTAL_BYTES("total"), FREE_BYTES("free");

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
