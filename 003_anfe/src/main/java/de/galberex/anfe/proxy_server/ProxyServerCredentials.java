package de.galberex.anfe.proxy_server;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;
import de.galberex.base.Optional;
import de.galberex.base.ParsingException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.PbChars;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**
 * Immutable username and optional password for the proxy; store(false) leaves the password out.
 */
public final class ProxyServerCredentials {

  /**
   * Both fields are empty in the default instance.
   */
  private static final ProxyServerCredentials DEFAULT_INSTANCE = new ProxyServerCredentials(Builder.newInstance());

  public static ProxyServerCredentials getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static ProxyServerCredentials restore(Store store) {
    return Builder.restore(store).build();
  }

  private ProxyServerCredentials(Builder builder) {
    Arguments.checkNotNull(builder, "builder");
    this.username = builder.username;
    this.password = builder.password;
  }

  private final Optional<String> username;
  private final Optional<String> password;

  public Optional<String> getUsername() {
    return username;
  }

  public Optional<String> getPassword() {
    return password;
  }

  /**
   * The password is written only when includePrivateData is true, and then as Base64 of its UTF-8
   * bytes under "passwordBase64"; the plain "password" key is never written.
   */
  public Store store(boolean includePrivateData) {
    Store.Builder storeBuilder = Store.Builder.newInstance();
    if (username.isPresent()) {
      storeBuilder.setValue(Values.USERNAME.getAddress(), username.get());
    }
    if (password.isPresent()) {
      if (includePrivateData) {
        String passwordBase64 = RfcBaseEncode.encodeToString(Buffer.copyOf(PbChars.convertToUtf8(password.get())),
            RfcBaseEncoding.BASE64);
        storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
      }
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Lazily cached hash; zero means not computed yet, so a hash that really is 0 is recomputed on
   * every call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + username.hashCode();
      result = prime * result + password.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ProxyServerCredentials)) {
      return false;
    }
    ProxyServerCredentials other = (ProxyServerCredentials) obj;
    // Two cached hashes that differ prove inequality without comparing the fields; the shortcut is
    // skipped when either one is still 0.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!username.equals(other.username)) {
      return false;
    }
    if (!password.equals(other.password)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Built from the store without private data, so the password never appears in the string.
    return store(false).toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(ProxyServerCredentials source) {
      return new Builder(source);
    }

    public static Builder restore(Store store) {
      Arguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      Optional<String> username = store.getValue(Values.USERNAME.getAddress());
      if (username.isPresent()) {
        builder.setUsername(username.get());
      }
      // "passwordBase64" takes precedence; the plain "password" key is read only when it is
      // missing.
      Optional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
      if (passwordBase64.isPresent()) {
        try {
          Buffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
          builder.setPassword(PbChars.convertFromUtf8(buf.toByteArray()));
        } catch (ParsingException e) {
          // do nothing
        }
      } else {
        Optional<String> password = store.getValue(Values.PASSWORD.getAddress());
        if (password.isPresent()) {
          builder.setPassword(password.get());
        }
      }
      return builder;
    }

    private Optional<String> username = Optional.empty();
    private Optional<String> password = Optional.empty();

    private Builder() {
    }

    private Builder(ProxyServerCredentials source) {
      Arguments.checkNotNull(source, "source");
      this.username = source.username;
      this.password = source.password;
    }

    public Optional<String> getUsername() {
      return username;
    }

    public Builder setUsername(Optional<String> username) {
      Arguments.checkNotNull(username, "username");
      this.username = username;
      return this;
    }

    public Builder setUsername(String username) {
      return setUsername(Optional.of(username));
    }

    public Optional<String> getPassword() {
      return password;
    }

    public Builder setPassword(Optional<String> password) {
      Arguments.checkNotNull(password, "password");
      this.password = password;
      return this;
    }

    public Builder setPassword(String password) {
      return setPassword(Optional.of(password));
    }

    public ProxyServerCredentials build() {
      return new ProxyServerCredentials(this);
    }

    public Store store(boolean includePrivateData) {
      return build().store(includePrivateData);
    }

    /**
     * Equality and hashing go through build(), so two builders with the same values are equal.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  private enum Values implements StoreField {

    USERNAME("username"), PASSWORD("password"), PASSWORD_BASE_64("passwordBase64");

    private final StoreAddress address;

    Values(String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }

  }

}
