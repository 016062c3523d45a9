/*
 * Holds an optional user name and optional password and round-trips them through a PbStore. store
 * writes the user name as text. It writes the password as Base64 of its UTF-8 bytes, and only when
 * the options ask for private data. Builder.restore reads these back, preferring the Base64 field
 * and otherwise using a plain "password" field. Instances come only from the Builder, whose store,
 * equality and string form delegate to a freshly built instance. toOptions and fromOptions convert
 * to and from UsrCredentials.
 */
package de.galberex.anfe.anmgr_session_establisher;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.usr.UsrCredentials;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUserName;

public final class AnmgrCredentials implements PbToStoreConvertible
{
  public static AnmgrCredentials getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static AnmgrCredentials restore(final PbStore store) throws PbRestorationException
  {
    return Builder.restore(store).build();
  }

  /**
   * Built from a fresh Builder, so both fields are empty; fromOptions returns this shared instance
   * when no credentials are given.
   */
  private static final AnmgrCredentials DEFAULT_INSTANCE = new AnmgrCredentials(Builder.newInstance());

  /**
   * Store keys for the two values. PASSWORD is only ever read by restore as a fallback; store
   * never writes it.
   */
  private enum Values implements PbStoreField
  {
    USER_NAME("userName"),
    PASSWORD("password"),
    PASSWORD_BASE_64("passwordBase64");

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

    private final PbStoreAddress address;
  }

  private AnmgrCredentials(final Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    this.userName = builder.userName;
    this.password = builder.password;
  }

  private final PbOptional<UsrUserName> userName;
  private final PbOptional<UsrPassword> password;

  public PbOptional<UsrUserName> getUserName()
  {
    return this.userName;
  }

  public PbOptional<UsrPassword> getPassword()
  {
    return this.password;
  }

  @Override
  public PbStore store(final PbStoreOptions options)
  {
    PbArguments.checkNotNull(options, "options");

    // The user name and password are each written only when present, so an empty optional leaves
    // its key absent rather than storing a blank value.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (this.userName.isPresent())
    {
      storeBuilder.setValue(Values.USER_NAME.getAddress(), this.userName.get().toString());
    }

    // Without isIncludePrivateData the password is dropped entirely, so restoring such a store
    // yields empty or plain-field password only.
    if (options.isIncludePrivateData() && this.password.isPresent())
    {
      // The password text becomes UTF-8 bytes and then Base64 text, for example "ab" gives bytes
      // 0x61 0x62 and then "YWI=".
      final PbBuffer passwordBuffer = PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.password.get().toString()));
      final String passwordBase64 = RfcBaseEncode.encodeToString(passwordBuffer, RfcBaseEncoding.BASE64);

      storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
    }

    return storeBuilder.build();
  }

  /**
   * UsrCredentials is built from both values, so a missing user name or password makes the
   * conversion fail instead of producing partial credentials.
   */
  public UsrCredentials toOptions() throws PbConversionException
  {
    if (!this.userName.isPresent() || !this.password.isPresent())
    {
      throw PbConversionException.newInstance("Incompatible");
    }
    return UsrCredentials.Builder.newInstance(this.userName.get(), this.password.get()).build();
  }

  /**
   * The optional itself must be non-null, since isPresent is called on it directly.
   */
  public static AnmgrCredentials fromOptions(final PbOptional<UsrCredentials> credentials)
  {
    if (!credentials.isPresent())
    {
      return AnmgrCredentials.getDefaultInstance();
    }
    final AnmgrCredentials.Builder builder = AnmgrCredentials.Builder.newInstance();
    builder.setUserName(credentials.get().getUserName()).setPassword(credentials.get().getPassword());
    return builder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    // A cached value of 0 means "not yet computed". A genuine hash of 0 is simply recomputed on
    // each call, which is still correct because both fields are final.
    int result = this.hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + this.userName.hashCode();
      result = prime * result + this.password.hashCode();
      this.hash = result;
    }
    return result;
  }

  private int hash;

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof AnmgrCredentials))
    {
      return false;
    }

    final AnmgrCredentials other = (AnmgrCredentials) obj;

    // Equal objects have equal hashes, so when both hashes are already cached and differ the
    // objects cannot be equal. This skips the field comparisons.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
    {
      return false;
    }

    if (!this.userName.equals(other.userName))
    {
      return false;
    }
    if (!this.password.equals(other.password))
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public static final class Builder implements PbToStoreConvertible
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(final AnmgrCredentials source)
    {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) throws PbRestorationException
    {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = Builder.newInstance();

      // A missing key or one that fromString turns into an empty optional leaves the builder's
      // user name empty.
      final PbOptional<UsrUserName> userName = UsrUserName.fromString(store.getValue(Values.USER_NAME.getAddress()));
      if (userName.isPresent())
      {
        builder.setUserName(userName);
      }

      // When a store carries both password keys, only the Base64 one is used and the plain one is
      // ignored.
      final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
      if (passwordBase64.isPresent())
      {
        final PbBuffer passwordBuffer;
        try
        {
          // Malformed Base64 is rethrown as PbRestorationException, so callers of restore handle a
          // single exception type.
          passwordBuffer = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
        } catch (PbParsingException e)
        {
          throw PbRestorationException.newInstance("Decoding base64 password failed", e);
        }
        // The decoded bytes are read back as UTF-8, undoing the encoding done in store.
        final PbOptional<UsrPassword> password = UsrPassword
            .fromString(PbDeprecatedChars.convertFromUtf8(passwordBuffer.toByteArray()));
        if (password.isPresent())
        {
          builder.setPassword(password);
        }
      } else // !passwordBase64.isPresent(): fall back to the plain "password" field
      {
        final PbOptional<UsrPassword> password = UsrPassword.fromString(store.getValue(Values.PASSWORD.getAddress()));
        if (password.isPresent())
        {
          builder.setPassword(password);
        }
      }

      return builder;
    }

    private Builder()
    {
    }

    /**
     * Takes over the source's optional values directly, so the new builder starts equal to the
     * source.
     */
    private Builder(final AnmgrCredentials source)
    {
      PbArguments.checkNotNull(source, "source");

      this.userName = source.userName;
      this.password = source.password;
    }

    public PbOptional<UsrUserName> getUserName()
    {
      return this.userName;
    }

    public Builder setUserName(final PbOptional<UsrUserName> userName)
    {
      // A null optional is rejected; passing an empty optional is how a field is cleared.
      PbArguments.checkNotNull(userName, "userName");

      this.userName = userName;
      return this;
    }

    public Builder setUserName(final UsrUserName userName)
    {
      return this.setUserName(PbOptional.of(userName));
    }

    public Builder setUserName(final String userName)
    {
      return this.setUserName(UsrUserName.newInstance(userName));
    }

    public PbOptional<UsrPassword> getPassword()
    {
      return this.password;
    }

    public Builder setPassword(final PbOptional<UsrPassword> password)
    {
      PbArguments.checkNotNull(password, "password");

      this.password = password;
      return this;
    }

    public Builder setPassword(final UsrPassword password)
    {
      return this.setPassword(PbOptional.of(password));
    }

    public Builder setPassword(final String password)
    {
      return this.setPassword(UsrPassword.newInstance(password));
    }

    private PbOptional<UsrUserName> userName = PbOptional.empty();
    private PbOptional<UsrPassword> password = PbOptional.empty();

    /**
     * Each call creates a new instance from the builder's current values, and later setter calls
     * do not affect instances already built.
     */
    public AnmgrCredentials build()
    {
      return new AnmgrCredentials(this);
    }

    @Override
    public PbStore store(final PbStoreOptions options)
    {
      return this.build().store(options);
    }

    /**
     * hashCode, equals and toString build a new instance on every call. They therefore follow the
     * builder's current values and change as the setters are used.
     */
    @Override
    public int hashCode()
    {
      return this.build().hashCode();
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

      return this.build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return this.build().toString();
    }
  }
}
