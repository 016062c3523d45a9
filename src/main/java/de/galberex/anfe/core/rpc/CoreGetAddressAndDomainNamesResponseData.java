/*
 * Holds an immutable reply that carries an optional IP address and a set of IDNA domain names, and
 * turns it into and back out of a PbStore. store() writes only the parts that carry data.
 * Builder.restore reads the same keys back, and build() makes the value from the builder's current
 * fields. The key names come from the private Values and Stores enums, so store() and restore()
 * always agree on them. The instance hash is computed lazily and kept in a mutable field.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameSet;

public final class CoreGetAddressAndDomainNamesResponseData {

  /**
   * Built from a fresh builder, so its address is empty and its domain names are the empty set
   * from IdnaDomainNameSet.getEmptyInstance().
   */
  private static final CoreGetAddressAndDomainNamesResponseData DEFAULT_INSTANCE;

  public static CoreGetAddressAndDomainNamesResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Reads the store through Builder.restore and builds it right away. Keys missing from the store
   * keep the builder defaults.
   */
  public static CoreGetAddressAndDomainNamesResponseData restore(final PbStore store) {
    return CoreGetAddressAndDomainNamesResponseData.Builder.restore(store).build();
  }

  static {
    DEFAULT_INSTANCE = new CoreGetAddressAndDomainNamesResponseData(CoreGetAddressAndDomainNamesResponseData.Builder.newInstance());
  }

  private final PbOptional<InAddress> address;

  private final IdnaDomainNameSet domainNames;

  /**
   * Cached result of hashCode(). Zero means it has not been computed yet, so a real hash of 0 is
   * computed again on every call.
   */
  private int hash;

  private CoreGetAddressAndDomainNamesResponseData(final CoreGetAddressAndDomainNamesResponseData.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.address = builder.address;
    this.domainNames = builder.domainNames;
  }

  public PbOptional<InAddress> getAddress() {
    return this.address;
  }

  public IdnaDomainNameSet getDomainNames() {
    return this.domainNames;
  }

  /**
   * Leaves out an absent address and an empty domain name set, so the default instance stores as
   * an empty PbStore. The address goes in as a plain value and the names as a nested store.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder;
    storeBuilder = PbStore.Builder.newInstance();
    if (this.address.isPresent()) {
      storeBuilder.setValue(Values.ADDRESS.getAddress(), this.address.get());
    }
    if (!(this.domainNames.isEmpty())) {
      storeBuilder.setStore(Stores.DOMAIN_NAMES.getAddress(), this.domainNames.store());
    }
    return storeBuilder.build();
  }

  public CoreGetAddressAndDomainNamesResponseData.Builder newBuilder() {
    return CoreGetAddressAndDomainNamesResponseData.Builder.copyOf(this);
  }

  /**
   * Combines the two field hashes as 31 * (31 + a) + d. For example, with an address hash of 2 and
   * a domain names hash of 5, this gives 31 * 33 + 5 = 1028.
   */
  @Override
  public int hashCode() {
    int result;
    result = this.hash;
    if ((result == 0)) {
      final int prime = 31;
      result = 1;
      result = ((prime * result) + this.address.hashCode());
      result = ((prime * result) + this.domainNames.hashCode());
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    boolean result;
    result = false;
    if ((this == obj)) {
      result = true;
    } else if ((obj instanceof CoreGetAddressAndDomainNamesResponseData)) {
      final CoreGetAddressAndDomainNamesResponseData other;
      other = (CoreGetAddressAndDomainNamesResponseData) obj;
      // If both hashes are already cached and differ, the objects cannot be equal, so result stays
      // false without comparing the fields. Otherwise the address is compared first, then the
      // domain names.
      if (((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))) {
      } else if ((this.address.equals(other.address) == false)) {
      } else if ((this.domainNames.equals(other.domainNames) == false)) {
      } else {
        result = true;
      }
    }
    return result;
  }

  /**
   * Shows the stored form, so absent or empty parts do not appear in the text.
   */
  @Override
  public String toString() {
    return this.store().toString();
  }

  /**
   * A mutable builder. It starts from the defaults, from an existing value or from a store.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new CoreGetAddressAndDomainNamesResponseData.Builder();
    }

    public static Builder copyOf(final CoreGetAddressAndDomainNamesResponseData source) {
      return new CoreGetAddressAndDomainNamesResponseData.Builder(source);
    }

    public static Builder restore(final PbStore store) {
      final Builder builder;
      PbArguments.checkNotNull(store, "store");
      builder = CoreGetAddressAndDomainNamesResponseData.Builder.newInstance();
      PbOptional<InAddress> address;
      // Parses the stored address value. Only a parse that yields an address replaces the
      // builder's empty default.
      address = InAddress.fromString(store.getValue(Values.ADDRESS.getAddress()));
      if (address.isPresent()) {
        builder.setAddress(address);
      }
      PbOptional<PbStore> domainNamesStore;
      domainNamesStore = store.getStore(Stores.DOMAIN_NAMES.getAddress());
      // An absent domainNames entry keeps the empty set from the constructor, which matches
      // store() leaving out an empty set.
      if (domainNamesStore.isPresent()) {
        builder.setDomainNames(IdnaDomainNameSet.restore(domainNamesStore.get()));
      }
      return builder;
    }

    private PbOptional<InAddress> address;

    private IdnaDomainNameSet domainNames;

    private Builder() {
      this.address = PbOptional.empty();
      this.domainNames = IdnaDomainNameSet.getEmptyInstance();
    }

    /**
     * Takes over the source's field references as they are, so it can be changed and built again
     * without touching the source.
     */
    private Builder(final CoreGetAddressAndDomainNamesResponseData source) {
      PbArguments.checkNotNull(source, "source");
      this.address = source.address;
      this.domainNames = source.domainNames;
    }

    public PbOptional<InAddress> getAddress() {
      return this.address;
    }

    public CoreGetAddressAndDomainNamesResponseData.Builder setAddress(final PbOptional<InAddress> address) {
      PbArguments.checkNotNull(address, "address");
      this.address = address;
      return this;
    }

    public CoreGetAddressAndDomainNamesResponseData.Builder setAddress(final InAddress address) {
      return this.setAddress(PbOptional.of(address));
    }

    /**
     * Parses the text with InAddress.newInstance and wraps the result as a present optional.
     */
    public CoreGetAddressAndDomainNamesResponseData.Builder setAddress(final String address) {
      return this.setAddress(InAddress.newInstance(address));
    }

    public IdnaDomainNameSet getDomainNames() {
      return this.domainNames;
    }

    public CoreGetAddressAndDomainNamesResponseData.Builder setDomainNames(final IdnaDomainNameSet domainNames) {
      PbArguments.checkNotNull(domainNames, "domainNames");
      this.domainNames = domainNames;
      return this;
    }

    public CoreGetAddressAndDomainNamesResponseData build() {
      return new CoreGetAddressAndDomainNamesResponseData(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    /**
     * hashCode, equals and toString each build a new instance from the current fields, so they
     * follow later setter calls. No cached hash carries over between calls.
     */
    @Override
    public int hashCode() {
      return this.build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      boolean result;
      result = false;
      if ((this == obj)) {
        result = true;
      } else if ((obj instanceof CoreGetAddressAndDomainNamesResponseData.Builder)) {
        final CoreGetAddressAndDomainNamesResponseData.Builder other;
        other = (CoreGetAddressAndDomainNamesResponseData.Builder) obj;
        result = this.build().equals(other.build());
      }
      return result;
    }

    @Override
    public String toString() {
      return this.build().toString();
    }

  }

  /**
   * Keys for plain values written with setValue and read with getValue.
   */
  private static enum Values implements PbStoreField {

    ADDRESS("address");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * Keys for nested stores written with setStore and read with getStore.
   */
  private static enum Stores implements PbStoreField {

    DOMAIN_NAMES("domainNames");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

}
