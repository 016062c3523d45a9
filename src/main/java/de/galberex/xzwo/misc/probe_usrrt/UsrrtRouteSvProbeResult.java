/*
 * Holds one immutable result of a user-routing probe. It carries two flags, optional status
 * objects for the directory connections, optional error texts, an optional query result type,
 * optional telephone addresses and record names, two string sets and a record name string. Results
 * come from the nested Builder, which starts from defaults, from a copy of a result or from a
 * PbStore, and build() hands it to the private constructor. store() writes the fields under the
 * addresses in the Values and Stores enums and Builder.restore reads the same addresses back, so
 * the two must stay in step. Equality, hashing and toString cover the full field set, and the hash
 * is cached after its first non-zero computation.
 */
package de.galberex.xzwo.misc.probe_usrrt;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ldap.connection.LdapConnectionStatus;
import de.galberex.xzwo.msgraph.client.MsgraphClientStatus;
import de.galberex.xzwo.msgraph.client.MsgraphSearchStatus;
import de.galberex.xzwo.oauth.client.OauthClientStatus;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;
import de.galberex.xzwo.telrt.route.TelrtRouteSvQueryResultType;

/**
 * User Routing service probe result
 */
public class UsrrtRouteSvProbeResult {

  /**
   * Shared result built from an untouched builder, so both flags are false, every optional is
   * empty, both sets are the empty instance and the record name string is "". Storing it yields
   * only the two boolean entries, because store() skips empty optionals, empty sets and the empty
   * string.
   */
  private static final UsrrtRouteSvProbeResult DEFAULT_INSTANCE = new UsrrtRouteSvProbeResult(Builder.newInstance());

  /**
   * Directory error
   */
  private final boolean directoryError;

  /**
   * User is assigned
   */
  private final boolean userAssigned;

  /**
   * LDAP connection status
   */
  private final PbOptional<LdapConnectionStatus> ldapConnectionStatus;

  /**
   * OAuth client status
   */
  private final PbOptional<OauthClientStatus> oauthClientStatus;

  /**
   * Microsoft Graph client status
   */
  private final PbOptional<MsgraphClientStatus> msgraphClientStatus;

  /**
   * Microsoft Graph search status
   */
  private final PbOptional<MsgraphSearchStatus> msgraphSearchStatus;

  /**
   * Directory filter error
   */
  private final PbOptional<String> directoryFilterError;

  /**
   * Directory database error
   */
  private final PbOptional<String> directoryDatabaseError;

  /**
   * Query result type
   */
  private final PbOptional<TelrtRouteSvQueryResultType> queryResultType;

  /**
   * Source address
   */
  private final PbOptional<TelAddress> sourceTelAddress;

  /**
   * Destination address
   */
  private final PbOptional<TelAddress> destinationTelAddress;

  /**
   * Asserted address
   */
  private final PbOptional<TelAddress> assertedTelAddress;

  /**
   * Transferrer address
   */
  private final PbOptional<TelAddress> transferrerTelAddress;

  /**
   * ELIN address
   */
  private final PbOptional<TelAddress> elinTelAddress;

  /**
   * Node object record name
   */
  private final PbOptional<CsObjectRecordName> nodeObjectRecordName;

  /**
   * Routing forward profile object record name
   */
  private final PbOptional<CsObjectRecordName> routingForwardProfileObjectRecordName;

  /**
   * Establish type
   */
  private final PbOptional<TelrtRouteEstablishType> establishType;

  /**
   * Additional SIP headers
   */
  private final PbStringSet additionalSipHeaders;

  /**
   * Parallel calls
   */
  private final PbStringSet parallelCalls;

  /**
   * Parallel calls directory object record name
   */
  private final String parallelCallsDirectoryObjectRecordName;

  /**
   * Hash code
   */
  private int hash;

  /**
   * Takes each value from the builder as a reference and checks nothing beyond the builder itself.
   * The builder's setters pass every argument through PbArguments.checkNotNull, and that is what
   * keeps the object fields set, which equals and hashCode rely on since they call methods on each
   * field directly. The hash field starts at 0 so that hashCode computes it on first use.
   */
  private UsrrtRouteSvProbeResult(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.directoryError = builder.directoryError;
    this.userAssigned = builder.userAssigned;
    this.ldapConnectionStatus = builder.ldapConnectionStatus;
    this.oauthClientStatus = builder.oauthClientStatus;
    this.msgraphClientStatus = builder.msgraphClientStatus;
    this.msgraphSearchStatus = builder.msgraphSearchStatus;
    this.directoryFilterError = builder.directoryFilterError;
    this.directoryDatabaseError = builder.directoryDatabaseError;
    this.queryResultType = builder.queryResultType;
    this.sourceTelAddress = builder.sourceTelAddress;
    this.destinationTelAddress = builder.destinationTelAddress;
    this.assertedTelAddress = builder.assertedTelAddress;
    this.transferrerTelAddress = builder.transferrerTelAddress;
    this.elinTelAddress = builder.elinTelAddress;
    this.nodeObjectRecordName = builder.nodeObjectRecordName;
    this.routingForwardProfileObjectRecordName = builder.routingForwardProfileObjectRecordName;
    this.establishType = builder.establishType;
    this.additionalSipHeaders = builder.additionalSipHeaders;
    this.parallelCalls = builder.parallelCalls;
    this.parallelCallsDirectoryObjectRecordName = builder.parallelCallsDirectoryObjectRecordName;
  }

  /**
   * Returns the same shared instance on every call; a caller wanting different values starts from
   * newBuilder() on it instead.
   */
  public static UsrrtRouteSvProbeResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Reads the store through Builder.restore and builds at once. Entries missing from the store
   * leave the builder defaults, so an empty store gives the same field values as the default
   * instance; a null store is passed to PbArguments.checkNotNull inside Builder.restore.
   */
  public static UsrrtRouteSvProbeResult restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * @return the directoryError
   */
  public boolean isDirectoryError() {
    return this.directoryError;
  }

