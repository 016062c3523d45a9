/*
 * Holds an immutable upload configuration with a single setting, a maximum file size that is
 * either explicitly set or left at its default. Instances are made only through the nested
 * Builder, which starts from defaults, copies an existing config, or reads values back from a
 * PbStore. store writes the setting to a PbStore under the key held by the Values enum, and
 * restore reads it back. Builder equality, hashing and text all build a config and delegate to it.
 */
package de.galberex.anfe.soundfile;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Serializable keys
 *
 * <ul>
 * <li>{@code maxFileSize}
 * </ul>
 */
public class SoundfileUploadConfig
{
  /*
   * ----------
   * Defaults
   * ----------
   */

  private static final SoundfileUploadConfig DEFAULT_INSTANCE = new SoundfileUploadConfig(Builder.newInstance());

  public static SoundfileUploadConfig getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static SoundfileUploadConfig restore(final PbStore store)
  {
    return Builder.restore(store).build();
  }

  /**
   * 10 * 1024 * 1024 evaluates to 10485760; store writes this value when the setting is unset and
   * defaults are requested.
   */
  private static final PbIntUnsigned DEFAULT_MAX_FILE_SIZE = PbIntUnsigned.valueOf(10 * 1024 * 1024);

  public static PbIntUnsigned getMaxFileSizeDefault()
  {
    return DEFAULT_MAX_FILE_SIZE;
  }

  /*
   * ----------
   * Construction
   * ----------
   */

  private SoundfileUploadConfig(final Builder builder)
  {
    checkNotNull(builder, "builder");

    // The builder's current PbDefaultable reference is captured in a final field, so later setter
    // calls on the same builder do not alter a config already built.
    this.maxFileSize = builder.maxFileSize;
  }

  /*
   * ----------
   * External interface
   * ----------
   */

  public PbDefaultable<PbIntUnsigned> getMaxFileSize()
  {
    return maxFileSize;
  }

  public PbStore store(final boolean includeDefaults)
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // An unset value is written only when includeDefaults is true, and then as 10485760; an
    // explicitly set value is always written.
    if (!maxFileSize.isDefault() || includeDefaults)
      storeBuilder.setValueInt(Values.MAX_FILE_SIZE.getAddress(), maxFileSize.orDefault(getMaxFileSizeDefault()).intValue());

    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  /*
   * ----------
   * Object
   * ----------
   */

  @Override
  public int hashCode()
  {
    // A zero hash means "not yet computed", so a result that really is zero is recomputed on every
    // call rather than cached.
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;

      result = prime * result + maxFileSize.hashCode();

      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof SoundfileUploadConfig))
    {
      return false;
    }
    final SoundfileUploadConfig other = (SoundfileUploadConfig) obj;
    // Cached hashes are compared only when both sides have computed one; differing hashes prove
    // inequality without comparing fields.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
    {
      return false;
    }
    if (!maxFileSize.equals(other.maxFileSize))
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    // Uses store(false), so a config left entirely at defaults prints as an empty store.
    return store(false).toString();
  }

  /*
   * ----------
   * Components
   * ----------
   */

  private final PbDefaultable<PbIntUnsigned> maxFileSize;

  /**
   * Lazily filled by hashCode; zero until then.
   */
  private int hash;

  /**
   * Builds {@link SoundfileUploadConfig}.
   */
  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(final SoundfileUploadConfig source)
    {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store)
    {
      checkNotNull(store, "store");

      final Builder builder = newInstance();

      // Only a value that PbIntUnsigned.fromInt accepts is applied; otherwise the builder keeps
      // the default marker.
      final PbOptional<PbIntUnsigned> maxFileSize = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_FILE_SIZE.getAddress()));
      if (maxFileSize.isPresent())
        builder.setMaxFileSize(maxFileSize.get());

      return builder;
    }

    /*
     * ----------
     * Construction
     * ----------
     */

    private Builder()
    {
      // Starts in the default state, so isDefault is true until a setter runs.
      this.maxFileSize = PbDefaultable.getDefault();
    }

    private Builder(final SoundfileUploadConfig source)
    {
      checkNotNull(source, "source");

      // Takes the source's PbDefaultable reference as is, so default-versus-set status carries
      // over unchanged.
      this.maxFileSize = source.maxFileSize;
    }

    /*
     * ----------
     * External interface
     * ----------
     */

    public PbDefaultable<PbIntUnsigned> getMaxFileSize()
    {
      return maxFileSize;
    }

    public Builder setMaxFileSize(final PbDefaultable<PbIntUnsigned> maxFileSize)
    {
      checkNotNull(maxFileSize, "maxFileSize");

      this.maxFileSize = maxFileSize;

      return this;
    }

    public Builder setMaxFileSize(final PbIntUnsigned maxFileSize)
    {
      // Wraps the value as explicitly set, so store(false) writes it even when it equals the
      // default.
      return setMaxFileSize(PbDefaultable.of(maxFileSize));
    }

    public Builder setMaxFileSize(final int maxFileSize)
    {
      // Converts through PbIntUnsigned.valueOf before wrapping it as set.
      return setMaxFileSize(PbIntUnsigned.valueOf(maxFileSize));
    }

    public SoundfileUploadConfig build()
    {
      return new SoundfileUploadConfig(this);
    }

    public PbStore store(final boolean includeDefaults)
    {
      return build().store(includeDefaults);
    }

    /*
     * ----------
     * Object
     * ----------
     */

    @Override
    public int hashCode()
    {
      // Builds a new config on each call, so the result always follows the builder's current field
      // and is not cached.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (!(obj instanceof Builder))
      {
        return false;
      }
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }

    /*
     * ----------
     * Components
     * ----------
     */

    private PbDefaultable<PbIntUnsigned> maxFileSize;
  }

  private enum Values implements PbStoreField
  {
    /**
     * The string given here is the PbStore key used by both store and restore.
     */
    MAX_FILE_SIZE("maxFileSize");

    /*
     * ----------
     * Construction
     * ----------
     */

    private Values(final String address)
    {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    /*
     * ----------
     * External interface
     * ----------
     */

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }

    /*
     * ----------
     * Components
     * ----------
     */

    private final PbStoreAddress address;
  }
}
