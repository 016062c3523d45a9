/*
 * A base transport connection that holds a type, an optional record-name id and an optional
 * display name, and is the entry point for PbStore conversion. restore reads the type key and
 * hands the whole store to the restore method of the subclass for that type. store(options)
 * switches on the instance's type and casts itself to the class the switch names. The runtime
 * class must therefore be that class, or the cast throws ClassCastException. For NONE, the base
 * class itself writes only the id and display name.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.UnimplementedEnumError;

public class AnfeIpcxTransportConnection implements PbToStoreConvertible
{
  /**
   * Starts with the id and display name empty, the same as the one-argument constructor.
   */
  public static AnfeIpcxTransportConnection newInstance(AnfeIpcxTransportConnectionType type)
  {
    return new AnfeIpcxTransportConnection(type, PbOptional.empty(), PbOptional.empty());
  }

  /**
   * Public, so the same keys are shared beyond this class. TYPE is the key that restore dispatches
   * on.
   */
  public static enum Values implements PbStoreField
  {
    TYPE("type"),
    ID("id"),
    DISPLAY_NAME("displayName");

    private final PbStoreAddress address;

    Values(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }

  protected final AnfeIpcxTransportConnectionType type;
  protected final PbOptional<CsObjectRecordName> id;
  protected final PbOptional<String> displayName;

  /**
   * Stores the three values as given, without null checks.
   */
  public AnfeIpcxTransportConnection(AnfeIpcxTransportConnectionType type,
    PbOptional<CsObjectRecordName> id, PbOptional<String> displayName)
  {
    this.type = type;
    this.id = id;
    this.displayName = displayName;
  }

  public AnfeIpcxTransportConnection(AnfeIpcxTransportConnectionType type)
  {
    this.type = type;
    this.id = PbOptional.empty();
    this.displayName = PbOptional.empty();
  }

  public AnfeIpcxTransportConnectionType getType()
  {
    return type;
  }

  public PbOptional<CsObjectRecordName> getId()
  {
    return id;
  }

  public PbOptional<String> getDisplayName()
  {
    return displayName;
  }

  /**
   * Reads the type key first and dispatches to the matching subclass restore. A store without type
   * key is an untyped connection (id and display name only, as store writes it); a type key that
   * fromString does not return as present raises a missing-address exception.
   */
  public static AnfeIpcxTransportConnection restore(PbStore store)
    throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");

    PbOptional<AnfeIpcxTransportConnectionType> type = AnfeIpcxTransportConnectionType
      .fromString(store.getValue(Values.TYPE.getAddress()));
    // Checks the raw value, not the parsed type. A store with no type key takes the untyped
    // branch, while one whose type value does not parse falls through to the exception below.
    if (!store.getValue(Values.TYPE.getAddress()).isPresent())
    {
      return new AnfeIpcxTransportConnection(AnfeIpcxTransportConnectionType.NONE,
        CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress())),
        store.getValue(Values.DISPLAY_NAME.getAddress()));
    }
    if (!type.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(Values.TYPE
        .getAddress());
    }

    final AnfeIpcxTransportConnection transportConnection;
    // Each subclass restore receives the full store, including the type key, and reads its own
    // fields from it.
    switch (type.get())
    {
    case LOAD_BALANCING:
      transportConnection = AnfeIpcxSipLoadBalancingOptions.restore(store);
      break;
    case PLAIN:
      transportConnection = AnfeIpcxPlainTransportConnection.restore(store);
      break;
    case SIP_REGISTRATION:
      transportConnection = AnfeIpcxSipUserAgentRegistrationOptions
        .restore(store);
      break;
    case SRV_LOAD_BALANCER:
      transportConnection = AnfeIpcxSrvLoadBalancerOptions.restore(store);
      break;
    case STANDARD:
      transportConnection = AnfeIpcxStandardTransportConnection
        .restore(store);
      break;
    // Reached for any parsed type that has no case above, NONE among them.
    default:
      throw new UnimplementedEnumError(type.get());
    }

    return transportConnection;
  }

  @Override
  public PbStore store(PbStoreOptions options)
  {
    final PbStore store;
    // Each cast below throws ClassCastException when this object is not an instance of the class
    // that the case names.
    switch (type)
    {
    case LOAD_BALANCING:
      store = ((AnfeIpcxSipLoadBalancingOptions) this).store(options);
      break;
    case PLAIN:
      store = ((AnfeIpcxPlainTransportConnection) this).store(options);
      break;
    case SIP_REGISTRATION:
      store = ((AnfeIpcxPlainTransportConnection) this).store(options);
      break;
    case SRV_LOAD_BALANCER:
      store = ((AnfeIpcxSrvLoadBalancerOptions) this).store(options);
      break;
    case STANDARD:
      store = ((AnfeIpcxStandardTransportConnection) this).store(options);
      break;
    // Untyped connections store only id and display name. No type key is written; restore() reads
    // such a store as untyped.
    case NONE:
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      if (id.isPresent())
      {
        storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
      }
      if (displayName.isPresent())
      {
        storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
      }

      store = storeBuilder.build();
      break;
    // Reached only for a constant added later without a case here, since every current constant
    // has one.
    default:
      throw new UnimplementedEnumError(type);
    }

    return store;
  }
}
