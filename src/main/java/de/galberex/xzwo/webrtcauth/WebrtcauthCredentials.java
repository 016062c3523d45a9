/*
 * Holds an optional user name and an optional password as an immutable value, and converts it to
 * and from a PbStore or a JsonObject keyed by the addresses in the private Values enum. Instances
 * come only from the nested Builder: restore and fromJson fill a builder, build copies its two
 * fields into the final object, and newBuilder goes back the other way. On output the password is
 * written only as Base64 of its UTF-8 bytes under passwordBase64, and only when private data is
 * asked for. On input passwordBase64 is preferred, and the plain password key is read only when it
 * is absent.
 */
package de.galberex.xzwo.webrtcauth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class WebrtcauthCredentials {

  /**
   * Built from a fresh builder, so both fields are empty; every caller of getDefaultInstance gets
   * this same object.
   */
  private static final WebrtcauthCredentials DEFAULT_INSTANCE =
      new WebrtcauthCredentials(Builder.newInstance());

  /**
   * Returns the default instance, whose field values are the default
   * field values.
   */
  public static WebrtcauthCredentials getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static WebrtcauthCredentials restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  public static WebrtcauthCredentials fromJson(final JsonObject jsonObject) {
    return Builder.fromJson(jsonObject).build();
  }

  /**
   * Removes all values with <i>reserved</i> addresses at the top level
   * of the supplied store instance. Nested store instances which may
   * be contained as values in the supplied store are kept untouched.
   */
  public static PbStore restoreUnknownOptions(PbStore store) {
    // Deletes every address the Values enum lists, including the plain password key, from a
    // builder copy of the store, so what remains is only data this class does not read.
    PbArguments.checkNotNull(store, "store");
    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    for (final PbStoreField field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    return unknownOptionsBuilder.build();
  }

  private final PbOptional<String> userName;

  private final PbOptional<String> password;

  /**
   * Lazily cached hash; 0 means not yet computed, so a value whose real hash is 0 is recomputed on
   * each call. Racing threads can only store the same result.
   */
  private int hash;

  /**
   * Copies the builder's two optionals by reference; later setter calls on the builder replace the
   * builder's fields and leave this instance unchanged.
   */
  private WebrtcauthCredentials(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    {
      this.userName = builder.userName;
    }

    {
      this.password = builder.password;
    }
  }

  public PbOptional<String> getUserName() {
    return this.userName;
  }

  public PbOptional<String> getPassword() {
    return this.password;
  }

  public PbStore store(final PbStoreOptions storeOptions) {
    PbArguments.checkNotNull(storeOptions, "storeOptions");
    final PbStore.Builder storeBuilder =
        PbStore.Builder.newInstance();
    if (this.userName.isPresent()) {
      storeBuilder.setValue(Values.USER_NAME.getAddress(), this.userName.get());
    }
    // The password is skipped unless the options ask for private data, so such a store carries at
    // most the user name.
    if (this.password.isPresent()
        && storeOptions.isIncludePrivateData()) {
      // UTF-8 bytes of the password, then Base64: for example "pw" becomes bytes 0x70 0x77 and
      // then "cHc=".
      final String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.password.get())), RfcBaseEncoding.BASE64);
      storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
    }
    return storeBuilder.build();
  }

  public JsonObject toJson(final boolean includePrivateData) {
    final JsonObject.Builder jsonBuilder =
        JsonObject.Builder.newInstance();
    if (this.userName.isPresent()) {
      jsonBuilder.putString(Values.USER_NAME.getAddress().toString(), this.userName.get());
    }
    // Mirrors store(): keys are the address strings, and the password appears only when
    // includePrivateData is true.
    if (this.password.isPresent()
        && includePrivateData) {
      final String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.password.get())), RfcBaseEncoding.BASE64);
      jsonBuilder.putString(Values.PASSWORD_BASE_64.getAddress().toString(), passwordBase64);
    }
    return jsonBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Uses the common 31-multiplier combination of the two optionals, starting from 1, and caches
    // it for later calls.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.userName.hashCode();
      result = prime * result + this.password.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof WebrtcauthCredentials)) {
      return false;
    }
    final WebrtcauthCredentials other = (WebrtcauthCredentials) obj;
    // If both hashes are cached and differ, the values cannot be equal, because equal fields give
    // equal hashes. A zero on either side means not cached and falls through to the field
    // comparison.
    if (this.hash != 0
        && other.hash != 0
        && this.hash != other.hash) {
      return false;
    }
    if (!this.userName.equals(other.userName)) {
      return false;
    }
    if (!this.password.equals(other.password)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text is the store form under the to-string options, so whether the password shows
    // depends on those options.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public static final class Builder {

    /**
     * Returns a new builder instance with all values set to their
     * defaults.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns a new builder instance with all values copied from
     * {@code source}.
     */
    public static Builder copyOf(final WebrtcauthCredentials source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      {
        final PbOptional<String> userName =
            store.getValue(Values.USER_NAME.getAddress());
        if (userName.isPresent()) {
          builder.setUserName(userName);
        }
      }
      {
        final PbOptional<String> passwordBase64 =
            store.getValue(Values.PASSWORD_BASE_64.getAddress());
        // The Base64 key takes precedence: when it is present the plain password key is never
        // read, even if decoding fails.
        if (passwordBase64.isPresent()) {
          try {
            // A malformed Base64 string throws PbParsingException, which is swallowed, so the
            // password stays empty instead of the restore failing.
            final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
            builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
          } catch (PbParsingException e) { /* IGNORED */
          }
        } else {
          // Plain-text password key, read only when no Base64 value exists; store() never writes
          // this key.
          final PbOptional<String> password =
              store.getValue(Values.PASSWORD.getAddress());
          if (password.isPresent()) {
            builder.setPassword(password.get());
          }
        }
      }
      return builder;
    }

    /**
     * Same lookup order as restore(), using JSON string values under the same key names.
     */
    public static Builder fromJson(final JsonObject jsonObject) {
      final Builder builder = Builder.newInstance();
      {
        final PbOptional<String> userName =
            jsonObject.getString(Values.USER_NAME.getAddress().toString());
        if (userName.isPresent()) {
          builder.setUserName(userName);
        }
      }
      {
        final PbOptional<String> passwordBase64 =
            jsonObject.getString(Values.PASSWORD_BASE_64.getAddress().toString());
        if (passwordBase64.isPresent()) {
          try {
            final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
            builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
          } catch (PbParsingException e) { /* IGNORED */
          }
        } else {
          final PbOptional<String> password =
              jsonObject.getString(Values.PASSWORD.getAddress().toString());
          if (password.isPresent()) {
            builder.setPassword(password.get());
          }
        }
      }
      return builder;
    }

    private PbOptional<String> userName;

    private PbOptional<String> password;

    private Builder() {
      {
        this.userName = PbOptional.empty();
      }

      {
        this.password = PbOptional.empty();
      }
    }

    /**
     * Shares the source's optionals; since setters reassign rather than mutate, the source is
     * never affected.
     */
    private Builder(final WebrtcauthCredentials source) {
      PbArguments.checkNotNull(source, "source");

      {
        this.userName = source.userName;
      }

      {
        this.password = source.password;
      }
    }

    public PbOptional<String> getUserName() {
      return this.userName;
    }

    /**
     * Passing PbOptional.empty() clears the value; a null optional is rejected by checkNotNull.
     */
    public Builder setUserName(final PbOptional<String> userName) {
      PbArguments.checkNotNull(userName, "userName");
      this.userName = userName;
      return this;
    }

    /**
     * Wraps the string with PbOptional.of and delegates to the optional overload.
     */
    public Builder setUserName(final String userName) {
      return setUserName(PbOptional.of(userName));
    }

    public PbOptional<String> getPassword() {
      return this.password;
    }

    public Builder setPassword(final PbOptional<String> password) {
      PbArguments.checkNotNull(password, "password");
      this.password = password;
      return this;
    }

    public Builder setPassword(final String password) {
      return setPassword(PbOptional.of(password));
    }

    public WebrtcauthCredentials build() {
      return new WebrtcauthCredentials(this);
    }

    /**
     * Builds a temporary instance on each call, so the output reflects the builder's current
     * fields.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    @Override
    public int hashCode() {
      // Builder hash and equality go through build(), so two builders are equal exactly when the
      // instances they would build are equal; each call creates a new instance.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * These names serve both as store addresses and as JSON keys. restoreUnknownOptions removes
   * every entry listed here, so a new entry is also hidden from the unknown options.
   */
  private enum Values
      implements PbStoreField {

    USER_NAME("userName"),

    PASSWORD("password"),

    PASSWORD_BASE_64("passwordBase64");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
