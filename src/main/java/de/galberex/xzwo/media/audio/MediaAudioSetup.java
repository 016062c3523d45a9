/*
 * Holds an audio capability list and converts it to and from a PbStore. Instances come only
 * through the nested Builder, which starts from the empty capability list, from an existing setup,
 * or from a store; build() hands the builder's current list to the private constructor. store()
 * nests the list's own store under the "capabilities" address, and restore reads that address
 * back. The hash is computed lazily and cached, and equals uses it to reject early.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class MediaAudioSetup
{
  ////////// Default instance //////////

  private static final MediaAudioSetup DEFAULT_INSTANCE = new MediaAudioSetup(Builder.newInstance());

  /**
   * Shared instance built from a fresh builder, so its capability list is the empty list instance.
   */
  public static MediaAudioSetup getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  ////////// Store //////////

  private enum Stores implements PbStoreField
  {
    CAPABILITIES("capabilities");

    private final PbStoreAddress address;

    private Stores(String address)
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

  /**
   * A store without a capabilities entry restores to a setup equal to the default instance.
   */
  public static MediaAudioSetup restore(PbStore store)
  {
    return Builder.restore(store).build();
  }

  ////////// Object //////////

  private final MediaAudioCapabilityList capabilities;

  private MediaAudioSetup(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    capabilities = builder.capabilities;
  }

  public MediaAudioCapabilityList getCapabilities()
  {
    return capabilities;
  }

  /**
   * The options are passed on unchanged to the capability list's own store, which fills the nested
   * entry.
   */
  public PbStore store(PbStoreOptions storeOptions)
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(Stores.CAPABILITIES.getAddress(), capabilities.store(storeOptions));
    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  ////////// Hash code //////////

  private int hash;

  /**
   * Zero means not yet computed, and the 31-based result is then cached in hash. If the real hash
   * is 0, it is recomputed on every call and gives the same value each time.
   */
  @Override
  public int hashCode()
  {
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;

      result = (prime * result) + capabilities.hashCode();

      hash = result;
    }

    return result;
  }

  ////////// Equals //////////

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (!(obj instanceof MediaAudioSetup))
    {
      return false;
    }

    MediaAudioSetup other = (MediaAudioSetup) obj;

    // Two cached hashes that differ prove inequality without comparing the lists. A zero cache on
    // either side skips this shortcut.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
    {
      return false;
    }

    if (!capabilities.equals(other.capabilities))
    {
      return false;
    }

    return true;
  }

  ////////// To string //////////

  @Override
  public String toString()
  {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  ////////// Builder //////////

  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(MediaAudioSetup source)
    {
      return new Builder(source);
    }

    /**
     * Only a present capabilities entry replaces the builder's default empty list, and no other
     * address is read.
     */
    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      PbOptional<PbStore> capabilitiesStore = store.getStore(Stores.CAPABILITIES.getAddress());
      if (capabilitiesStore.isPresent())
      {
        builder.setCapabilities(MediaAudioCapabilityList.restore(capabilitiesStore.get()));
      }

      return builder;
    }

    /**
     * Defaults to the empty list, and setCapabilities rejects null, so the builder never holds
     * null.
     */
    private MediaAudioCapabilityList capabilities = MediaAudioCapabilityList.getEmptyInstance();

    private Builder()
    {
      // Nothing
    }

    private Builder(MediaAudioSetup source)
    {
      PbArguments.checkNotNull(source, "source");

      capabilities = source.capabilities;
    }

    public MediaAudioCapabilityList getCapabilities()
    {
      return capabilities;
    }

    public Builder setCapabilities(MediaAudioCapabilityList capabilities)
    {
      PbArguments.checkNotNull(capabilities, "capabilities");

      this.capabilities = capabilities;
      return this;
    }

    public MediaAudioSetup build()
    {
      return new MediaAudioSetup(this);
    }

    public PbStore store(PbStoreOptions storeOptions)
    {
      return build().store(storeOptions);
    }

    ////////// Hash code AND equals //////////

    @Override
    public int hashCode()
    {
      // Builders hash and compare by building a setup each time, so the result follows the
      // builder's list at the moment of the call.
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (!(obj instanceof Builder))
      {
        return false;
      }

      Builder other = (Builder) obj;

      return build().equals(other.build());
    }

    ////////// To string //////////

    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
