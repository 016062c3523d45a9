/*
 * Immutable value that adds an optional user key, remote address and remote user agent to the
 * PbOriginator base state. Instances come from the nested Builder. store and storeImpl turn an
 * instance into a PbStore, and Builder.restore rebuilds it by reading the same addresses storeImpl
 * writes. equals, hashCode and compareTo each handle the base class part first and then the three
 * fields in a fixed order. Friend.startup registers the restore factory under TYPE with
 * PbOriginator, and Friend.shutdown removes that entry.
 */
package de.galberex.ipcx_ws;

import de.galberex.xzwo.in.InAddress;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrUserKey;

public final class IpcxWsOriginator extends PbOriginator
{
  /**
   * Factory handed to PbOriginator by Friend.startup; it returns an unbuilt Builder, so the caller
   * can still adjust fields before calling build.
   */
  public static final PbRestoreThrowableFactory<IpcxWsOriginator.Builder> RESTORE_FACTORY = (store, options) -> IpcxWsOriginator.Builder.restore(store, options);
  public static final String TYPE = "IPCX_WS_ORIGINATOR";

  /**
   * Restores and builds in one step; a field absent from the store becomes an empty optional
   * instead of an error, because Builder.restoreImpl only sets values that are present.
   */
  public static IpcxWsOriginator restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
  {
    return IpcxWsOriginator.Builder.restore(store, options).build();
  }

  private final PbOptional<UsrUserKey> userKey;
  private final PbOptional<InAddress> remoteAddress;
  private final PbOptional<String> remoteUserAgent;

  /**
   * Cached hash code where 0 means not yet computed, so an object whose real hash is 0 is
   * recomputed on every call.
   */
  private int hash;

  /**
   * Fields are taken from the builder as they are; the builder starts them empty and its setters
   * refuse null optionals, so each field here is non-null.
   */
  private IpcxWsOriginator(IpcxWsOriginator.Builder builder)
  {
    super(builder);

    PbArguments.checkNotNull(builder, "builder");
    this.userKey = builder.userKey;
    this.remoteAddress = builder.remoteAddress;
    this.remoteUserAgent = builder.remoteUserAgent;
  }

  @Override
  public String getType()
  {
    return TYPE;
  }

  public PbOptional<UsrUserKey> getUserKey()
  {
    return userKey;
  }

  public PbOptional<InAddress> getRemoteAddress()
  {
    return remoteAddress;
  }

  public PbOptional<String> getRemoteUserAgent()
  {
    return remoteUserAgent;
  }

