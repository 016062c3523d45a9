/*
 * Defines the LDAP connection kind of configuration object record, whose payload is an
 * LdapConnectionOptions value. Records are made through the nested Builder, either from a name and
 * options, by copying an existing record, or by restoring from a store; build is the only path to
 * the private constructor. Each table operation (membership, adding, replacing, reference lookups,
 * traversal) delegates to the ldapConnections collection of the given CsObjectTable or its
 * builder, passing this record. A static table declares the two status items such a connection
 * publishes and their types.
 */
package de.galberex.xzwo.ldap.connection;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;

import java.util.HashSet;

public final class LdapConnection extends CsObjectRecord<LdapConnectionOptions> {

  /**
   * Sort tag for this record kind; getSort on both the record and the builder returns it, and the
   * restoring builder constructor hands it to the superclass.
   */
  public static final PbSort SORT = PbSort.newInstance("LDAP_CONNECTION");

  public static final CsStatusItemName STATUS_ITEM_NAME_CONNECTION_STATUS = CsStatusItemName.newInstance("ldapConnectionStatus");
  public static final CsStatusItemName STATUS_ITEM_NAME_CONNECTION_CONNECTED = CsStatusItemName.newInstance("ldapConnectionConnected");

  /**
   * Pairs each status item name with its type: the connection status is a STORE value and the
   * connected flag a BOOL. It is filled once in the static block below, so it is complete before
   * any code can read it.
   */
  public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

  static {
    CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();
    builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_CONNECTION_STATUS, CsStatusItemType.STORE));
    builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_CONNECTION_CONNECTED, CsStatusItemType.BOOL));
    STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
  }

  public static LdapConnection newInstance(CsObjectRecordName name, LdapConnectionOptions config) {
    return Builder.newInstance(name, config).build();
  }

  /**
   * Restores from explicit flags and a store through the matching Builder constructor, which
   * passes SORT on to the superclass.
   */
  public static LdapConnection restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
    return Builder.restore(name, enabled, disabledHere, fallback, store).build();
  }

  /**
   * Restores any record kind via CsObjectRecord.restore, then insists the result is an
   * LdapConnection; a store describing another sort raises PbRestorationException naming that sort
   * instead of returning a wrong type.
   */
  public static LdapConnection restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
    CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
    if (!(object instanceof LdapConnection)) {
      throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
    }
    return (LdapConnection) object;
  }
  /**
   * Reachable only from Builder.build; the superclass constructor takes all state from the
   * builder.
   */
  private LdapConnection(Builder builder) {
    super(builder);
  }
  @Override
  public PbSort getSort() {
    return SORT;
  }
  @Override
  public boolean containedIn(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.ldapConnections().contains(this);
  }
  @Override
  public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.ldapConnections().contains(this);
  }
  @Override
  public void addTo(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.ldapConnections().add(this);
  }
  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.ldapConnections().replace(oldName, this);
  }
  @Override
  public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.ldapConnections().getReferencedObjects(this);
  }
  @Override
  public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.ldapConnections().addReferencingObjects(this, builder);
  }
  @Override
  public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.ldapConnections().getReferencingObjects(this);
  }
  @Override
  public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.ldapConnections().traverse(this, parent, visitedObjects, visitor);
  }
  @Override
  public LdapConnection.Builder newBuilder() {
    return LdapConnection.Builder.copyOf(this);
  }
  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
    return getConfig().store(includeDefaults, includePrivateData);
  }
  /**
   * The setters below override the superclass ones only to return LdapConnection.Builder, so
   * chained calls keep this type; each cast relies on the superclass setter returning this
   * builder.
   */
  public static final class Builder extends CsObjectRecord.Builder<LdapConnectionOptions> {
    public static LdapConnection.Builder newInstance(CsObjectRecordName name, LdapConnectionOptions config) {
      return new LdapConnection.Builder(name, config);
    }
    public static LdapConnection.Builder copyOf(LdapConnection value) {
      return new LdapConnection.Builder(value);
    }
    public static LdapConnection.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
      return new LdapConnection.Builder(name, enabled, disabledHere, fallback, store);
    }
    private Builder(CsObjectRecordName name, LdapConnectionOptions config) {
      super(name, config);
    }
    private Builder(LdapConnection value) {
      super(value);
    }
    /**
     * Used by restore; passes SORT together with the flags and the store to the superclass
     * constructor, which may throw PbRestorationException.
     */
    private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
      super(name, SORT, enabled, disabledHere, fallback, store);
    }
    @Override
    public final PbSort getSort() {
      return SORT;
    }
    @Override
    public LdapConnection.Builder setName(CsObjectRecordName value) {
      return (LdapConnection.Builder) super.setName(value);
    }
    @Override
    public LdapConnection.Builder setEnabled(boolean value) {
      return (LdapConnection.Builder) super.setEnabled(value);
    }
    @Override
    public LdapConnection.Builder setDisabledHere(boolean value) {
      return (LdapConnection.Builder) super.setDisabledHere(value);
    }
    @Override
    public LdapConnection.Builder setFallback(boolean value) {
      return (LdapConnection.Builder) super.setFallback(value);
    }
    @Override
    public LdapConnection.Builder setVisible(boolean value) {
      return (LdapConnection.Builder) super.setVisible(value);
    }
    @Override
    public LdapConnection.Builder setProtected(boolean value) {
      return (LdapConnection.Builder) super.setProtected(value);
    }
    @Override
    public LdapConnection.Builder setTrMark(boolean value) {
      return (LdapConnection.Builder) super.setTrMark(value);
    }
    @Override
    public LdapConnection.Builder setName(String name) {
      return (LdapConnection.Builder) super.setName(name);
    }
    @Override
    public LdapConnection.Builder setComment(PbOptional<String> comment) {
      return (LdapConnection.Builder) super.setComment(comment);
    }
    @Override
    public LdapConnection.Builder setComment(String comment) {
      return (LdapConnection.Builder) super.setComment(comment);
    }
    @Override
    public LdapConnection.Builder setMetaData(PbStore value) {
      return (LdapConnection.Builder) super.setMetaData(value);
    }
    @Override
    public LdapConnection.Builder setConfig(LdapConnectionOptions value) {
      return (LdapConnection.Builder) super.setConfig(value);
    }
    @Override
    public LdapConnection build() {
      return new LdapConnection(this);
    }
    @Override
    protected LdapConnectionOptions restoreConfig(PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store, "store");
      return (store.isPresent() ? LdapConnectionOptions.restore(store.get()) : LdapConnectionOptions.getDefaultInstance());
    }
  }
}
