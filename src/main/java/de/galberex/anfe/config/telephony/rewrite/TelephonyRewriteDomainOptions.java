/*
 * Holds an immutable pair of a rewrite table and leftover store entries, and converts it to and
 * from a PbStore and the xzwo TelRewriteDomainOptions through the nested Builder. Builder.restore
 * splits an incoming store: the known table address becomes the rewrite table, and everything else
 * is kept as unknown options. store() writes the table back and then merges those leftovers, so
 * unrecognized entries survive a restore/store round trip. The xzwo conversions carry only the
 * table. The hash code is computed lazily and cached.
 */
package de.galberex.anfe.config.telephony.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomainOptions;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

public class TelephonyRewriteDomainOptions {

  /**
   * A fresh builder supplies the default table and an empty store, so this is the value with no
   * configuration.
   */
  private static final TelephonyRewriteDomainOptions DEFAULT_INSTANCE = new TelephonyRewriteDomainOptions(
      Builder.newInstance());

  public static TelephonyRewriteDomainOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static TelephonyRewriteDomainOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  public static TelephonyRewriteDomainOptions fromXzwo(TelRewriteDomainOptions options) {
    return Builder.fromXzwo(options).build();
  }

  private final TelRewriteTable rewriteTable;
  /**
   * Holds entries from a restored store whose addresses are not in Stores; store() writes them
   * back out.
   */
  private final PbStore unknownOptions;

  /**
   * Zero means the hash is not computed yet. A real hash of 0 is therefore recomputed on every
   * call.
   */
  private int hash;

  private TelephonyRewriteDomainOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    rewriteTable = builder.rewriteTable;
    unknownOptions = builder.unknownOptions;
  }

  public TelRewriteTable getRewriteTable() {
    return rewriteTable;
  }
  
  public PbStore getUnknownOptions() {
    return unknownOptions;
  }
  
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    
    storeBuilder.setStore(Stores.REWRITE_TABLE.getAddress(), rewriteTable.store());
    
    // The leftovers are merged after the table is set. When they come from restore, the table
    // address has already been removed from them.
    storeBuilder.merge(unknownOptions, true);

    return storeBuilder.build();
  }

  public TelRewriteDomainOptions toXzwo() {
    return toXzwoBuilder().build();
  }

  public TelRewriteDomainOptions.Builder toXzwoBuilder() {
    // Unknown options have no place in the xzwo form and are dropped here.
    return TelRewriteDomainOptions.Builder.newInstance().setRewriteTable(rewriteTable);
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
      result = prime * result + rewriteTable.hashCode();
      result = prime * result + unknownOptions.hashCode();
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof TelephonyRewriteDomainOptions)) {
      return false;
    }

    TelephonyRewriteDomainOptions other = (TelephonyRewriteDomainOptions) obj;
    // This is a shortcut: two cached hashes that differ prove inequality. It is skipped while
    // either hash is still 0, meaning not yet computed.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }

    if (!rewriteTable.equals(other.rewriteTable)) {
      return false;
    }
    
    if (!unknownOptions.equals(other.unknownOptions)) {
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

    public static Builder copyOf(TelephonyRewriteDomainOptions source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = Builder.newInstance();

      // Copies the whole store and deletes every known address, which leaves only the unrecognized
      // entries.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      PbOptional<PbStore> rewriteTableStore = store.getStore(Stores.REWRITE_TABLE.getAddress());
      // If the table address is absent, the builder keeps its default table.
      if (rewriteTableStore.isPresent()) {
        builder.setRewriteTable(TelRewriteTable.restore(rewriteTableStore.get()));
      }
      
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      
      return builder;
    }

    public static Builder fromXzwo(TelRewriteDomainOptions options) {
      // Unknown options stay empty, because the xzwo options carry only a table.
      return Builder.newInstance().setRewriteTable(options.getRewriteTable());
    }

    /**
     * These defaults let newInstance().build() succeed without any setter being called.
     */
    private TelRewriteTable rewriteTable = TelRewriteTable.getDefaultInstance();
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {
    }

    private Builder(TelephonyRewriteDomainOptions source) {
      PbArguments.checkNotNull(source, "source");

      rewriteTable = source.rewriteTable;
      unknownOptions = source.unknownOptions;
    }

    public TelRewriteTable getRewriteTable() {
      return rewriteTable;
    }

    public Builder setRewriteTable(TelRewriteTable rewriteTable) {
      PbArguments.checkNotNull(rewriteTable, "rewriteTable");

      this.rewriteTable = rewriteTable;

      return this;
    }

    public TelephonyRewriteDomainOptions build() {
      return new TelephonyRewriteDomainOptions(this);
    }
    
    public PbStore getUnknownOptions() {
      return unknownOptions;
    }
    
    public Builder setUnknownOptions(PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      
      this.unknownOptions = unknownOptions;
      
      return this;
    }
    
    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a fresh snapshot on every call, so builders compare by content, and the result
     * changes as setters run.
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

      Builder other = (Builder) obj;

      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Lists the store addresses this class understands. restore removes each of them from the
   * unknown options, so a new entry here also needs handling in store() and restore, or its data
   * would be lost.
   */
  private enum Stores implements PbStoreField {
    REWRITE_TABLE("rewriteTable"),
    ;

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