  @Override
  public PbStore store(PbStoreOptions options)
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeImpl(storeBuilder, options);
    return storeBuilder.build();
  }

  @Override
  public IpcxWsOriginator.Builder newBuilder()
  {
    return IpcxWsOriginator.Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    // Lazy computation: start at 1, let hashCodeImpl fold in the base and field hashes with prime
    // 31, then cache the result in hash.
    int result = this.hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = hashCodeImpl(prime, result);
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof IpcxWsOriginator))
    {
      return false;
    }
    IpcxWsOriginator other = (IpcxWsOriginator)obj;
    // Shortcut: when both hashes are already cached and differ, the objects cannot be equal, so
    // the field comparison is skipped; a 0 on either side means unknown and falls through to
    // equalsImpl.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
    {
      return false;
    }
    if (!equalsImpl(other))
    {
      return false;
    }
    return true;
  }

  @Override
  public int compareTo(PbOriginator o)
  {
    // The base comparison decides first; only when it returns 0 must o be an IpcxWsOriginator, and
    // the assertion guards the cast below.
    int result = super.compareImpl(o);
    if (result != 0)
    {
      return result;
    }
    PbAsserts.assertInstanceOf(o instanceof IpcxWsOriginator, "o", IpcxWsOriginator.class);
    return compareImpl((IpcxWsOriginator)o);
  }

  @Override
  public String toString()
  {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options)
  {
    // Base fields are written first; then each optional field is written only when present, so an
    // empty field leaves its address unset and restoreImpl reads it back as empty.
    super.storeImpl(storeBuilder, options);
    if (this.userKey.isPresent())
    {
      storeBuilder.setStore(Stores.USER_KEY.getAddress(), this.userKey.get().store(options));
    }
    if (this.remoteAddress.isPresent())
    {
      // The address is stored as its toString text and read back through InAddress.fromString, so
      // the two forms must round-trip.
      storeBuilder.setValue(Values.REMOTE_ADDRESS.getAddress(), this.remoteAddress.get().toString());
    }
    if (this.remoteUserAgent.isPresent())
    {
      storeBuilder.setValue(Values.REMOTE_USER_AGENT.getAddress(), this.remoteUserAgent.get());
    }
  }

  @Override
  protected int hashCodeImpl(int prime, int result)
  {
    result = super.hashCodeImpl(prime, result);
    // Each step multiplies the running value by 31 and adds one field hash, e.g. a base result r
    // becomes 31*r + userKey.hashCode(); the same three fields as equalsImpl are used, so equal
    // objects hash alike.
    result = prime * result + this.userKey.hashCode();
    result = prime * result + this.remoteAddress.hashCode();
    result = prime * result + this.remoteUserAgent.hashCode();
    return result;
  }

  protected boolean equalsImpl(IpcxWsOriginator other)
  {
    if (!super.equalsImpl(other))
    {
      return false;
    }
    if (!this.userKey.equals(other.userKey))
    {
      return false;
    }
    if (!this.remoteAddress.equals(other.remoteAddress))
    {
      return false;
    }
    if (!this.remoteUserAgent.equals(other.remoteUserAgent))
    {
      return false;
    }
    return true;
  }

  protected int compareImpl(IpcxWsOriginator other)
  {
    int result = super.compareImpl(other);
    // Each PbObjects.compare call receives the running result, so after the base part the fields
    // are consulted in the order user key, remote address, user agent.
    result = PbObjects.compare(result, this.userKey, other.userKey);
    result = PbObjects.compare(result, this.remoteAddress, other.remoteAddress);
    result = PbObjects.compare(result, this.remoteUserAgent, other.remoteUserAgent);
    return result;
  }

  public static final class Builder extends PbOriginator.Builder
  {
    public static IpcxWsOriginator.Builder newInstance()
    {
      return new IpcxWsOriginator.Builder();
    }

    /**
     * The builder starts with the same optional references as the source; its setters replace them
     * instead of changing them, so the source is left as it was.
     */
    public static IpcxWsOriginator.Builder copyOf(IpcxWsOriginator source)
    {
      return new IpcxWsOriginator.Builder(source);
    }

    public static IpcxWsOriginator.Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
    {
      PbArguments.checkNotNull(store, "store");
      IpcxWsOriginator.Builder builder = newInstance();
      restoreImpl(builder, store, options);
      return builder;
    }

    /**
     * Reads the base fields, then the user key sub-store, the remote address text and the user
     * agent text; each is set on the builder only when present, so missing entries keep the
     * builder's empty defaults.
     */
    protected static void restoreImpl(IpcxWsOriginator.Builder builder, PbStore store, PbRestoreOptions options) throws PbRestorationException
    {
      PbOriginator.Builder.restoreImpl(builder, store);
      PbOptional<PbStore> userKeyStore = store.getStore(Stores.USER_KEY.getAddress());
      if (userKeyStore.isPresent())
      {
        builder.setUserKey(UsrUserKey.restore(userKeyStore.get(), options));
      }
      PbOptional<InAddress> remoteAddress = InAddress.fromString(store.getValue(IpcxWsOriginator.Values.REMOTE_ADDRESS.getAddress()));
      if (remoteAddress.isPresent())
      {
        builder.setRemoteAddress(remoteAddress);
      }
      PbOptional<String> remoteUserAgent = store.getValue(IpcxWsOriginator.Values.REMOTE_USER_AGENT.getAddress());
      if (remoteUserAgent.isPresent())
      {
        builder.setRemoteUserAgent(remoteUserAgent);
      }
    }

    private PbOptional<UsrUserKey> userKey;
    private PbOptional<InAddress> remoteAddress;
    private PbOptional<String> remoteUserAgent;

    private Builder()
    {
      super();

      // A new builder starts with all three fields empty, so building without setters gives an
      // originator with only the base state.
      this.userKey = PbOptional.empty();
      this.remoteAddress = PbOptional.empty();
      this.remoteUserAgent = PbOptional.empty();
    }

    private Builder(IpcxWsOriginator source)
    {
      super();

      PbArguments.checkNotNull(source, "source");
      this.userKey = source.userKey;
      this.remoteAddress = source.remoteAddress;
      this.remoteUserAgent = source.remoteUserAgent;
    }

    @Override
    public String getType()
    {
      return TYPE;
    }

    public PbOptional<UsrUserKey> getUserKey()
    {
      return userKey;
    }

    /**
     * An empty optional clears the field; null is rejected. The plain-value overload wraps its
     * argument with PbOptional.of.
     */
    public IpcxWsOriginator.Builder setUserKey(PbOptional<UsrUserKey> userKey)
    {
      PbArguments.checkNotNull(userKey, "userKey");
      this.userKey = userKey;
      return this;
    }

    public IpcxWsOriginator.Builder setUserKey(UsrUserKey userKey)
    {
      return setUserKey(PbOptional.of(userKey));
    }

    public PbOptional<InAddress> getRemoteAddress()
    {
      return remoteAddress;
    }

    public IpcxWsOriginator.Builder setRemoteAddress(PbOptional<InAddress> remoteAddress)
    {
      PbArguments.checkNotNull(remoteAddress, "remoteAddress");
      this.remoteAddress = remoteAddress;
      return this;
    }

    public IpcxWsOriginator.Builder setRemoteAddress(InAddress remoteAddress)
    {
      return setRemoteAddress(PbOptional.of(remoteAddress));
    }

    public PbOptional<String> getRemoteUserAgent()
    {
      return remoteUserAgent;
    }

    public IpcxWsOriginator.Builder setRemoteUserAgent(PbOptional<String> remoteUserAgent)
    {
      PbArguments.checkNotNull(remoteUserAgent, "remoteUserAgent");
      this.remoteUserAgent = remoteUserAgent;
      return this;
    }

    public IpcxWsOriginator.Builder setRemoteUserAgent(String remoteUserAgent)
    {
      return setRemoteUserAgent(PbOptional.of(remoteUserAgent));
    }

    @Override
    public IpcxWsOriginator build()
    {
      return new IpcxWsOriginator(this);
    }
  }

  /**
   * Store addresses of the plain text fields, shared by storeImpl and restoreImpl; renaming one
   * changes the stored format in both directions.
   */
  private static enum Values
      implements PbStoreField
  {
    REMOTE_ADDRESS("remoteAddress"),

    REMOTE_USER_AGENT("remoteUserAgent");

    private final PbStoreAddress address;

    Values(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return this.address;
    }
  }

  /**
   * Sub-store address under which the user key's own store is nested.
   */
  private static enum Stores
      implements PbStoreField
  {
    USER_KEY("userKey");

    private final PbStoreAddress address;

    Stores(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return this.address;
    }
  }

  /**
   * startup registers RESTORE_FACTORY under TYPE with PbOriginator, and shutdown removes the entry
   * for the same key, so the two are called as a pair.
   */
  public static interface Friend
  {
    public static void startup()
    {
      PbOriginator.registerRestoreFactory(IpcxWsOriginator.TYPE, IpcxWsOriginator.RESTORE_FACTORY);
    }

    public static void shutdown()
    {
      PbOriginator.deregisterRestoreFactory(IpcxWsOriginator.TYPE);
    }
  }
}
