/*
 * Carries the parameters of a template request (domain, user name, password and enrollment server)
 * and converts them to and from a PbStore. restore reads each field optionally on top of Builder
 * defaults of empty names and empty strings, and build freezes the result. store writes the fields
 * back, including the password only when includePrivateData is set, and then Base64-encoded from
 * UTF-8. toString uses store(false), so its text never holds the password. The hash is computed
 * lazily and cached, and equals uses cached hashes to reject unequal pairs early before comparing
 * fields.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class GetTemplatesRequestData {
  public static GetTemplatesRequestData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static GetTemplatesRequestData restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private static final GetTemplatesRequestData DEFAULT_INSTANCE = new GetTemplatesRequestData(Builder.newInstance());

  private final IdnaDomainName domain;
  private final String userName;
  private final String password;
  private final IdnaDomainName certEnrollmentServer;

  /**
   * Cache for hashCode, where 0 means not yet computed. A genuine hash of 0 is recomputed on every
   * call and yields the same value each time.
   */
  private int hash;

  private GetTemplatesRequestData(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.domain = builder.domain;
    this.userName = builder.userName;
    this.password = builder.password;
    this.certEnrollmentServer = builder.certEnrollmentServer;
  }

  public IdnaDomainName getDomain() {
    return this.domain;
  }

  public String getUserName() {
    return this.userName;
  }

  public String getPassword() {
    return this.password;
  }

  public IdnaDomainName getCertEnrollmentServer() {
    return this.certEnrollmentServer;
  }

  /**
   * With includePrivateData false, the password key is left out entirely, so restoring that store
   * yields an empty password.
   */
  public PbStore store(final boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.DOMAIN.getAddress(), this.domain);
    storeBuilder.setValue(Values.USER_NAME.getAddress(), this.userName);
    if (includePrivateData) {
      // For example, the password "secret" becomes the UTF-8 bytes 0x73 0x65 0x63 0x72 0x65 0x74,
      // which Base64-encode to "c2VjcmV0" under "passwordBase64".
      final String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.password)), RfcBaseEncoding.BASE64);
      storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
    }
    storeBuilder.setValue(Values.CERT_ENROLLMENT_SERVER.getAddress(), this.certEnrollmentServer);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Reads the field once into a local, so the zero check and the return use the same value.
    int hash = this.hash;
    if (hash == 0) {
      final int prime = 31;
      hash = 1;
      // Folds in each field with prime 31 in a fixed order: domain, user name, password, server.
      // The password takes part here even though toString leaves it out.
      hash = prime * hash + this.domain.hashCode();
      hash = prime * hash + this.userName.hashCode();
      hash = prime * hash + this.password.hashCode();
      hash = prime * hash + this.certEnrollmentServer.hashCode();
      this.hash = hash;
    }
    return hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GetTemplatesRequestData)) {
      return false;
    }
    final GetTemplatesRequestData other = (GetTemplatesRequestData) obj;
    // This shortcut applies only when both hashes are cached and non-zero. Differing cached hashes
    // prove the objects unequal, while matching ones still fall through to the field checks.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.domain.equals(other.domain)) {
      return false;
    }
    if (!this.userName.equals(other.userName)) {
      return false;
    }
    if (!this.password.equals(other.password)) {
      return false;
    }
    if (!this.certEnrollmentServer.equals(other.certEnrollmentServer)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store(false).toString();
  }

  public final static class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final GetTemplatesRequestData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      // IdnaDomainName.fromString receives the optional store value directly, and when it yields
      // nothing, the Builder's empty domain stays.
      final PbOptional<IdnaDomainName> domain = IdnaDomainName.fromString(store.getValue(Values.DOMAIN.getAddress()));
      if (domain.isPresent()) {
        builder.setDomain(domain.get());
      }
      final PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
      if (userName.isPresent()) {
        builder.setUserName(userName.get());
      }
      // The Base64 key takes precedence: when it is present, the plain "password" key is never
      // read, even if decoding fails.
      final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
      if (passwordBase64.isPresent()) {
        try {
          final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
          builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
        } catch (final PbParsingException e) {
          // Ignore parsing exception
        }
      } else {
        // Fallback for stores that hold the password as plain text under "password". store never
        // writes this key.
        final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
        if (password.isPresent()) {
          builder.setPassword(password.get());
        }
      }
      final PbOptional<IdnaDomainName> certEnrollmentServer = IdnaDomainName.fromString(store.getValue(Values.CERT_ENROLLMENT_SERVER.getAddress()));
      if (certEnrollmentServer.isPresent()) {
        builder.setCertEnrollmentServer(certEnrollmentServer.get());
      }
      return builder;
    }

    private IdnaDomainName domain;
    private String userName;
    private String password;
    private IdnaDomainName certEnrollmentServer;

    /**
     * The defaults give every field a non-null value, which hashCode and equals rely on because
     * they call methods on each field without null checks. The setters reject null, which keeps
     * this invariant.
     */
    private Builder() {
      this.domain = IdnaDomainName.getEmptyInstance();
      this.userName = "";
      this.password = "";
      this.certEnrollmentServer = IdnaDomainName.getEmptyInstance();
    }

    private Builder(final GetTemplatesRequestData source) {
      PbArguments.checkNotNull(source, "source");
      this.domain = source.domain;
      this.userName = source.userName;
      this.password = source.password;
      this.certEnrollmentServer = source.certEnrollmentServer;
    }

    public IdnaDomainName getDomain() {
      return this.domain;
    }

    public Builder setDomain(final IdnaDomainName domain) {
      PbArguments.checkNotNull(domain, "domain");
      this.domain = domain;
      return this;
    }

    public String getUserName() {
      return this.userName;
    }

    public Builder setUserName(final String userName) {
      PbArguments.checkNotNull(userName, "userName");
      this.userName = userName;
      return this;
    }

    public String getPassword() {
      return this.password;
    }

    public Builder setPassword(final String password) {
      PbArguments.checkNotNull(password, "password");
      this.password = password;
      return this;
    }

    public IdnaDomainName getCertEnrollmentServer() {
      return this.certEnrollmentServer;
    }

    public Builder setCertEnrollmentServer(final IdnaDomainName certEnrollmentServer) {
      PbArguments.checkNotNull(certEnrollmentServer, "certEnrollmentServer");
      this.certEnrollmentServer = certEnrollmentServer;
      return this;
    }

    public GetTemplatesRequestData build() {
      return new GetTemplatesRequestData(this);
    }

    public PbStore store(final boolean includePrivateData) {
      return build().store(includePrivateData);
    }

    @Override
    public int hashCode() {
      // Builds a fresh instance on each call, so no cached hash carries over between calls.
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

  private enum Values implements PbStoreField {
    DOMAIN("domain"),
    USER_NAME("userName"),
    /**
     * Read only by restore as a fallback, since store writes the password under PASSWORD_BASE_64.
     */
    PASSWORD("password"),
    PASSWORD_BASE_64("passwordBase64"),
    CERT_ENROLLMENT_SERVER("certEnrollmentServer");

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
