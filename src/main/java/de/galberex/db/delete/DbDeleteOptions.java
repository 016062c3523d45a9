package de.galberex.db.delete;

import de.galberex.db.query.DbQueryConditionList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options to define the DELETE operation.
 */
public class DbDeleteOptions {

  /**
   * Both fields come straight from the builder with no null check at build time, so a builder
   * restored from a store without a table name yields a null tableName, and hashCode and equals
   * will then throw.
   */
  private final String tableName;
  private final DbQueryConditionList conditions;

  // lazy initialized
  private int hash;

  /**
   * Create instance of DbDeleteOptions from a PbStore
   *
   * @param store a PbStore
   * @return the restored options
   */
  public static DbDeleteOptions restore(final PbStore store) {
    // Any store content not read by Builder.restore is dropped; only the table name and the
    // optional conditions are taken.
    return Builder.restore(store).build();
  }

  /**
   * Create new instance from a Builder.
   *
   * @param builder the Builder configured with the informaion for the DbDeleteOptions
   */
  private DbDeleteOptions(final Builder builder) {
    // Guards the private constructor although the only shown caller, Builder.build, always passes
    // itself.
    PbArguments.checkNotNull(builder, "builder");

    this.tableName = builder.tableName;
    this.conditions = builder.conditions;
  }

  /**
   * Get the TableName
   *
   * @return the tableName
   */
  public String getTableName() {
    return tableName;
  }

  /**
   * Get the conditions to select the rows to delete
   *
   * @return For each row, if the cell values satisfies the condition is deleted
   */
  public DbQueryConditionList getConditions() {
    return conditions;
  }

  /**
   * Get the PbStore representing the DbDeleteOptions
   *
   * @return the PbStore
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // TODO implement !

    return storeBuilder.build();
  }

  /**
   * The new builder starts with this instance's table name and conditions; changing it never
   * alters this instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * The value is cached in hash, with zero meaning not yet computed. A real hash of zero is
   * therefore recomputed on every call, which is harmless because the fields never change.
   */
  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Example: with table hash 5 and conditions hash 7 the result is 31 * (31 * 1 + 5) + 7 =
      // 1123.
      result = prime * result + tableName.hashCode();
      result = prime * result + conditions.hashCode();
      hash = result;
    }
    return result;
  }

  /**
   * Equality depends only on tableName and conditions, the same fields hashCode uses, which keeps
   * equals and hashCode consistent.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DbDeleteOptions)) {
      return false;
    }

    final DbDeleteOptions other = (DbDeleteOptions) obj;

    // hashes can only be compared when both were calculated
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }

    if (!tableName.equals(other.tableName)) {
      return false;
    }
    if (!conditions.equals(other.conditions)) {
      return false;
    }

    return true;
  }

  /**
   * Delegates to store(), so the text shows exactly what store() writes.
   */
  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Builder for DbDeleteOptions.
   */
  public static final class Builder {

    /**
     * Creates new instance.
     *
     * @param tableName The name of the table for DELETE operation
     * @return the new Builder instance
     */
    public static Builder newInstance(final String tableName) {
      return new Builder(tableName);
    }

    /**
     * A null source is rejected by the private constructor that this delegates to.
     */
    public static Builder copyOf(final DbDeleteOptions source) {
      return new Builder(source);
    }

    /**
     * The table name is required; tableName.get() runs before the conditions are read. A missing
     * conditions store leaves the empty default list in place.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final PbOptional<String> tableName = store.getValue(Values.TABLE_NAME.getAddress());

      final Builder builder = newInstance(tableName.get());

      final PbOptional<PbStore> coditionsStore = store.getStore(Stores.CONDITIONS.getAddress());
      if(coditionsStore.isPresent()) {
        builder.setConditions(DbQueryConditionList.restore(coditionsStore.get()));
      }

      return builder;
    }

    /**
     * The constructor does not check for null, so newInstance(null) is accepted and only
     * setTableName rejects null.
     */
    private String tableName;
    /**
     * Defaults to the shared empty list, so a DELETE built without conditions carries a non-null,
     * empty list.
     */
    private DbQueryConditionList conditions = DbQueryConditionList.getEmptyInstance();

    /**
     * Construct of a new Builder.
     *
     * @param tableName The name of the table for DELETE operation
     */
    private Builder(final String tableName) {
      this.tableName = tableName;
    }

    private Builder(final DbDeleteOptions source) {
      PbArguments.checkNotNull(source, "source");

      this.tableName = source.tableName;
      this.conditions = source.conditions;
    }

    /**
     * Get the name of the table from which the DELETE operation removes rows
     *
     * @return the tableName
     */
    public String getTableName() {
      return tableName;
    }

    /**
     * Set the name of the table from which the DELETE operation removes rows
     *
     * @param tableName
     *          the tableName to set
     * @return this instance for method chaining
     */
    public Builder setTableName(final String tableName) {
      PbArguments.checkNotNull(tableName, "tableName");
      this.tableName = tableName;
      return this;
    }

    public DbQueryConditionList getConditions() {
      return conditions;
    }

    public DbDeleteOptions.Builder setConditions(final DbQueryConditionList conditions) {
      PbArguments.checkNotNull(conditions, "conditions");
      this.conditions = conditions;
      return this;
    }

    /**
     * Create the DbDeleteOptions instance based on the builder informaion.
     *
     * @return the new DbDeleteOptions instance
     */
    public DbDeleteOptions build() {
      return new DbDeleteOptions(this);
    }

    /**
     * Calls build().store()
     *
     * @return a PbStore for the current content of the builder
     */
    public PbStore store() {
      return this.build().store();
    }

    /**
     * A full build runs on every call. The hash therefore follows the builder's current content
     * and changes after each setter call.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Builders are equal when they would build equal options; builders and built options never
     * compare equal to each other.
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof DbDeleteOptions.Builder)) {
        return false;
      }
      final DbDeleteOptions.Builder other = (DbDeleteOptions.Builder) obj;

      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }

  /**
   * The Values used for serialization of a DbDeleteOptions instance.
   */
  private static enum Values implements PbStoreField {
    TABLE_NAME("tableName");

    private final PbStoreAddress address;

    /**
     * The address is immutable and will be identical for every DbDeleteOptions
     *
     */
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
   * Nested stores, kept apart from the plain Values because they are read with getStore instead of
   * getValue.
   */
  private static enum Stores implements PbStoreField {
    CONDITIONS("conditions");

    private final PbStoreAddress address;

    /**
     * The address is immutable and will be identical for every PbStore
     *
     */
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
