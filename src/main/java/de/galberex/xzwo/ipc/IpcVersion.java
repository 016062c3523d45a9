/*
 * Describes a product version as six immutable fields: product name, friendly name, major, minor
 * and release numbers, and a compatibility number. The class converts these fields to and from a
 * PbStore. Instances come only from Builder: newInstance starts from a product name with defaults,
 * copyOf and newBuilder start from an existing version, and restore reads a store. store writes
 * each field under the address of its Values constant and Builder.restore reads the same addresses
 * back, so the two must change together.
 */
package de.galberex.xzwo.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class IpcVersion {
  /**
   * Throws PbRestorationException when the store has no product name; any other missing field
   * falls back to the builder default.
   */
  public static IpcVersion restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * No field is ever null: the builder's setters reject null, its defaults are non-null, and the
   * copy constructor reads from an already built instance. equals and hashCode rely on this.
   */
  private final String productName;
  private final String productFriendlyName;
  private final PbIntUnsigned versionMajor;
  private final PbIntUnsigned versionMinor;
  private final PbIntUnsigned versionRelease;
  private final PbIntUnsigned compatibility;

  private IpcVersion(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    productName = builder.productName;
    productFriendlyName = builder.productFriendlyName;
    versionMajor = builder.versionMajor;
    versionMinor = builder.versionMinor;
    versionRelease = builder.versionRelease;
    compatibility = builder.compatibility;
  }

  public String getProductName() {
    return productName;
  }

  public String getProductFriendlyName() {
    return productFriendlyName;
  }

  public PbIntUnsigned getVersionMajor() {
    return versionMajor;
  }

  public PbIntUnsigned getVersionMinor() {
    return versionMinor;
  }

  public PbIntUnsigned getVersionRelease() {
    return versionRelease;
  }

  public PbIntUnsigned getCompatibility() {
    return compatibility;
  }

  /**
   * Numbers are written as plain ints through intValue and read back by Builder.restore through
   * PbIntUnsigned.fromInt. The friendly name is written even when it is the empty default.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.PRODUCT_NAME.getAddress(), productName);
    storeBuilder.setValue(Values.PRODUCT_FRIENDLY_NAME.getAddress(), productFriendlyName);
    storeBuilder.setValueInt(Values.VERSION_MAJOR.getAddress(), versionMajor.intValue());
    storeBuilder.setValueInt(Values.VERSION_MINOR.getAddress(), versionMinor.intValue());
    storeBuilder.setValueInt(Values.VERSION_RELEASE.getAddress(), versionRelease.intValue());
    storeBuilder.setValueInt(Values.COMPATIBILITY.getAddress(), compatibility.intValue());
    return storeBuilder.build();
  }

  /**
   * Returns a mutable copy. build always makes a new IpcVersion and this one's fields are final,
   * so editing the builder leaves this instance as it is.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Combines the same six fields that equals compares, each step multiplying by 31, so equal
   * versions hash alike. No null checks are needed because the fields are never null.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + productName.hashCode();
    result = prime * result + productFriendlyName.hashCode();
    result = prime * result + versionMajor.hashCode();
    result = prime * result + versionMinor.hashCode();
    result = prime * result + versionRelease.hashCode();
    result = prime * result + compatibility.hashCode();
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof IpcVersion)) {
      return false;
    }
    final IpcVersion other = (IpcVersion)obj;
    if (!productName.equals(other.productName)) {
      return false;
    }
    if (!productFriendlyName.equals(other.productFriendlyName)) {
      return false;
    }
    if (!versionMajor.equals(other.versionMajor)) {
      return false;
    }
    if (!versionMinor.equals(other.versionMinor)) {
      return false;
    }
    if (!versionRelease.equals(other.versionRelease)) {
      return false;
    }
    if (!compatibility.equals(other.compatibility)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Collects field values before an IpcVersion is built. It can be reused, and each build returns
   * a separate instance holding the values current at that moment.
   */
  public static final class Builder {
    public static Builder newInstance(final String productName) {
      return new Builder(productName);
    }

    public static Builder copyOf(final IpcVersion source) {
      return new Builder(source);
    }

    /**
     * For each numeric field, fromInt turns the stored int into an optional, and when that
     * optional is empty the default stays. Example: a store holding only productName yields an
     * empty friendly name and all four numbers at zero.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<String> productName = store.getValue(Values.PRODUCT_NAME.getAddress());
      // The product name is the only required entry, because a Builder cannot be created without
      // one.
      if (!productName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.PRODUCT_NAME.getAddress());
      }
      final Builder builder = newInstance(productName.get());
      final PbOptional<String> productFriendlyName =
          store.getValue(Values.PRODUCT_FRIENDLY_NAME.getAddress());
      if (productFriendlyName.isPresent()) {
        builder.setProductFriendlyName(productFriendlyName.get());
      }
      final PbOptional<PbIntUnsigned> versionMajor =
          PbIntUnsigned.fromInt(store.getValueInt(Values.VERSION_MAJOR.getAddress()));
      if (versionMajor.isPresent()) {
        builder.setVersionMajor(versionMajor.get());
      }
      final PbOptional<PbIntUnsigned> versionMinor =
          PbIntUnsigned.fromInt(store.getValueInt(Values.VERSION_MINOR.getAddress()));
      if (versionMinor.isPresent()) {
        builder.setVersionMinor(versionMinor.get());
      }
      final PbOptional<PbIntUnsigned> versionRelease =
          PbIntUnsigned.fromInt(store.getValueInt(Values.VERSION_RELEASE.getAddress()));
      if (versionRelease.isPresent()) {
        builder.setVersionRelease(versionRelease.get());
      }
      final PbOptional<PbIntUnsigned> compatibility =
          PbIntUnsigned.fromInt(store.getValueInt(Values.COMPATIBILITY.getAddress()));
      if (compatibility.isPresent()) {
        builder.setCompatibility(compatibility.get());
      }
      return builder;
    }

    /**
     * These defaults apply when a setter is never called or restore finds no value. productName
     * has no default and is always set by the constructor that takes it.
     */
    private String productName;
    private String productFriendlyName = "";
    private PbIntUnsigned versionMajor = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned versionMinor = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned versionRelease = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned compatibility = PbIntUnsigned.valueOf(0);

    private Builder(final String productName) {
      setProductName(productName);
    }

    /**
     * Copies the six references directly, skipping the setters' null checks, since a built
     * IpcVersion already holds non-null values.
     */
    private Builder(final IpcVersion source) {
      PbArguments.checkNotNull(source, "source");
      productName = source.productName;
      productFriendlyName = source.productFriendlyName;
      versionMajor = source.versionMajor;
      versionMinor = source.versionMinor;
      versionRelease = source.versionRelease;
      compatibility = source.compatibility;
    }

    public String getProductName() {
      return productName;
    }

    public Builder setProductName(final String productName) {
      PbArguments.checkNotNull(productName, "productName");
      this.productName = productName;
      return this;
    }

    public String getProductFriendlyName() {
      return productFriendlyName;
    }

    public Builder setProductFriendlyName(final String productFriendlyName) {
      PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");
      this.productFriendlyName = productFriendlyName;
      return this;
    }

    public PbIntUnsigned getVersionMajor() {
      return versionMajor;
    }

    public Builder setVersionMajor(final PbIntUnsigned versionMajor) {
      PbArguments.checkNotNull(versionMajor, "versionMajor");
      this.versionMajor = versionMajor;
      return this;
    }

    public PbIntUnsigned getVersionMinor() {
      return versionMinor;
    }

    public Builder setVersionMinor(final PbIntUnsigned versionMinor) {
      PbArguments.checkNotNull(versionMinor, "versionMinor");
      this.versionMinor = versionMinor;
      return this;
    }

    public PbIntUnsigned getVersionRelease() {
      return versionRelease;
    }

    public Builder setVersionRelease(final PbIntUnsigned versionRelease) {
      PbArguments.checkNotNull(versionRelease, "versionRelease");
      this.versionRelease = versionRelease;
      return this;
    }

    public PbIntUnsigned getCompatibility() {
      return compatibility;
    }

    public Builder setCompatibility(final PbIntUnsigned compatibility) {
      PbArguments.checkNotNull(compatibility, "compatibility");
      this.compatibility = compatibility;
      return this;
    }

    /**
     * Each call hands the builder's current references to a new IpcVersion; later setter calls do
     * not affect versions already built.
     */
    public IpcVersion build() {
      return new IpcVersion(this);
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Maps each field to the PbStoreAddress key used by store and Builder.restore. Changing an
   * address string moves where the field is written and read, so stores written under the old key
   * no longer supply that field.
   */
  private static enum Values implements PbStoreField {
    PRODUCT_NAME("productName"),
    PRODUCT_FRIENDLY_NAME("productFriendlyName"),
    VERSION_MAJOR("versionMajor"),
    VERSION_MINOR("versionMinor"),
    VERSION_RELEASE("versionRelease"),
    COMPATIBILITY("compatibility");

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

  private static enum Stores implements PbStoreField {
    // not used
    ;

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
