/*
 * Holds the settings for a resource file download: a resource name, a positive queue size and an
 * unsigned buffer size, converted to and from a PbStore under the three keys in Values. Instances
 * are immutable apart from a cached hash; the one-argument factory fills in a queue size of 2 and
 * a buffer size of 64 * 1024 = 65536.
 */
package de.galberex.anfe.frontend.Resource;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

public final class ResourceFileToDownloadJnaOptions
{
  /**
   * Used by the short factory and by restore when the store holds no valid queue size.
   */
  private static PbIntPositive MAX_QUEUE_SIZE_DEFAULT = PbIntPositive.valueOf(2);
  
  public static ResourceFileToDownloadJnaOptions newInstance(
      final ResName filename)
  {
    return newInstance(filename, MAX_QUEUE_SIZE_DEFAULT, PbIntUnsigned.valueOf(64 * 1024));
  }

  public static ResourceFileToDownloadJnaOptions newInstance(
      final ResName filename,
      final PbIntPositive maxQueueSize,
      final PbIntUnsigned bufferSize)
  {
    return new ResourceFileToDownloadJnaOptions(filename, maxQueueSize, bufferSize);
  }

  /**
   * Rebuilds options from a store written by store(); name and buffer size are required and raise
   * a missing-address error when absent or not convertible, while a missing queue size falls back
   * to 2, e.g. a store with only resName and bufferSize 4096 gives queue size 2.
   */
  public static ResourceFileToDownloadJnaOptions restore(final PbStore store)
      throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");

    final PbOptional<ResName> resName = ResName.fromString(store.getValue(Values.RES_NAME.getAddress()));

    if (!resName.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.RES_NAME.getAddress());
    }

    final PbOptional<PbIntPositive> maxQueueSize = PbIntPositive.fromInt(store.getValueInt(Values.MAX_QUEUE_SIZE.getAddress()));
    final PbOptional<PbIntUnsigned> bufferSize = PbIntUnsigned.fromInt(store.getValueInt(Values.BUFFER_SIZE.getAddress()));
    
    if (!bufferSize.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.BUFFER_SIZE.getAddress());
    }

    return newInstance(resName.get(), maxQueueSize.orElse(MAX_QUEUE_SIZE_DEFAULT), bufferSize.get());
  }

  private final ResName resName;
  private final PbIntPositive maxQueueSize;
  private final PbIntUnsigned bufferSize;

  /**
   * Cached hash; 0 means not yet computed, so a real hash of 0 is recomputed on each call.
   */
  private int hash;

  private ResourceFileToDownloadJnaOptions(final ResName resName,
      final PbIntPositive maxQueueSize,
      final PbIntUnsigned bufferSize)
  {
    // Name and buffer size must be non-null; hashCode and equals dereference both.
    PbArguments.checkNotNull(resName, "resName");
    PbArguments.checkNotNull(bufferSize, "bufferSize");

    this.resName = resName;
    this.maxQueueSize = maxQueueSize;
    this.bufferSize = bufferSize;
  }

  public ResName getResName()
  {
    return this.resName;
  }

  public PbIntPositive getMaxQueueSize()
  {
    return this.maxQueueSize;
  }

  public PbIntUnsigned getBufferSize()
  {
    return this.bufferSize;
  }

  public PbStore store()
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Writes all three fields as the string and int values that restore reads back.
    storeBuilder.setValue(Values.RES_NAME.getAddress(), this.resName.encode());
    storeBuilder.setValueInt(Values.MAX_QUEUE_SIZE.getAddress(), this.maxQueueSize.intValue());
    storeBuilder.setValueInt(Values.BUFFER_SIZE.getAddress(), this.bufferSize.intValue());

    return storeBuilder.build();
  }

  @Override
  public int hashCode()
  {
    // Combines name and buffer size only; options differing only in queue size share a hash, which
    // still agrees with equals because equal objects have equal name and buffer size.
    int result = this.hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.resName.hashCode();
      result = prime * result + this.bufferSize.hashCode();

      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof ResourceFileToDownloadJnaOptions)) {
      return false;
    }

    final ResourceFileToDownloadJnaOptions other = (ResourceFileToDownloadJnaOptions) obj;
    // When both hashes are already cached and differ the objects cannot be equal; an uncached hash
    // of 0 skips this shortcut.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.resName.equals(other.resName)) {
      return false;
    }

    if (!this.maxQueueSize.equals(other.maxQueueSize)) {
      return false;
    }
    
    if (!this.bufferSize.equals(other.bufferSize)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    // Shows the stored form, so the text lists the same keys store writes.
    return store().toString();
  }

  /**
   * Store keys for the three fields; each address is built once per constant.
   */
  private static enum Values implements PbStoreField
  {
    RES_NAME("resName"),
    MAX_QUEUE_SIZE("maxQueueSize"),
    BUFFER_SIZE("bufferSize");

    private final PbStoreAddress address;

    private Values(final String address)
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