  /**
   * @return the userAssigned
   */
  public boolean isUserAssigned() {
    return this.userAssigned;
  }

  /**
   * @return the ldapConnectionStatus
   */
  public PbOptional<LdapConnectionStatus> getLdapConnectionStatus() {
    return this.ldapConnectionStatus;
  }

  /**
   * @return the oauthClientStatus
   */
  public PbOptional<OauthClientStatus> getOauthClientStatus() {
    return this.oauthClientStatus;
  }

  /**
   * @return the msgraphClientStatus
   */
  public PbOptional<MsgraphClientStatus> getMsgraphClientStatus() {
    return this.msgraphClientStatus;
  }

  /**
   * @return the msgraphSearchStatus
   */
  public PbOptional<MsgraphSearchStatus> getMsgraphSearchStatus() {
    return this.msgraphSearchStatus;
  }

  /**
   * @return the directoryFilterError
   */
  public PbOptional<String> getDirectoryFilterError() {
    return this.directoryFilterError;
  }

  /**
   * @return the directoryDatabaseError
   */
  public PbOptional<String> getDirectoryDatabaseError() {
    return this.directoryDatabaseError;
  }

  /**
   * @return the queryResultType
   */
  public PbOptional<TelrtRouteSvQueryResultType> getQueryResultType() {
    return this.queryResultType;
  }

  /**
   * @return the sourceTelAddress
   */
  public PbOptional<TelAddress> getSourceTelAddress() {
    return this.sourceTelAddress;
  }

  /**
   * @return the destinationTelAddress
   */
  public PbOptional<TelAddress> getDestinationTelAddress() {
    return this.destinationTelAddress;
  }

  /**
   * @return the assertedTelAddress
   */
  public PbOptional<TelAddress> getAssertedTelAddress() {
    return this.assertedTelAddress;
  }

  /**
   * @return the transferrerTelAddress
   */
  public PbOptional<TelAddress> getTransferrerTelAddress() {
    return this.transferrerTelAddress;
  }

  /**
   * @return the elinTelAddress
   */
  public PbOptional<TelAddress> getElinTelAddress() {
    return this.elinTelAddress;
  }

  /**
   * @return the nodeObjectRecordName
   */
  public PbOptional<CsObjectRecordName> getNodeObjectRecordName() {
    return this.nodeObjectRecordName;
  }

  /**
   * @return the routingForwardProfileObjectRecordName
   */
  public PbOptional<CsObjectRecordName> getRoutingForwardProfileObjectRecordName() {
    return this.routingForwardProfileObjectRecordName;
  }

  /**
   * @return the establishType
   */
  public PbOptional<TelrtRouteEstablishType> getEstablishType() {
    return this.establishType;
  }

  /**
   * @return the additionalSipHeaders
   */
  public PbStringSet getAdditionalSipHeaders() {
    return this.additionalSipHeaders;
  }

  /**
   * @return the parallelCalls
   */
  public PbStringSet getParallelCalls() {
    return this.parallelCalls;
  }

  /**
   * @return the parallelCallsDirectoryObjectRecordName
   */
  public String getParallelCallsDirectoryObjectRecordName() {
    // An empty string, not null, stands for "no name" here; it is the builder default and is what
    // store() leaves out.
    return this.parallelCallsDirectoryObjectRecordName;
  }

