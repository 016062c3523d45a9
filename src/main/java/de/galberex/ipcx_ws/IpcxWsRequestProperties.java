/*
 * Request properties type for the WebSocket transport that adds no fields of its own. All state
 * lives in IpcxRequestProperties, and every store, hash, equality and comparison step delegates to
 * it. It differs from the base only by its TYPE tag, under which _startup registers its restore
 * factory and _shutdown removes it. A shared default instance built from an empty builder serves
 * callers that need no specific properties.
 */
package de.galberex.ipcx_ws;

import de.galberex.ipcx.IpcxRequestProperties;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class IpcxWsRequestProperties extends IpcxRequestProperties
{
  public static final PbRestoreThrowableFactory<IpcxWsRequestProperties.Builder> RESTORE_FACTORY = (store, options) -> IpcxWsRequestProperties.Builder.restore(store, options);
  public static final String TYPE = "IPCX_WS_REQUEST_PROPERTIES";

  /**
   * Built once at class load from a fresh builder, so it carries only the base class defaults;
   * getDefaultInstance returns this same object on every call.
   */
  private static final IpcxWsRequestProperties DEFAULT_INSTANCE = new IpcxWsRequestProperties(IpcxWsRequestProperties.Builder.newInstance());

  public static IpcxWsRequestProperties getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static IpcxWsRequestProperties restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
  {
    return IpcxWsRequestProperties.Builder.restore(store, options).build();
  }

  /**
   * Registers RESTORE_FACTORY with IpcxRequestProperties under TYPE; _shutdown removes that same
   * key through the inherited deregisterRestoreFactory.
   */
  public static void _startup()
  {
    IpcxRequestProperties.registerRestoreFactory(TYPE, RESTORE_FACTORY);
  }

  public static void _shutdown()
  {
    deregisterRestoreFactory(TYPE);
  }

  /**
   * Cached hash code; 0 means not yet computed.
   */
  private int hash;

  private IpcxWsRequestProperties(IpcxWsRequestProperties.Builder builder)
  {
    super(builder);

    PbArguments.checkNotNull(builder, "builder");
  }

  @Override
  public String getType()
  {
    return TYPE;
  }

  @Override
  public PbStore store(PbStoreOptions options)
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeImpl(storeBuilder, options);
    return storeBuilder.build();
  }

  @Override
  public IpcxWsRequestProperties.Builder newBuilder()
  {
    return IpcxWsRequestProperties.Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    // Computed lazily from the base state with seed 1 and prime 31, then cached; if the result
    // happens to be 0 it is recomputed on each call.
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
    if (!(obj instanceof IpcxWsRequestProperties))
    {
      return false;
    }
    IpcxWsRequestProperties other = (IpcxWsRequestProperties)obj;
    // When both cached hashes are known and differ, the objects are unequal without comparing any
    // state; a 0 on either side falls through to equalsImpl.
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
  public int compareTo(IpcxRequestProperties o)
  {
    // The base comparison orders first; only on a tie must o be this type, which the assertion
    // checks before the cast.
    int result = super.compareImpl(o);
    if (result != 0)
    {
      return result;
    }
    PbAsserts.assertInstanceOf(o instanceof IpcxWsRequestProperties, "o", IpcxWsRequestProperties.class);
    return compareImpl((IpcxWsRequestProperties)o);
  }

  @Override
  public String toString()
  {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options)
  {
    // Only base fields are written, as this class adds none.
    super.storeImpl(storeBuilder, options);
  }

  @Override
  protected int hashCodeImpl(int prime, int result)
  {
    result = super.hashCodeImpl(prime, result);
    return result;
  }

  /**
   * Equality rests wholly on the base state, which matches hashCodeImpl, since that also adds
   * nothing beyond the base.
   */
  protected boolean equalsImpl(IpcxWsRequestProperties other)
  {
    if (!super.equalsImpl(other))
    {
      return false;
    }
    return true;
  }

  protected int compareImpl(IpcxWsRequestProperties other)
  {
    return super.compareImpl(other);
  }

  public static final class Builder extends IpcxRequestProperties.Builder
  {
    public static IpcxWsRequestProperties.Builder newInstance()
    {
      return new IpcxWsRequestProperties.Builder();
    }

    public static IpcxWsRequestProperties.Builder copyOf(IpcxWsRequestProperties source)
    {
      return new IpcxWsRequestProperties.Builder(source);
    }

    public static IpcxWsRequestProperties.Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
    {
      // The store must be non-null; base fields are restored into a fresh builder, which is
      // returned unbuilt so the caller can change it before build.
      PbArguments.checkNotNull(store, "store");
      IpcxWsRequestProperties.Builder builder = newInstance();
      restoreImpl(builder, store);
      return builder;
    }

    protected static void restoreImpl(IpcxWsRequestProperties.Builder builder, PbStore store) throws PbRestorationException
    {
      IpcxRequestProperties.Builder.restoreImpl(builder, store);
    }

    private Builder()
    {
      super();

    }

    private Builder(IpcxWsRequestProperties source)
    {
      super();

      PbArguments.checkNotNull(source, "source");
    }

    @Override
    public String getType()
    {
      return TYPE;
    }

    @Override
    public IpcxWsRequestProperties build()
    {
      return new IpcxWsRequestProperties(this);
    }
  }

  private static enum Values
      implements PbStoreField
  {
    ;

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
}
