/*
 * Immutable options for a directory record: a prefix-lookup flag that may stay at its default, a
 * table of telephone addresses, and a store of entries this class does not recognise.
 * Builder.restore reads the two known entries from a PbStore and keeps everything else as
 * unknownOptions. store writes the known entries back and merges the unknown ones in, so
 * unrecognised entries are written out alongside the known ones. equals and hashCode compare all
 * three fields, with the hash cached in the instance. The Builder's equals, hashCode and toString
 * each work on a freshly built instance.
 */
package de.galberex.xzwo.usrtel;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.TelAddressTable;

public final class UsrtelOptions {

  /**
   * Built from an untouched builder, so prefix lookup is at its default, the address table is
   * empty and the unknown store is empty.
   */
  private static final UsrtelOptions DEFAULT_INSTANCE = new UsrtelOptions(Builder.newInstance());

  public static UsrtelOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Value written for prefixLookup when it is unset and defaults are requested.
   */
  public static boolean getPrefixLookupDefault() {
    return false;
  }

  public static UsrtelOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }


  private final PbDefaultable<Boolean> prefixLookup;
  private final TelAddressTable addresses;
  /**
   * The input store with every known value and store address removed, kept so that store can write
   * it back.
   */
  private final PbStore unknownOptions;

  /**
   * Cached hash where 0 means not yet computed; a real hash that comes out as 0 is recomputed on
   * every call.
   */
  private int hash;

  private UsrtelOptions(final Builder builder) {
    checkNotNull(builder, "builder");
    prefixLookup = builder.prefixLookup;
    addresses = builder.addresses;
    unknownOptions = builder.unknownOptions;
  }

  public PbDefaultable<Boolean> getPrefixLookup() {
    return prefixLookup;
  }

  public TelAddressTable getAddresses() {
    return addresses;
  }

  public PbStore getUnknownOptions() {
    return unknownOptions;
  }

  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // prefixLookup is written only when it is set or defaults are requested; an unset flag with
    // includeDefaults true is written as false.
    if (!prefixLookup.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(
          Values.PREFIX_LOOKUP.getAddress(),
          prefixLookup.orDefault(getPrefixLookupDefault()));
    }
    // Addresses are always written, even when the table is empty, so with an unset flag and
    // includeDefaults false the result holds only addresses plus the unknown entries.
    storeBuilder.setStore(
        Stores.ADDRESSES.getAddress(),
        addresses.store());
    storeBuilder.merge(unknownOptions, true);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int h = hash;
    if (h == 0) {
      final int prime = 31;
      h = 1;
      h = prime * h + prefixLookup.hashCode();
      h = prime * h + addresses.hashCode();
      h = prime * h + unknownOptions.hashCode();
      hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof UsrtelOptions)) {
      return false;
    }
    final UsrtelOptions other = (UsrtelOptions) obj;
    // Two computed hashes that differ prove the objects unequal without comparing fields; a zero
    // hash has not been computed and proves nothing.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!prefixLookup.equals(other.prefixLookup)) {
      return false;
    }
    if (!addresses.equals(other.addresses)) {
      return false;
    }
    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Uses includeDefaults false, so an unset prefixLookup does not appear in the text.
    return store(false).toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final UsrtelOptions source) {
      return new Builder(source);
    }

    /**
     * The whole store is copied, and then every known value and store address is deleted from the
     * copy, leaving only unrecognised entries; the known entries are read separately, and a
     * missing one leaves the builder's default.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (final PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      final PbOptional<Boolean> prefixLookup = store.getValueBool(Values.PREFIX_LOOKUP.getAddress());
      if (prefixLookup.isPresent()) {
        builder.setPrefixLookup(prefixLookup.get());
      }
      final PbOptional<PbStore> addresses = store.getStore(Stores.ADDRESSES.getAddress());
      if (addresses.isPresent()) {
        builder.setAddresses(TelAddressTable.restore(addresses.get()));
      }
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }

    /**
     * Starting values match the default instance, so build on a fresh builder gives options equal
     * to getDefaultInstance.
     */
    private PbDefaultable<Boolean> prefixLookup = PbDefaultable.getDefault();
    private TelAddressTable addresses = TelAddressTable.getEmptyInstance();
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {}

    private Builder(final UsrtelOptions source) {
      checkNotNull(source, "source");
      prefixLookup = source.prefixLookup;
      addresses = source.addresses;
      unknownOptions = source.unknownOptions;
    }

    public PbDefaultable<Boolean> getPrefixLookup() {
      return prefixLookup;
    }

    public Builder setPrefixLookup(final PbDefaultable<Boolean> prefixLookup) {
      checkNotNull(prefixLookup, "prefixLookup");
      this.prefixLookup = prefixLookup;
      return this;
    }

    public Builder setPrefixLookup(final Boolean prefixLookup) {
      return setPrefixLookup(PbDefaultable.of(prefixLookup));
    }

    public Builder setPrefixLookup(final boolean prefixLookup) {
      return setPrefixLookup(Boolean.valueOf(prefixLookup));
    }

    public TelAddressTable getAddresses() {
      return addresses;
    }

    public Builder setAddresses(final TelAddressTable addresses) {
      checkNotNull(addresses, "addresses");
      this.addresses = addresses;
      return this;
    }

    public PbStore getUnknownOptions() {
      return unknownOptions;
    }

    public Builder setUnknownOptions(final PbStore unknownOptions) {
      checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    public UsrtelOptions build() {
      return new UsrtelOptions(this);
    }

    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    @Override
    public int hashCode() {
      // Builds an instance on each call, so builders that are equal under equals, which also
      // builds, give equal hashes.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Each constant names the address of one known value; restore removes every constant's address
   * from the unknown options, so a new constant is kept out of unknownOptions at once but must
   * also be read in restore and written in store. The Stores enum below follows the same rule for
   * nested stores.
   */
  private enum Values implements PbStoreField {

    PREFIX_LOOKUP("prefixLookup");

    private final PbStoreAddress address;

    private Values(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  private enum Stores implements PbStoreField {

    ADDRESSES("addresses");

    private final PbStoreAddress address;

    private Stores(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
