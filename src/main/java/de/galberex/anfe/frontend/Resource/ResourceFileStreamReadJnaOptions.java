/*
 * Holds the immutable settings for reading a resource file stream: the resource name, the maximum
 * number of queued buffers and the size of each read buffer. store() and restore() convert these
 * settings to and from a PbStore under the three keys in Values. The reading client configures its
 * trace stream from that stored form. Equality and hashing cover all three settings.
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

public final class ResourceFileStreamReadJnaOptions {

  /**
   * A limit of 1 lets the reader hold at most one unread buffer before it waits for the consumer.
   */
  private static final PbIntPositive MAX_QUEUE_SIZE_DEFAULT = PbIntPositive.valueOf(1);

  // ======================================================================================================================
  // Options
  // ======================================================================================================================

  public static ResourceFileStreamReadJnaOptions newInstance(ResName resName) {
    // 1048576 is 1024 × 1024, so each read chunk is up to that many bytes.
    return newInstance(resName, MAX_QUEUE_SIZE_DEFAULT, PbIntUnsigned.valueOf(1048576));
  }

  public static ResourceFileStreamReadJnaOptions newInstance(ResName resName,
      PbIntPositive maxQueueSize,
      PbIntUnsigned bufferSize) {

    return new ResourceFileStreamReadJnaOptions(resName, maxQueueSize, bufferSize);
  }

  /**
   * resName and bufferSize are required, and a missing one throws a missing-address exception
   * naming its key. maxQueueSize falls back to the default.
   */
  public static ResourceFileStreamReadJnaOptions restore(PbStore store) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");

    PbOptional<ResName> resName;
    resName = ResName.fromString(store.getValue(Values.RES_NAME.getAddress()));
    if (!resName.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.RES_NAME.getAddress());
    }

    PbOptional<PbIntPositive> maxQueueSize;
    // No presence check follows, so a stored queue size that yields no value quietly becomes 1
    // instead of failing the restore.
    maxQueueSize = PbIntPositive.fromInt(store.getValueInt(Values.MAX_QUEUE_SIZE.getAddress()));

    PbOptional<PbIntUnsigned> bufferSize;
    bufferSize = PbIntUnsigned.fromInt(store.getValueInt(Values.BUFFER_SIZE.getAddress()));
    if (!bufferSize.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.BUFFER_SIZE.getAddress());
    }

    return newInstance(resName.get(), maxQueueSize.orElse(MAX_QUEUE_SIZE_DEFAULT), bufferSize.get());
  }

  private final ResName resName;
  private final PbIntPositive maxQueueSize;
  private final PbIntUnsigned bufferSize;

  private ResourceFileStreamReadJnaOptions(ResName resName,
      PbIntPositive maxQueueSize,
      PbIntUnsigned bufferSize) {
    PbArguments.checkNotNull(resName, "resName");
    PbArguments.checkNotNull(bufferSize, "bufferSize");

    this.resName = resName;
    this.maxQueueSize = maxQueueSize;
    this.bufferSize = bufferSize;
  }

  public ResName getResName() {
    return resName;
  }

  public PbIntPositive getMaxQueueSize() {
    return maxQueueSize;
  }

  public PbIntUnsigned getBufferSize() {
    return bufferSize;
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.RES_NAME.getAddress(), resName.encode());
    storeBuilder.setValueInt(Values.MAX_QUEUE_SIZE.getAddress(), maxQueueSize.intValue());
    storeBuilder.setValueInt(Values.BUFFER_SIZE.getAddress(), bufferSize.intValue());
    return storeBuilder.build();
  }

  /**
   * A cached hash where 0 means "not yet computed".
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    // A hash that really computes to 0 is recomputed on every call. The result never changes,
    // because all three fields are final.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + resName.hashCode();
      result = prime * result + maxQueueSize.hashCode();
      result = prime * result + bufferSize.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof ResourceFileStreamReadJnaOptions)) {
      return false;
    }

    ResourceFileStreamReadJnaOptions other = (ResourceFileStreamReadJnaOptions) obj;
    // Cached hashes are compared only when both have been computed. Different hashes prove
    // inequality, while equal ones still go on to the field checks.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }

    if (!resName.equals(other.resName)) {
      return false;
    }

    if (!maxQueueSize.equals(other.maxQueueSize)) {
      return false;
    }

    if (!bufferSize.equals(other.bufferSize)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Store keys for the three settings, shared by store() and restore().
   */
  private enum Values implements PbStoreField {

    RES_NAME("resName"),
    MAX_QUEUE_SIZE("maxQueueSize"),
    BUFFER_SIZE("bufferSize");

    private final PbStoreAddress address;


    Values(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