  /**
   * Builds a fresh store on every call. Each optional is written only when present, and the two
   * sets and the record name string only when non-empty, so absent or empty values leave no entry
   * at all and restore falls back to the builder defaults for them. Nested objects such as
   * statuses, addresses and sets go in as sub-stores under Stores addresses, while flags, texts,
   * enums and record names go in as plain values under Values addresses.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The flags are written even when false, so a store made here always carries both, and restore
    // takes them from the store rather than from the defaults.
    storeBuilder.setValueBool(Values.DIRECTORY_ERROR.getAddress(), this.directoryError);
    storeBuilder.setValueBool(Values.USER_ASSIGNED.getAddress(), this.userAssigned);
    if (this.ldapConnectionStatus.isPresent()) {
      // Each status object turns itself into its own sub-store through its store() method, which
      // is then nested under its Stores address; the addresses below follow the same pattern.
      storeBuilder.setStore(Stores.LDAP_CONNECTION_STATUS.getAddress(), this.ldapConnectionStatus.get().store());
    }
    if (this.oauthClientStatus.isPresent()) {
      storeBuilder.setStore(Stores.OAUTH_CLIENT_STATUS.getAddress(), this.oauthClientStatus.get().store());
    }
    if (this.msgraphClientStatus.isPresent()) {
      storeBuilder.setStore(Stores.MSGRAPH_CLIENT_STATUS.getAddress(), this.msgraphClientStatus.get().store());
    }
    if (this.msgraphSearchStatus.isPresent()) {
      storeBuilder.setStore(Stores.MSGRAPH_SEARCH_STATUS.getAddress(), this.msgraphSearchStatus.get().store());
    }
    if (this.directoryFilterError.isPresent()) {
      // Presence alone decides here, so an error text that is present but empty is still written,
      // unlike the record name string at the end of this method.
      storeBuilder.setValue(Values.DIRECTORY_FILTER_ERROR.getAddress(), this.directoryFilterError.get());
    }
    if (this.directoryDatabaseError.isPresent()) {
      storeBuilder.setValue(Values.DIRECTORY_DATABASE_ERROR.getAddress(), this.directoryDatabaseError.get());
    }
    if (this.queryResultType.isPresent()) {
      // The enum value is handed to setValue directly; restore reads this entry back through
      // TelrtRouteSvQueryResultType.fromString, so whatever text is stored for the enum has to be
      // accepted there.
      storeBuilder.setValue(Values.QUERY_RESULT_TYPE.getAddress(), this.queryResultType.get());
    }
    if (this.sourceTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.SOURCE_TEL_ADDRESS.getAddress(), this.sourceTelAddress.get().store());
    }
    if (this.destinationTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.DESTINATION_TEL_ADDRESS.getAddress(), this.destinationTelAddress.get().store());
    }
    if (this.assertedTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.ASSERTED_TEL_ADDRESS.getAddress(), this.assertedTelAddress.get().store());
    }
    if (this.transferrerTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress(), this.transferrerTelAddress.get().store());
    }
    if (this.elinTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.ELIN_TEL_ADDRESS.getAddress(), this.elinTelAddress.get().store());
    }
    if (this.nodeObjectRecordName.isPresent()) {
      // Record names are stored as plain values too and come back through
      // CsObjectRecordName.fromString in restore.
      storeBuilder.setValue(Values.NODE_OBJECT_RECORD_NAME.getAddress(), this.nodeObjectRecordName.get());
    }
    if (this.routingForwardProfileObjectRecordName.isPresent()) {
      storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_OBJECT_RECORD_NAME.getAddress(),
          this.routingForwardProfileObjectRecordName.get());
    }
    if (this.establishType.isPresent()) {
      storeBuilder.setValue(Values.ESTABLISH_TYPE.getAddress(), this.establishType.get());
    }
    // An empty set is omitted rather than written as an empty sub-store; restore then keeps the
    // builder's empty instance for it.
    if (!this.additionalSipHeaders.isEmpty()) {
      storeBuilder.setStore(Stores.ADDITIONAL_SIP_HEADERS.getAddress(), this.additionalSipHeaders.store());
    }
    if (!this.parallelCalls.isEmpty()) {
      storeBuilder.setStore(Stores.PARALLEL_CALLS.getAddress(), this.parallelCalls.store());
    }
    // The empty string marks "no name": it is never written, and restore keeps the builder's ""
    // default when the entry is missing.
    if (!this.parallelCallsDirectoryObjectRecordName.isEmpty()) {
      storeBuilder.setValue(Values.PARALLEL_CALLS_DIRECTORY_OBJECT_RECORD_NAME.getAddress(),
          this.parallelCallsDirectoryObjectRecordName);
    }
    return storeBuilder.build();
  }

  /**
   * Copies every field into a new builder. The builder's setters replace its own references rather
   * than change the objects they point to, so nothing done to the builder reaches this instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // A cached hash of 0 means "not yet computed". If the fields happen to combine to exactly 0,
    // the value is recomputed on each call; the answer is the same, only the caching is lost.
    int result = this.hash;
    if (result == 0) {
      // Combines the fields with multiplier 31 in declaration order, starting from 1. With two
      // fields hashing to 1 and 0 the result would be 31 * (31 * 1 + 1) + 0 = 992. Integer
      // overflow wraps around, which is harmless for a hash.
      final int prime = 31;
      result = 1;
      result = prime * result + Booleans.hashCode(this.directoryError);
      result = prime * result + Booleans.hashCode(this.userAssigned);
      result = prime * result + this.ldapConnectionStatus.hashCode();
      result = prime * result + this.oauthClientStatus.hashCode();
      result = prime * result + this.msgraphClientStatus.hashCode();
      result = prime * result + this.msgraphSearchStatus.hashCode();
      result = prime * result + this.directoryFilterError.hashCode();
      result = prime * result + this.directoryDatabaseError.hashCode();
      result = prime * result + this.queryResultType.hashCode();
      result = prime * result + this.sourceTelAddress.hashCode();
      result = prime * result + this.destinationTelAddress.hashCode();
      result = prime * result + this.assertedTelAddress.hashCode();
      result = prime * result + this.transferrerTelAddress.hashCode();
      result = prime * result + this.elinTelAddress.hashCode();
      result = prime * result + this.nodeObjectRecordName.hashCode();
      result = prime * result + this.routingForwardProfileObjectRecordName.hashCode();
      result = prime * result + this.establishType.hashCode();
      result = prime * result + this.additionalSipHeaders.hashCode();
      result = prime * result + this.parallelCalls.hashCode();
      result = prime * result + this.parallelCallsDirectoryObjectRecordName.hashCode();
      // Every computation gives the same number, since it reads only final fields, so writing the
      // cache more than once leaves it unchanged.
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof UsrrtRouteSvProbeResult)) {
      return false;
    }
    final UsrrtRouteSvProbeResult other = (UsrrtRouteSvProbeResult) obj;
    // Shortcut: when both objects already carry a computed hash and the two differ, they cannot be
    // equal, so the field comparison is skipped. For example, cached hashes 17 and 42 return false
    // at once. If either hash is still 0, no shortcut is taken and neither hash is computed here.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    // Fields are compared in the same order as in hashCode, cheap booleans first. Each object
    // field is compared with its own equals, relying on the builder having kept every field
    // non-null.
    if (this.directoryError != other.directoryError) {
      return false;
    }
    if (this.userAssigned != other.userAssigned) {
      return false;
    }
    if (!this.ldapConnectionStatus.equals(other.ldapConnectionStatus)) {
      return false;
    }
    if (!this.oauthClientStatus.equals(other.oauthClientStatus)) {
      return false;
    }
    if (!this.msgraphClientStatus.equals(other.msgraphClientStatus)) {
      return false;
    }
    if (!this.msgraphSearchStatus.equals(other.msgraphSearchStatus)) {
      return false;
    }
    if (!this.directoryFilterError.equals(other.directoryFilterError)) {
      return false;
    }
    if (!this.directoryDatabaseError.equals(other.directoryDatabaseError)) {
      return false;
    }
    if (!this.queryResultType.equals(other.queryResultType)) {
      return false;
    }
    if (!this.sourceTelAddress.equals(other.sourceTelAddress)) {
      return false;
    }
    if (!this.destinationTelAddress.equals(other.destinationTelAddress)) {
      return false;
    }
    if (!this.assertedTelAddress.equals(other.assertedTelAddress)) {
      return false;
    }
    if (!this.transferrerTelAddress.equals(other.transferrerTelAddress)) {
      return false;
    }
    if (!this.elinTelAddress.equals(other.elinTelAddress)) {
      return false;
    }
    if (!this.nodeObjectRecordName.equals(other.nodeObjectRecordName)) {
      return false;
    }
    if (!this.routingForwardProfileObjectRecordName.equals(other.routingForwardProfileObjectRecordName)) {
      return false;
    }
    if (!this.establishType.equals(other.establishType)) {
      return false;
    }
    if (!this.additionalSipHeaders.equals(other.additionalSipHeaders)) {
      return false;
    }
    if (!this.parallelCalls.equals(other.parallelCalls)) {
      return false;
    }
    // The record name is compared as a plain string, so two results that both lack a name compare
    // equal through their shared "" value.
    if (!this.parallelCallsDirectoryObjectRecordName.equals(other.parallelCallsDirectoryObjectRecordName)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders through a freshly built store on each call. The text therefore shows only what
    // store() writes: both flags, the present optionals, and the sets and name when non-empty.
    return store().toString();
  }

  /**
   * Addresses of entries stored as single values, written with setValue or setValueBool and read
   * with getValue or getValueBool. The strings are the keys inside the store; renaming one means
   * stores written before the change no longer yield that entry on restore.
   */
  private enum Values implements PbStoreField {

