/*
 * Holds one request router's configuration: optional record names for the router itself, its
 * operational-state condition and its incoming and outgoing edge SIP transports, plus a route
 * list. Instances are immutable and are made only through the nested Builder. A Builder starts
 * empty, copies an existing instance through newBuilder, or is filled by restore from a PbStore
 * keyed by the Values and Stores addresses. store writes those same keys back, and toString prints
 * that stored form. Equality and hashing cover all five fields, and the hash is cached after its
 * first computation.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxRequestRouterOptions
    implements PbToStoreConvertible
{

  // class shared constants
  private static final AnfeIpcxRequestRouterOptions DEFAULT_INSTANCE =
      new AnfeIpcxRequestRouterOptions(Builder.newInstance());

  // class properties
  public static AnfeIpcxRequestRouterOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // restoration
  public static AnfeIpcxRequestRouterOptions restore(final PbStore store)
      throws PbRestorationException
  {
    // Any PbRestorationException from Builder.restore propagates to the caller. The list type's
    // restore relies on this to skip an entry it cannot read.
    return Builder.restore(store)
        .build();
  }

  // instance variables
  private final PbOptional<CsObjectRecordName> id;
  private final PbOptional<CsObjectRecordName> operationalStateConditionId;
  private final PbOptional<CsObjectRecordName> incomingEdgeSipTransportId;
  private final PbOptional<CsObjectRecordName> outgoingEdgeSipTransportId;
  private final AnfeIpcxRequestRouterRouteList routes;
  /**
   * Lazily cached result of hashCode. Zero means the hash has not been computed yet, so a hash
   * that really is 0 is recomputed on every call.
   */
  private int hash;

  // constructor
  private AnfeIpcxRequestRouterOptions(final Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    this.id = builder.id;
    this.operationalStateConditionId = builder.operationalStateConditionId;
    this.incomingEdgeSipTransportId = builder.incomingEdgeSipTransportId;
    this.outgoingEdgeSipTransportId = builder.outgoingEdgeSipTransportId;
    this.routes = builder.routes;
  }

  // properties
  public PbOptional<CsObjectRecordName> getId() {
    return id;
  }

  public PbOptional<CsObjectRecordName> getOperationalStateConditionId() {
    return operationalStateConditionId;
  }

  public PbOptional<CsObjectRecordName> getIncomingEdgeSipTransportId() {
    return incomingEdgeSipTransportId;
  }

  public PbOptional<CsObjectRecordName> getOutgoingEdgeSipTransportId() {
    return outgoingEdgeSipTransportId;
  }

  public AnfeIpcxRequestRouterRouteList getRoutes() {
    return routes;
  }

  // storing
  @Override
  public PbStore store(final PbStoreOptions options)
  {
    // Absent optional ids write no key at all. Restoring that store leaves those fields empty,
    // which matches the Builder's defaults.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (id.isPresent())
      storeBuilder.setValue(Values.OBJECT_NAME.getAddress(), id.get().toString());

    if (operationalStateConditionId.isPresent())
      storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), operationalStateConditionId.get().toString());

    if (incomingEdgeSipTransportId.isPresent()) {
      storeBuilder.setValue(Values.INCOMING_EDGE_SIP_TRANSPORT_ID.getAddress(),
          incomingEdgeSipTransportId.get().toString());
    }

    if (outgoingEdgeSipTransportId.isPresent())
      storeBuilder.setValue(Values.OUTGOING_EDGE_SIP_TRANSPORT_ID.getAddress(),
          outgoingEdgeSipTransportId.get().toString());

    // Routes are always written, so an empty route list still produces a routes sub-store.
    storeBuilder.setStore(Stores.ROUTES.getAddress(), routes.store());

    return storeBuilder.build();
  }

  // conversion
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  // object functions
  @Override
  public int hashCode()
  {
    // The fields are final, so if two threads race here both compute the same value and the
    // unsynchronised write to hash is harmless.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + id.hashCode();
      result = prime * result + operationalStateConditionId.hashCode();
      result = prime * result + incomingEdgeSipTransportId.hashCode();
      result = prime * result + outgoingEdgeSipTransportId.hashCode();
      result = prime * result + routes.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    // identity check
    if (this == obj)
      return true;

    // type check and cast
    if (!(obj instanceof AnfeIpcxRequestRouterOptions))
      return false;
    final AnfeIpcxRequestRouterOptions other = (AnfeIpcxRequestRouterOptions) obj;

    // lazy hash check
    if (hash != 0 && other.hash != 0 && hash != other.hash)
      return false;


    if (!id.equals(other.id))
      return false;
    if (!operationalStateConditionId.equals(other.operationalStateConditionId))
      return false;
    if (!incomingEdgeSipTransportId.equals(other.incomingEdgeSipTransportId))
      return false;
    if (!outgoingEdgeSipTransportId.equals(other.outgoingEdgeSipTransportId))
      return false;
    if (!routes.equals(other.routes))
      return false;

    return true;
  }

  @Override
  public String toString()
  {
    // Reuses the store format, so the text lists only the ids that are present plus the routes.
    return store(PbStoreOptions.TO_STRING_INSTANCE)
        .toString();
  }

  // internal enumerations for storing
  public static enum Values
      implements PbStoreField
  {
    /**
     * The Java constant name differs from its stored key: OBJECT_NAME is stored as "id" and
     * CS_CONDITION_NAME as "operationalStateConditionId".
     */
    OBJECT_NAME                 ("id"),
    CS_CONDITION_NAME           ("operationalStateConditionId"),
    INCOMING_EDGE_SIP_TRANSPORT_ID("incomingEdgeSipTransportId"),
    OUTGOING_EDGE_SIP_TRANSPORT_ID("outgoingEdgeSipTransportId");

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

  public static enum Stores
      implements PbStoreField
  {
    /**
     * Holds the address of the nested store, as opposed to the plain string values in Values.
     */
    ROUTES("routes");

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

  // object creation
  public static final class Builder
  {
    // class properties
    public static Builder newInstance() {
      return new Builder();
    }

    // conversion
    public static Builder copyOf(final AnfeIpcxRequestRouterOptions source) {
      return new Builder(source);
    }

    // restoration
    public static Builder restore(final PbStore store)
        throws PbRestorationException
    {
      // Fields missing from the store keep the Builder defaults: empty ids and the empty route
      // list.
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // An id string that CsObjectRecordName.fromString does not accept leaves id empty without
      // raising an error.
      final PbOptional<CsObjectRecordName> id =
          CsObjectRecordName.fromString(store.getValue(Values.OBJECT_NAME.getAddress()));
      if (id.isPresent())
        builder.setId(id);

      final PbOptional<String> csConditionNameString = store.getValue(Values.CS_CONDITION_NAME.getAddress());
      // Unlike the other ids, a condition name that is present but does not parse aborts the whole
      // restore with PbRestorationException.
      if (csConditionNameString.isPresent()) {
        final PbOptional<CsObjectRecordName> csConditionName = CsObjectRecordName.fromString(csConditionNameString);
        if (!csConditionName.isPresent()) {
          throw PbRestorationException.newInstance(
              "Invalid value for: " + Values.CS_CONDITION_NAME.getAddress());
        }

        builder.setOperationalStateConditionId(csConditionName);
      }

      final PbOptional<CsObjectRecordName> operationalStateConditionId = CsObjectRecordName.fromString(
          store.getValue(Values.CS_CONDITION_NAME.getAddress()));
      if (operationalStateConditionId.isPresent())
        builder.setOperationalStateConditionId(operationalStateConditionId);

      // An unparsable transport id is silently left empty, the same as a missing one.
      final PbOptional<CsObjectRecordName> incomingEdgeSipTransportId =
          CsObjectRecordName.fromString(store.getValue(Values.INCOMING_EDGE_SIP_TRANSPORT_ID.getAddress()));
      if (incomingEdgeSipTransportId.isPresent()) {
        builder.setIncomingEdgeSipTransportId(incomingEdgeSipTransportId);
      }

      final PbOptional<CsObjectRecordName> outgoingEdgeSipTransportId =
          CsObjectRecordName.fromString(store.getValue(Values.OUTGOING_EDGE_SIP_TRANSPORT_ID.getAddress()));
      if (outgoingEdgeSipTransportId.isPresent())
        builder.setOutgoingEdgeSipTransportId(outgoingEdgeSipTransportId);

      // When the routes sub-store is absent, the route list stays empty. When it is present, it is
      // handed to the route list's own restore.
      final PbOptional<PbStore> routesStore = store.getStore(Stores.ROUTES.getAddress());
      if (routesStore.isPresent())
        builder.setRoutes(AnfeIpcxRequestRouterRouteList.restore(routesStore.get()));

      return builder;
    }

    // instance variables
    private PbOptional<CsObjectRecordName> id = PbOptional.<CsObjectRecordName>empty();
    private PbOptional<CsObjectRecordName> operationalStateConditionId = PbOptional.<CsObjectRecordName>empty();
    private PbOptional<CsObjectRecordName> incomingEdgeSipTransportId = PbOptional.<CsObjectRecordName>empty();
    private PbOptional<CsObjectRecordName> outgoingEdgeSipTransportId = PbOptional.<CsObjectRecordName>empty();
    private AnfeIpcxRequestRouterRouteList routes = AnfeIpcxRequestRouterRouteList.getEmptyInstance();

    // constructor
    private Builder()
    {
      // do nothing
    }

    /**
     * Takes over the source's field values directly, so the built copy equals the source until a
     * setter replaces a field.
     */
    private Builder(final AnfeIpcxRequestRouterOptions source)
    {
      PbArguments.checkNotNull(source, "source");

      this.id = source.id;
      this.operationalStateConditionId = source.operationalStateConditionId;
      this.incomingEdgeSipTransportId = source.incomingEdgeSipTransportId;
      this.outgoingEdgeSipTransportId = source.outgoingEdgeSipTransportId;
      this.routes = source.routes;
    }

    // properties
    public PbOptional<CsObjectRecordName> getId() {
      return id;
    }

    public Builder setId(final PbOptional<CsObjectRecordName> id)
    {
      PbArguments.checkNotNull(id, "id");
      this.id = id;
      return this;
    }

    /**
     * Convenience overload that wraps the name in PbOptional.of for the optional-taking setter
     * above.
     */
    public Builder setId(final CsObjectRecordName id) {
      return setId(PbOptional.of(id));
    }

    public PbOptional<CsObjectRecordName> getOperationalStateConditionId() {
      return operationalStateConditionId;
    }

    public Builder setOperationalStateConditionId(final PbOptional<CsObjectRecordName> operationalStateConditionId)
    {
      PbArguments.checkNotNull(operationalStateConditionId, "operationalStateConditionId");
      this.operationalStateConditionId = operationalStateConditionId;
      return this;
    }

    public Builder setOperationalStateConditionId(final CsObjectRecordName operationalStateConditionId) {
      return setOperationalStateConditionId(PbOptional.of(operationalStateConditionId));
    }

    public PbOptional<CsObjectRecordName> getIncomingEdgeSipTransportId() {
      return incomingEdgeSipTransportId;
    }

    public Builder setIncomingEdgeSipTransportId(final PbOptional<CsObjectRecordName> incomingEdgeSipTransportId)
    {
      PbArguments.checkNotNull(incomingEdgeSipTransportId, "incomingEdgeSipTransportId");
      this.incomingEdgeSipTransportId = incomingEdgeSipTransportId;
      return this;
    }

    public PbOptional<CsObjectRecordName> getOutgoingEdgeSipTransportId() {
      return outgoingEdgeSipTransportId;
    }

    public Builder setOutgoingEdgeSipTransportId(final PbOptional<CsObjectRecordName> outgoingEdgeSipTransportId)
    {
      PbArguments.checkNotNull(outgoingEdgeSipTransportId, "outgoingEdgeSipTransportId");
      this.outgoingEdgeSipTransportId = outgoingEdgeSipTransportId;
      return this;
    }

    public AnfeIpcxRequestRouterRouteList getRoutes() {
      return routes;
    }

    public Builder setRoutes(final AnfeIpcxRequestRouterRouteList routes)
    {
      PbArguments.checkNotNull(routes, "routes");
      this.routes = routes;
      return this;
    }

    // object creation
    public AnfeIpcxRequestRouterOptions build() {
      // Each call creates a new immutable instance, so later setter calls do not affect objects
      // already built.
      return new AnfeIpcxRequestRouterOptions(this);
    }

    // storing
    public PbStore store(final PbStoreOptions options) {
      // Builds a fresh instance on every call, so a store reflects the Builder's current fields.
      return build().store(options);
    }

    // object functions
    @Override
    public int hashCode() {
      // Because a new instance is built each time, nothing is cached here and the hash is
      // recomputed on every call.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      // identity check
      if (this == obj)
        return true;

      // type check and cast
      if (!(obj instanceof Builder))
        return false;
      final Builder other = (Builder) obj;

      // Builders compare by the value of what they would build, so two separately filled Builders
      // with the same fields are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

}
