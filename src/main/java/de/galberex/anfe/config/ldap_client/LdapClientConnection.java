/*
 * Defines the configuration record for an LDAP client connection. The record holds
 * LdapClientConnectionOptions as its config and LdapClientConnectionAnynodefeMetaData as its
 * metadata. Instances come only from the nested Builder, which starts from a name, copies an
 * existing record or restores one from a PbStore; build() then calls the private constructor. The
 * record identifies itself by SORT and reuses LdapConnection's status item table. Each table
 * operation (membership, add, replace, reference lookup, traversal) checks its table or
 * table-builder argument for null, then hands this record to that table's ldapClientConnections()
 * collection, which does the real work.
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.ldap.connection.LdapConnection;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * This class represents an object record configured by
 * {@link LdapClientConnectionOptions}.
 */
public final class LdapClientConnection
    extends
        ConfigStatusObjectRecord<LdapClientConnectionOptions, LdapClientConnectionAnynodefeMetaData> {

  /**
   * Sort returned by getSort for every instance. It is also handed to the base builder when a
   * record is restored from a store.
   */
  public static final PbSort SORT;

  /**
   * Taken from LdapConnection rather than defined here, so both types report the same status item
   * names and types.
   */
  public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

  static {
    SORT = PbSort.newInstance("LDAP_CONNECTION");
    STATUS_ITEM_NAME_AND_TYPE_TABLE = LdapConnection.STATUS_ITEM_NAME_AND_TYPE_TABLE;
  }

  /**
   * Everything except the name keeps whatever the base builder starts with, including the defaults
   * supplied by getConfigDefault and getAnynodefeMetaDataDefault.
   */
  public static LdapClientConnection newInstance(final CsObjectRecordName name) {
    return Builder.newInstance(name).build();
  }

  /**
   * A PbRestorationException raised while the base builder reads the store propagates unchanged to
   * the caller.
   */
  public static LdapClientConnection restore(final CsObjectRecordName name,
      final PbStore store) throws PbRestorationException {
    return Builder.restore(name, store).build();
  }

  /**
   * Private, so the only way to create an instance is Builder.build(), which passes the builder on
   * to the base constructor.
   */
  private LdapClientConnection(final Builder builder) {
    super(builder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
    return STATUS_ITEM_NAME_AND_TYPE_TABLE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean containedIn(final ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Membership is decided by the collection for this sort, and contains is given the record
    // itself, not its name.
    return objectTable.ldapClientConnections().contains(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean
      containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    // Same check as the table overload, but against a table that is still being assembled.
    return objectTableBuilder.ldapClientConnections().contains(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    // Adds to the builder's LDAP client connection collection; how a duplicate is handled is up to
    // that collection.
    objectTableBuilder.ldapClientConnections().add(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
      final CsObjectRecordName oldName,
      final ConfigStatusObjectTable.Builder objectTableBuilder,
      final boolean replaceReferences) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    // oldName and replaceReferences are passed through without checks here, and the optional
    // result is whatever the collection returns.
    return objectTableBuilder.ldapClientConnections().replace(oldName, this,
        replaceReferences);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigStatusObjectTable
      getReferencedObjects(final ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // The collection resolves the records this one refers to and returns them as a table built
    // from objectTable.
    return objectTable.ldapClientConnections()
        .getReferencedObjects(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addReferencingObjects(final ConfigStatusObjectTable objectTable,
      final ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Only objectTable is checked for null here; builder goes straight to the collection, which
    // adds the records that refer to this one.
    objectTable.ldapClientConnections()
        .addReferencingObjects(this, builder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigStatusObjectTable
      getReferencingObjects(final ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Returns the referring records as a table, rather than adding them to a caller's builder as
    // addReferencingObjects does.
    return objectTable.ldapClientConnections()
        .getReferencingObject(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void visit(final ConfigStatusObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(visitor, "visitor");

    // Double dispatch: passing this selects the visitor's overload for LdapClientConnection.
    visitor.visit(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void traverse(final ConfigStatusObjectTable objectTable,
      final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects,
      final ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // The walk is done by the collection; parent and the caller's visitedObjects set are passed
    // through unchanged.
    objectTable.ldapClientConnections().traverse(this, parent, visitedObjects,
        visitor);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LdapClientConnection.Builder newBuilder() {
    // The builder is seeded from this record via Builder.copyOf, so changes are made on the
    // builder and a new record is built from it.
    return Builder.copyOf(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PbStore storeConfig(final boolean includeDefaults,
      final boolean includePrivateData) {
    // Serialization of the options is left to LdapClientConnectionOptions. Both flags are
    // forwarded and decide whether defaults and private data are written.
    return getConfig().store(includeDefaults, includePrivateData);
  }

  /**
   * Builder for the record. Its setters override the base ones only to narrow the return type. Its
   * protected hooks tell the base where default and restored options and metadata come from.
   */
  public static final class Builder extends
      ConfigStatusObjectRecord.Builder<LdapClientConnectionOptions, LdapClientConnectionAnynodefeMetaData> {

    public static LdapClientConnection.Builder
        newInstance(final CsObjectRecordName name) {
      return new Builder(name);
    }

    public static LdapClientConnection.Builder
        copyOf(final LdapClientConnection source) {
      return new Builder(source);
    }

    public static LdapClientConnection.Builder restore(
        final CsObjectRecordName name, final PbStore store)
        throws PbRestorationException {
      return new Builder(name, store);
    }

    private Builder(final CsObjectRecordName name) {
      super(name);
    }

    private Builder(final LdapClientConnection source) {
      super(source);
    }

    private Builder(final CsObjectRecordName name, final PbStore store)
        throws PbRestorationException {
      // Unlike the other two constructors, restoration hands SORT to the base along with the name
      // and store.
      super(name, SORT, store);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setName(final CsObjectRecordName name) {
      // The cast narrows the base return type to this Builder, so chained calls still end in a
      // build() that returns LdapClientConnection; the other setters do the same.
      return (Builder) super.setName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setEnabled(final boolean enabled) {
      return (Builder) super.setEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setDisabledHere(final boolean disabledHere) {
      return (Builder) super.setDisabledHere(disabledHere);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setFallback(final boolean fallback) {
      return (Builder) super.setFallback(fallback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setVisible(final boolean visible) {
      return (Builder) super.setVisible(visible);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setProtected(final boolean value) {
      return (Builder) super.setProtected(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setTrMark(final boolean trMark) {
      return (Builder) super.setTrMark(trMark);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setName(final String name) {
      return (Builder) super.setName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setComment(final String comment) {
      return (Builder) super.setComment(comment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setMetaData(final PbStore metaData) {
      return (Builder) super.setMetaData(metaData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setConfig(final LdapClientConnectionOptions config) {
      return (Builder) super.setConfig(config);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder setAnynodefeMetaData(
        final LdapClientConnectionAnynodefeMetaData anynodefeMetaData) {
      return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder
        setReplication(final ReplicationOptions replication) {
      return (Builder) super.setReplication(replication);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection.Builder removeNamesOfObjectsToBeGenerated() {
      // Nothing is removed for this record type; the builder is returned unchanged.
      return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnection build() {
      return new LdapClientConnection(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LdapClientConnectionOptions getConfigDefault() {
      // Every builder without a config falls back to the one shared default from
      // getDefaultInstance, not a new object each time.
      return LdapClientConnectionOptions.getDefaultInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LdapClientConnectionOptions
        restoreConfig(final PbStore store) {
      // Restoring the options is delegated entirely to LdapClientConnectionOptions with the given
      // store.
      return LdapClientConnectionOptions.restore(store);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LdapClientConnectionAnynodefeMetaData
        getAnynodefeMetaDataDefault() {
      // The metadata default is likewise the single shared instance of
      // LdapClientConnectionAnynodefeMetaData.
      return LdapClientConnectionAnynodefeMetaData.getDefaultInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LdapClientConnectionAnynodefeMetaData
        restoreAnynodefeMetaData(final PbStore store) {
      return LdapClientConnectionAnynodefeMetaData.restore(store);
    }
  }
}