    DIRECTORY_ERROR("directoryError"),
    USER_ASSIGNED("userAssigned"),
    DIRECTORY_FILTER_ERROR("directoryFilterError"),
    DIRECTORY_DATABASE_ERROR("directoryDatabaseError"),
    QUERY_RESULT_TYPE("queryResultType"),
    NODE_OBJECT_RECORD_NAME("nodeObjectRecordName"),
    ROUTING_FORWARD_PROFILE_OBJECT_RECORD_NAME("routingForwardProfileObjectRecordName"),
    ESTABLISH_TYPE("establishType"),
    PARALLEL_CALLS_DIRECTORY_OBJECT_RECORD_NAME("parallelCallsDirectoryObjectRecordName"),
    ;

    private final PbStoreAddress address;

    private Values(final String address) {
      // Each constant wraps its text into a PbStoreAddress once, when the enum is initialised, so
      // getAddress hands out the same address object on every call.
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * Addresses of entries held as nested sub-stores, written with setStore from each object's own
   * store() and read with getStore followed by that type's restore. As with Values, the strings
   * are keys shared by store() and Builder.restore, so they must not drift apart.
   */
  private enum Stores implements PbStoreField {

    LDAP_CONNECTION_STATUS("ldapConnectionStatus"),
    OAUTH_CLIENT_STATUS("oauthClientStatus"),
    MSGRAPH_CLIENT_STATUS("msgraphClientStatus"),
    MSGRAPH_SEARCH_STATUS("msgraphSearchStatus"),
    SOURCE_TEL_ADDRESS("sourceTelAddress"),
    DESTINATION_TEL_ADDRESS("destinationTelAddress"),
    ASSERTED_TEL_ADDRESS("assertedTelAddress"),
    TRANSFERRER_TEL_ADDRESS("transferrerTelAddress"),
    ELIN_TEL_ADDRESS("elinTelAddress"),
    ADDITIONAL_SIP_HEADERS("additionalSipHeaders"),
    PARALLEL_CALLS("parallelCalls"),
    ;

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

  /**
   * Mutable builder that starts from the defaults, from a copy of a result or from a restored
   * store. Setters return the builder itself for chaining and replace a field's reference rather
   * than changing the object it points to.
   */
  public static final class Builder {

    /**
     * Directory error
     */
    private boolean directoryError = false;

    /**
     * User is assigned
     */
    private boolean userAssigned = false;

    /**
     * LDAP connection status
     */
    private PbOptional<LdapConnectionStatus> ldapConnectionStatus = PbOptional.empty();

    /**
     * OAuth client status
     */
    private PbOptional<OauthClientStatus> oauthClientStatus = PbOptional.empty();

    /**
     * Microsoft Graph client status
     */
    private PbOptional<MsgraphClientStatus> msgraphClientStatus = PbOptional.empty();

    /**
     * Microsoft Graph search status
     */
    private PbOptional<MsgraphSearchStatus> msgraphSearchStatus = PbOptional.empty();

    /**
     * Directory filter error
     */
    private PbOptional<String> directoryFilterError = PbOptional.empty();

    /**
     * Directory database error
     */
    private PbOptional<String> directoryDatabaseError = PbOptional.empty();

    /**
     * Query result type
     */
    private PbOptional<TelrtRouteSvQueryResultType> queryResultType = PbOptional.empty();

    /**
     * Source address
     */
    private PbOptional<TelAddress> sourceTelAddress = PbOptional.empty();

    /**
     * Destination address
     */
    private PbOptional<TelAddress> destinationTelAddress = PbOptional.empty();

    /**
     * Asserted address
     */
    private PbOptional<TelAddress> assertedTelAddress = PbOptional.empty();

    /**
     * Transferrer address
     */
    private PbOptional<TelAddress> transferrerTelAddress = PbOptional.empty();

    /**
     * ELIN address
     */
    private PbOptional<TelAddress> elinTelAddress = PbOptional.empty();

    /**
     * Node object record name
     */
    private PbOptional<CsObjectRecordName> nodeObjectRecordName = PbOptional.empty();

    /**
     * Routing forward profile object record name
     */
    private PbOptional<CsObjectRecordName> routingForwardProfileObjectRecordName = PbOptional.empty();

    /**
     * Establish type
     */
    private PbOptional<TelrtRouteEstablishType> establishType = PbOptional.empty();

    /**
     * Additional SIP headers
     */
    private PbStringSet additionalSipHeaders = PbStringSet.getEmptyInstance();

    /**
     * Parallel calls
     */
    private PbStringSet parallelCalls = PbStringSet.getEmptyInstance();

    /**
     * Parallel calls directory object record name
     */
    private String parallelCallsDirectoryObjectRecordName = "";

    /**
     * Leaves every field at its declared default, the same values that make up the default
     * instance.
     */
    private Builder() {
      super();
    }

    /**
     * Copies the references of all twenty fields from the source. The source result stays
     * unchanged however this builder is modified afterwards, because the builder only reassigns
     * its own fields.
     */
    private Builder(final UsrrtRouteSvProbeResult source) {
      PbArguments.checkNotNull(source, "source");
      this.directoryError = source.directoryError;
      this.userAssigned = source.userAssigned;
      this.ldapConnectionStatus = source.ldapConnectionStatus;
      this.oauthClientStatus = source.oauthClientStatus;
      this.msgraphClientStatus = source.msgraphClientStatus;
      this.msgraphSearchStatus = source.msgraphSearchStatus;
      this.directoryFilterError = source.directoryFilterError;
      this.directoryDatabaseError = source.directoryDatabaseError;
      this.queryResultType = source.queryResultType;
      this.sourceTelAddress = source.sourceTelAddress;
      this.destinationTelAddress = source.destinationTelAddress;
      this.assertedTelAddress = source.assertedTelAddress;
      this.transferrerTelAddress = source.transferrerTelAddress;
      this.elinTelAddress = source.elinTelAddress;
      this.nodeObjectRecordName = source.nodeObjectRecordName;
      this.routingForwardProfileObjectRecordName = source.routingForwardProfileObjectRecordName;
      this.establishType = source.establishType;
      this.additionalSipHeaders = source.additionalSipHeaders;
      this.parallelCalls = source.parallelCalls;
      this.parallelCallsDirectoryObjectRecordName = source.parallelCallsDirectoryObjectRecordName;
    }

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final UsrrtRouteSvProbeResult source) {
      return new Builder(source);
    }

    /**
     * Starts from a fresh builder and overwrites only the fields whose entry exists in the store,
     * so missing entries keep their defaults. Reads use the same addresses that store() writes.
     * Values that need parsing, namely the query result type, the two record names and the
     * establish type, are set only when the parse yields a present value.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // The flags are set only when found, so a store lacking them leaves both false.
      final PbOptional<Boolean> directoryError = store.getValueBool(Values.DIRECTORY_ERROR.getAddress());
      if (directoryError.isPresent()) {
        builder.setDirectoryError(directoryError.get());
      }
      final PbOptional<Boolean> userAssigned = store.getValueBool(Values.USER_ASSIGNED.getAddress());
      if (userAssigned.isPresent()) {
        builder.setUserAssigned(userAssigned.get());
      }
      // The LDAP and OAuth sub-stores are restored without a try block, so an exception from their
      // restore methods leaves this method and no builder is returned.
      final PbOptional<PbStore> ldapConnectionStatusStore = store.getStore(Stores.LDAP_CONNECTION_STATUS.getAddress());
      if (ldapConnectionStatusStore.isPresent()) {
        builder.setLdapConnectionStatus(LdapConnectionStatus.restore(ldapConnectionStatusStore.get()));
      }
      final PbOptional<PbStore> oauthClientStatusStore = store.getStore(Stores.OAUTH_CLIENT_STATUS.getAddress());
      if (oauthClientStatusStore.isPresent()) {
        builder.setOauthClientStatus(OauthClientStatus.restore(oauthClientStatusStore.get()));
      }
      final PbOptional<PbStore> msgraphClientStatusStore = store
          .getStore(Stores.MSGRAPH_CLIENT_STATUS.getAddress());
      // A PbRestorationException while reading the Graph client status is caught and dropped, so
      // the field stays empty and the rest of the store is still read. The search status and the
      // five addresses below follow the same pattern.
      if (msgraphClientStatusStore.isPresent()) {
        try {
          builder.setMsgraphClientStatus(MsgraphClientStatus.restore(msgraphClientStatusStore.get()));
        } catch (final PbRestorationException e) {
          // ignore
        }
      }
      final PbOptional<PbStore> msgraphSearchStatusStore = store
          .getStore(Stores.MSGRAPH_SEARCH_STATUS.getAddress());
      if (msgraphSearchStatusStore.isPresent()) {
        try {
          builder.setMsgraphSearchStatus(MsgraphSearchStatus.restore(msgraphSearchStatusStore.get()));
        } catch (final PbRestorationException e) {
          // ignore
        }
      }
      final PbOptional<String> directoryFilterError = store.getValue(Values.DIRECTORY_FILTER_ERROR.getAddress());
      if (directoryFilterError.isPresent()) {
        // The optional from the store is passed as it is, already known to be present at this
        // point.
        builder.setDirectoryFilterError(directoryFilterError);
      }
      final PbOptional<String> directoryDatabaseError = store.getValue(Values.DIRECTORY_DATABASE_ERROR.getAddress());
      if (directoryDatabaseError.isPresent()) {
        builder.setDirectoryDatabaseError(directoryDatabaseError);
      }
      // fromString receives the optional text directly, which is empty when the store has no such
      // entry. Only a present parse result replaces the builder default.
      final PbOptional<TelrtRouteSvQueryResultType> queryResultType = TelrtRouteSvQueryResultType
          .fromString(store.getValue(Values.QUERY_RESULT_TYPE.getAddress()));
      if (queryResultType.isPresent()) {
        builder.setQueryResultType(queryResultType);
      }
      final PbOptional<PbStore> sourceTelAddressStore = store.getStore(Stores.SOURCE_TEL_ADDRESS.getAddress());
      if (sourceTelAddressStore.isPresent()) {
        try {
          builder.setSourceTelAddress(TelAddress.restore(sourceTelAddressStore.get()));
        } catch (final PbRestorationException e) {
          // ignore
        }
      }
      final PbOptional<PbStore> destinationTelAddressStore = store
          .getStore(Stores.DESTINATION_TEL_ADDRESS.getAddress());
      if (destinationTelAddressStore.isPresent()) {
        try {
          builder.setDestinationTelAddress(TelAddress.restore(destinationTelAddressStore.get()));
        } catch (final PbRestorationException e) {
          // ignore
        }
      }
      final PbOptional<PbStore> assertedTelAddressStore = store.getStore(Stores.ASSERTED_TEL_ADDRESS.getAddress());
      if (assertedTelAddressStore.isPresent()) {
        try {
          builder.setAssertedTelAddress(TelAddress.restore(assertedTelAddressStore.get()));
        } catch (final PbRestorationException e) {
          // ignore
        }
      }
      final PbOptional<PbStore> transferrerTelAddressStore = store
          .getStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress());
      if (transferrerTelAddressStore.isPresent()) {
        try {
          builder.setTransferrerTelAddress(TelAddress.restore(transferrerTelAddressStore.get()));
        } catch (final PbRestorationException e) {
          // ignore
        }
      }
      final PbOptional<PbStore> elinTelAddressStore = store.getStore(Stores.ELIN_TEL_ADDRESS.getAddress());
      if (elinTelAddressStore.isPresent()) {
        try {
          builder.setElinTelAddress(TelAddress.restore(elinTelAddressStore.get()));
        } catch (final PbRestorationException e) {
          // ignore
        }
      }
      // The same parse-then-set pattern applies to both record names and to the establish type
      // below.
      final PbOptional<CsObjectRecordName> nodeObjectRecordName = CsObjectRecordName
          .fromString(store.getValue(Values.NODE_OBJECT_RECORD_NAME.getAddress()));
      if (nodeObjectRecordName.isPresent()) {
        builder.setNodeObjectRecordName(nodeObjectRecordName);
      }
      final PbOptional<CsObjectRecordName> routingForwardProfileObjectRecordName = CsObjectRecordName
          .fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_OBJECT_RECORD_NAME.getAddress()));
      if (routingForwardProfileObjectRecordName.isPresent()) {
        builder.setRoutingForwardProfileObjectRecordName(routingForwardProfileObjectRecordName);
      }
      final PbOptional<TelrtRouteEstablishType> establishType = TelrtRouteEstablishType
          .fromString(store.getValue(Values.ESTABLISH_TYPE.getAddress()));
      if (establishType.isPresent()) {
        builder.setEstablishType(establishType);
      }
      final PbOptional<PbStore> additionalSipHeadersStore = store
          .getStore(Stores.ADDITIONAL_SIP_HEADERS.getAddress());
      if (additionalSipHeadersStore.isPresent()) {
        // The builder's set is replaced wholesale by the restored one; nothing is merged.
        builder.setAdditionalSipHeaders(PbStringSet.restore(additionalSipHeadersStore.get()));
      }
      final PbOptional<PbStore> parallelCallsStore = store.getStore(Stores.PARALLEL_CALLS.getAddress());
      if (parallelCallsStore.isPresent()) {
        builder.setParallelCalls(PbStringSet.restore(parallelCallsStore.get()));
      }
      final PbOptional<String> parallelCallsDirectoryObjectRecordName = store
          .getValue(Values.PARALLEL_CALLS_DIRECTORY_OBJECT_RECORD_NAME.getAddress());
      // Only the string inside the optional is passed, since the setter for this field takes a
      // plain String.
      if (parallelCallsDirectoryObjectRecordName.isPresent()) {
        builder.setParallelCallsDirectoryObjectRecordName(parallelCallsDirectoryObjectRecordName.get());
      }
      return builder;
    }

    /**
     * @return the directoryError
     */
    public boolean isDirectoryError() {
      return this.directoryError;
    }

    /**
     * @param directoryError
     *          the directoryError to set
     */
    public Builder setDirectoryError(final boolean directoryError) {
      PbArguments.checkNotNull(directoryError, "directoryError");
      this.directoryError = directoryError;
      return this;
    }

    /**
     * @return the userAssigned
     */
    public boolean isUserAssigned() {
      return this.userAssigned;
    }

    /**
     * @param userAssigned
     *          the userAssigned to set
     */
    public Builder setUserAssigned(final boolean userAssigned) {
      PbArguments.checkNotNull(userAssigned, "userAssigned");
      this.userAssigned = userAssigned;
      return this;
    }

    /**
     * @return the ldapConnectionStatus
     */
    public PbOptional<LdapConnectionStatus> getLdapConnectionStatus() {
      return this.ldapConnectionStatus;
    }

    /**
     * @param ldapConnectionStatus
     *          the ldapConnectionStatus to set
     */
    public Builder setLdapConnectionStatus(final PbOptional<LdapConnectionStatus> ldapConnectionStatus) {
      PbArguments.checkNotNull(ldapConnectionStatus, "ldapConnectionStatus");
      this.ldapConnectionStatus = ldapConnectionStatus;
      return this;
    }

    public Builder setLdapConnectionStatus(final LdapConnectionStatus ldapConnectionStatus) {
      // Convenience form that wraps the value with PbOptional.of and delegates to the optional
      // setter above. To clear the field again, pass PbOptional.empty() to that setter instead.
      return setLdapConnectionStatus(PbOptional.of(ldapConnectionStatus));
    }

    /**
     * @return the oauthClientStatus
     */
    public PbOptional<OauthClientStatus> getOauthClientStatus() {
      return this.oauthClientStatus;
    }

    /**
     * @param oauthClientStatus
     *          the oauthClientStatus to set
     */
    public Builder setOauthClientStatus(final PbOptional<OauthClientStatus> oauthClientStatus) {
      PbArguments.checkNotNull(oauthClientStatus, "oauthClientStatus");
      this.oauthClientStatus = oauthClientStatus;
      return this;
    }

    public Builder setOauthClientStatus(final OauthClientStatus oauthClientStatus) {
      return setOauthClientStatus(PbOptional.of(oauthClientStatus));
    }

    /**
     * @return the msgraphClientStatus
     */
    public PbOptional<MsgraphClientStatus> getMsgraphClientStatus() {
      return this.msgraphClientStatus;
    }

    /**
     * @param msgraphClientStatus
     *          the msgraphClientStatus to set
     */
    public Builder setMsgraphClientStatus(final PbOptional<MsgraphClientStatus> msgraphClientStatus) {
      PbArguments.checkNotNull(msgraphClientStatus, "msgraphClientStatus");
      this.msgraphClientStatus = msgraphClientStatus;
      return this;
    }

    public Builder setMsgraphClientStatus(final MsgraphClientStatus msgraphClientStatus) {
      return setMsgraphClientStatus(PbOptional.of(msgraphClientStatus));
    }

    /**
     * @return the msgraphSearchStatus
     */
    public PbOptional<MsgraphSearchStatus> getMsgraphSearchStatus() {
      return this.msgraphSearchStatus;
    }

    /**
     * @param msgraphSearchStatus
     *          the msgraphSearchStatus to set
     */
    public Builder setMsgraphSearchStatus(final PbOptional<MsgraphSearchStatus> msgraphSearchStatus) {
      PbArguments.checkNotNull(msgraphSearchStatus, "msgraphSearchStatus");
      this.msgraphSearchStatus = msgraphSearchStatus;
      return this;
    }

    public Builder setMsgraphSearchStatus(final MsgraphSearchStatus msgraphSearchStatus) {
      return setMsgraphSearchStatus(PbOptional.of(msgraphSearchStatus));
    }

    /**
     * @return the directoryFilterError
     */
    public PbOptional<String> getDirectoryFilterError() {
      return this.directoryFilterError;
    }

    /**
     * @param directoryFilterError
     *          the directoryFilterError to set
     */
    public Builder setDirectoryFilterError(final PbOptional<String> directoryFilterError) {
      PbArguments.checkNotNull(directoryFilterError, "directoryFilterError");
      this.directoryFilterError = directoryFilterError;
      return this;
    }

    public Builder setDirectoryFilterError(final String directoryFilterError) {
      // Wraps the text with PbOptional.of, so the field becomes present; store() writes a present
      // text even when it is empty, since only absence is skipped for this field.
      return setDirectoryFilterError(PbOptional.of(directoryFilterError));
    }

    /**
     * @return the directoryDatabaseError
     */
    public PbOptional<String> getDirectoryDatabaseError() {
      return this.directoryDatabaseError;
    }

    /**
     * @param directoryDatabaseError
     *          the directoryDatabaseError to set
     */
    public Builder setDirectoryDatabaseError(final PbOptional<String> directoryDatabaseError) {
      PbArguments.checkNotNull(directoryDatabaseError, "directoryDatabaseError");
      this.directoryDatabaseError = directoryDatabaseError;
      return this;
    }

    public Builder setDirectoryDatabaseError(final String directoryDatabaseError) {
      return setDirectoryDatabaseError(PbOptional.of(directoryDatabaseError));
    }

    /**
     * @return the queryResultType
     */
    public PbOptional<TelrtRouteSvQueryResultType> getQueryResultType() {
      return this.queryResultType;
    }

    /**
     * @param queryResultType
     *          the queryResultType to set
     */
    public Builder setQueryResultType(final PbOptional<TelrtRouteSvQueryResultType> queryResultType) {
      PbArguments.checkNotNull(queryResultType, "queryResultType");
      this.queryResultType = queryResultType;
      return this;
    }

    public Builder setQueryResultType(final TelrtRouteSvQueryResultType queryResultType) {
      return setQueryResultType(PbOptional.of(queryResultType));
    }

    /**
     * @return the sourceTelAddress
     */
    public PbOptional<TelAddress> getSourceTelAddress() {
      return this.sourceTelAddress;
    }

    /**
     * @param sourceTelAddress
     *          the sourceTelAddress to set
     */
    public Builder setSourceTelAddress(final PbOptional<TelAddress> sourceTelAddress) {
      PbArguments.checkNotNull(sourceTelAddress, "sourceTelAddress");
      this.sourceTelAddress = sourceTelAddress;
      return this;
    }

    public Builder setSourceTelAddress(final TelAddress sourceTelAddress) {
      // The address object itself is held; store() asks it for its own store() each time the
      // result is written.
      return setSourceTelAddress(PbOptional.of(sourceTelAddress));
    }

    /**
     * @return the destinationTelAddress
     */
    public PbOptional<TelAddress> getDestinationTelAddress() {
      return this.destinationTelAddress;
    }

    /**
     * @param destinationTelAddress
     *          the destinationTelAddress to set
     */
    public Builder setDestinationTelAddress(final PbOptional<TelAddress> destinationTelAddress) {
      PbArguments.checkNotNull(destinationTelAddress, "destinationTelAddress");
      this.destinationTelAddress = destinationTelAddress;
      return this;
    }

    public Builder setDestinationTelAddress(final TelAddress destinationTelAddress) {
      return setDestinationTelAddress(PbOptional.of(destinationTelAddress));
    }

    /**
     * @return the assertedTelAddress
     */
    public PbOptional<TelAddress> getAssertedTelAddress() {
      return this.assertedTelAddress;
    }

    /**
     * @param assertedTelAddress
     *          the assertedTelAddress to set
     */
    public Builder setAssertedTelAddress(final PbOptional<TelAddress> assertedTelAddress) {
      PbArguments.checkNotNull(assertedTelAddress, "assertedTelAddress");
      this.assertedTelAddress = assertedTelAddress;
      return this;
    }

    public Builder setAssertedTelAddress(final TelAddress assertedTelAddress) {
      return setAssertedTelAddress(PbOptional.of(assertedTelAddress));
    }

    /**
     * @return the transferrerTelAddress
     */
    public PbOptional<TelAddress> getTransferrerTelAddress() {
      return this.transferrerTelAddress;
    }

    /**
     * @param transferrerTelAddress
     *          the transferrerTelAddress to set
     */
    public Builder setTransferrerTelAddress(final PbOptional<TelAddress> transferrerTelAddress) {
      PbArguments.checkNotNull(transferrerTelAddress, "transferrerTelAddress");
      this.transferrerTelAddress = transferrerTelAddress;
      return this;
    }

    public Builder setTransferrerTelAddress(final TelAddress transferrerTelAddress) {
      return setTransferrerTelAddress(PbOptional.of(transferrerTelAddress));
    }

    /**
     * @return the elinTelAddress
     */
    public PbOptional<TelAddress> getElinTelAddress() {
      return this.elinTelAddress;
    }

    /**
     * @param elinTelAddress
     *          the elinTelAddress to set
     */
    public Builder setElinTelAddress(final PbOptional<TelAddress> elinTelAddress) {
      PbArguments.checkNotNull(elinTelAddress, "elinTelAddress");
      this.elinTelAddress = elinTelAddress;
      return this;
    }

    public Builder setElinTelAddress(final TelAddress elinTelAddress) {
      return setElinTelAddress(PbOptional.of(elinTelAddress));
    }

    /**
     * @return the nodeObjectRecordName
     */
    public PbOptional<CsObjectRecordName> getNodeObjectRecordName() {
      return this.nodeObjectRecordName;
    }

    /**
     * @param nodeObjectRecordName
     *          the nodeObjectRecordName to set
     */
    public Builder setNodeObjectRecordName(final PbOptional<CsObjectRecordName> nodeObjectRecordName) {
      PbArguments.checkNotNull(nodeObjectRecordName, "nodeObjectRecordName");
      this.nodeObjectRecordName = nodeObjectRecordName;
      return this;
    }

    public Builder setNodeObjectRecordName(final CsObjectRecordName nodeObjectRecordName) {
      return setNodeObjectRecordName(PbOptional.of(nodeObjectRecordName));
    }

    /**
     * @return the routingForwardProfileObjectRecordName
     */
    public PbOptional<CsObjectRecordName> getRoutingForwardProfileObjectRecordName() {
      return this.routingForwardProfileObjectRecordName;
    }

    /**
     * @param routingForwardProfileObjectRecordName
     *          the routingForwardProfileObjectRecordName to set
     */
    public Builder setRoutingForwardProfileObjectRecordName(
        final PbOptional<CsObjectRecordName> routingForwardProfileObjectRecordName) {
      PbArguments.checkNotNull(routingForwardProfileObjectRecordName, "routingForwardProfileObjectRecordName");
      this.routingForwardProfileObjectRecordName = routingForwardProfileObjectRecordName;
      return this;
    }

    public Builder setRoutingForwardProfileObjectRecordName(
        final CsObjectRecordName routingForwardProfileObjectRecordName) {
      return setRoutingForwardProfileObjectRecordName(PbOptional.of(routingForwardProfileObjectRecordName));
    }

    /**
     * @return the establishType
     */
    public PbOptional<TelrtRouteEstablishType> getEstablishType() {
      return this.establishType;
    }

    /**
     * @param establishType
     *          the establishType to set
     */
    public Builder setEstablishType(final PbOptional<TelrtRouteEstablishType> establishType) {
      // This field has only the optional form of setter, so a caller holding a plain value wraps
      // it with PbOptional.of first.
      PbArguments.checkNotNull(establishType, "establishType");
      this.establishType = establishType;
      return this;
    }

    /**
     * @return the additionalSipHeaders
     */
    public PbStringSet getAdditionalSipHeaders() {
      return this.additionalSipHeaders;
    }

    /**
     * @param additionalSipHeaders
     *          the additionalSipHeaders to set
     */
    public Builder setAdditionalSipHeaders(final PbStringSet additionalSipHeaders) {
      // The set reference is kept as given; passing an empty set makes store() leave the entry
      // out.
      PbArguments.checkNotNull(additionalSipHeaders, "additionalSipHeaders");
      this.additionalSipHeaders = additionalSipHeaders;
      return this;
    }

    /**
     * @return the parallelCalls
     */
    public PbStringSet getParallelCalls() {
      return this.parallelCalls;
    }

    /**
     * @param parallelCalls
     *          the parallelCalls to set
     */
    public Builder setParallelCalls(final PbStringSet parallelCalls) {
      PbArguments.checkNotNull(parallelCalls, "parallelCalls");
      this.parallelCalls = parallelCalls;
      return this;
    }

    /**
     * @return the parallelCallsDirectoryObjectRecordName
     */
    public String getParallelCallsDirectoryObjectRecordName() {
      return this.parallelCallsDirectoryObjectRecordName;
    }

    /**
     * @param parallelCallsDirectoryObjectRecordName
     *          the parallelCallsDirectoryObjectRecordName to set
     */
    public Builder setParallelCallsDirectoryObjectRecordName(final String parallelCallsDirectoryObjectRecordName) {
      // Passing "" returns the field to its default, which store() omits and restore reproduces
      // when the entry is missing.
      PbArguments.checkNotNull(parallelCallsDirectoryObjectRecordName, "parallelCallsDirectoryObjectRecordName");
      this.parallelCallsDirectoryObjectRecordName = parallelCallsDirectoryObjectRecordName;
      return this;
    }

    /**
     * Each call yields a new result from the current field values. The builder stays usable
     * afterwards, and later builds reflect any changes made in between.
     */
    public UsrrtRouteSvProbeResult build() {
      return new UsrrtRouteSvProbeResult(this);
    }

    public PbStore store() {
      // Builds a throwaway result only to store it, so the output matches what build().store()
      // would give at this moment.
      return build().store();
    }

    @Override
    public int hashCode() {
      // Computed through a freshly built result on every call, so nothing is cached and the value
      // follows every setter call. A builder changed while it serves as a hash key would no longer
      // be found under its old hash.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      // A builder equals only another builder, never a built result, even one with the same
      // values. Two builders are equal when the results they build are equal.
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      // Gives the same text as the built result's toString, built afresh on each call.
      return build().toString();
    }

  }

}
