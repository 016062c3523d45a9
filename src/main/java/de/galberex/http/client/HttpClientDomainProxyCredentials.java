/*
 * Holds an optional proxy username and password and converts them to and from a PbStore. store
 * writes the username as plain text and writes the password only when includePrivateData is true,
 * Base64-encoded under its own key. restore reads either that encoded key or a plain password key,
 * and prefers the encoded one. Values are collected in the Builder, and build turns them into an
 * immutable instance; newBuilder goes the other way so an instance can be edited.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Immutable username and password for a client domain's proxy server; store(false) leaves the
 * password out.
 */
public final class HttpClientDomainProxyCredentials {

  /**
   * Built from an empty Builder, so both fields are empty; getDefaultInstance hands out this one
   * shared object.
   */
  private static final HttpClientDomainProxyCredentials DEFAULT_INSTANCE = new HttpClientDomainProxyCredentials(Builder.newInstance());

  public static HttpClientDomainProxyCredentials getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Delegates to Builder.restore, which decides which keys are read and what happens to a password
   * that cannot be decoded.
   */
  public static HttpClientDomainProxyCredentials restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private HttpClientDomainProxyCredentials(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.username = builder.username;
    this.password = builder.password;
  }

  private final PbOptional<String> username;
  private final PbOptional<String> password;

  public PbOptional<String> getUsername() {
    return username;
  }

  public PbOptional<String> getPassword() {
    return password;
  }

  /**
   * Without private data the store holds at most the username; toString uses that form, so the
   * password never appears in its output.
   */
  public PbStore store(boolean includePrivateData) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (username.isPresent()) {
      storeBuilder.setValue(Values.USERNAME.getAddress(), username.get());
    }
    if (password.isPresent()) {
      if (includePrivateData) {
        // The password is turned into UTF-8 bytes and then Base64, e.g. "secret" becomes
        // "c2VjcmV0"; Builder.restore decodes it with the same charset.
        String passwordBase64 = Base64.getEncoder().encodeToString(password.get().getBytes(StandardCharsets.UTF_8));
        storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
      }
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash code; 0 means not yet computed, so a combination that really hashes to 0 is
   * recomputed on every call.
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
    if (!(obj instanceof HttpClientDomainProxyCredentials)) {
      return false;
    }
    HttpClientDomainProxyCredentials other = (HttpClientDomainProxyCredentials) obj;
    // Quick reject: two cached hashes that differ prove the objects unequal, but the check applies
    // only when both have been computed.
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
    return store(false).toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(HttpClientDomainProxyCredentials source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
      if (username.isPresent()) {
        builder.setUsername(username.get());
      }
      // The encoded key wins: when it is present, the plain password key is not read at all, even
      // if decoding fails.
      PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
      if (passwordBase64.isPresent()) {
        try {
          // Base64.getDecoder rejects characters outside the basic alphabet with
          // IllegalArgumentException, which the catch below turns into an absent password.
          byte[] bytes = Base64.getDecoder().decode(passwordBase64.get());
          builder.setPassword(new String(bytes, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
          // Not Base64: the password stays absent.
        }
      } else {
        // Plain-text key, read only when no encoded password is stored; store itself never writes
        // it.
        PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
        if (password.isPresent()) {
          builder.setPassword(password.get());
        }
      }
      return builder;
    }

    private PbOptional<String> username = PbOptional.empty();
    private PbOptional<String> password = PbOptional.empty();

    private Builder() {
    }

    private Builder(HttpClientDomainProxyCredentials source) {
      PbArguments.checkNotNull(source, "source");
      this.username = source.username;
      this.password = source.password;
    }

    public PbOptional<String> getUsername() {
      return username;
    }

    public Builder setUsername(PbOptional<String> username) {
      PbArguments.checkNotNull(username, "username");
      this.username = username;
      return this;
    }

    /**
     * Wraps the string with PbOptional.of; to clear the username, pass PbOptional.empty() to the
     * other overload.
     */
    public Builder setUsername(String username) {
      return setUsername(PbOptional.of(username));
    }

    public PbOptional<String> getPassword() {
      return password;
    }

    public Builder setPassword(PbOptional<String> password) {
      PbArguments.checkNotNull(password, "password");
      this.password = password;
      return this;
    }

    public Builder setPassword(String password) {
      return setPassword(PbOptional.of(password));
    }

    public HttpClientDomainProxyCredentials build() {
      return new HttpClientDomainProxyCredentials(this);
    }

    public PbStore store(boolean includePrivateData) {
      return build().store(includePrivateData);
    }

    /**
     * Builds a throwaway instance, so a Builder hashes and compares by the same values as the
     * credentials it would produce.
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

  /**
   * Store keys: USERNAME and PASSWORD_BASE_64 are written by store, while PASSWORD is only ever
   * read.
   */
  private enum Values implements PbStoreField {

    USERNAME("username"), PASSWORD("password"), PASSWORD_BASE_64("passwordBase64");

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
