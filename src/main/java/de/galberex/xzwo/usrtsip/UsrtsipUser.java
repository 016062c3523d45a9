/*
 * Holds a user's optional SipauthCredentials and converts them to and from a PbStore and a JSON
 * object. All construction goes through the nested Builder, which starts with no credentials.
 * restore and fromJson fill the builder from the "credentials" entry when it exists, and build()
 * hands the builder's optional to the new instance. store() writes that entry only when
 * credentials are present, so an instance without credentials stores as an empty store and
 * restores to an instance without credentials. The hash code is computed on first use and cached.
 */
package de.galberex.xzwo.usrtsip;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.module.UsrtsipModule;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.usrt.UsrtUserRecordApplicationName;

public final class UsrtsipUser {

  /**
   * Application name made once from the string form of UsrtsipModule's name.
   */
  public static final UsrtUserRecordApplicationName APPLICATION_NAME = UsrtUserRecordApplicationName
      .newInstance(UsrtsipModule.NAME.toString());

  private static enum Stores implements PbStoreField {

    CREDENTIALS("credentials");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

  /**
   * Built from a fresh Builder, so it has empty credentials.
   */
  private static final UsrtsipUser DEFAULT_INSTANCE = new UsrtsipUser(Builder.newInstance());

  private final PbOptional<SipauthCredentials> credentials;

  /**
   * Cached hash, where 0 means not yet computed; a real hash of 0 is recomputed on each call.
   */
  private int hash;

  /**
   * Shares the builder's optional reference; replacing it on the builder afterwards does not
   * change instances already built.
   */
  private UsrtsipUser(Builder builder) {
    // no defensive copy
    PbArguments.checkNotNull(builder, "builder");
    credentials = builder.credentials;
  }

  public PbOptional<SipauthCredentials> getCredentials() {
    return credentials;
  }

  public static UsrtsipUser getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Writes the "credentials" entry only when present; the options are passed on to the
   * credentials' own store.
   */
  public PbStore store(PbStoreOptions storeOptions) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (credentials.isPresent()) {
      storeBuilder
          .setStore(Stores.CREDENTIALS.getAddress(), credentials.get().store(storeOptions));
    }
    return storeBuilder.build();
  }

  public static UsrtsipUser fromJson(JsonObject jsonObject) {
    return Builder.fromJson(jsonObject).build();
  }

  public static UsrtsipUser restore(PbStore store) {
    return Builder.restore(store).build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Hashes the optional wrapper rather than its content; for a wrapper hash of 7 the result is
      // 31 * 1 + 7 = 38.
      result = prime * result + credentials.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof UsrtsipUser)) {
      return false;
    }
    UsrtsipUser other = (UsrtsipUser) obj;
    // Quick rejection, used only when both hashes are already cached and differ.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!credentials.equals(other.credentials)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(UsrtsipUser source) {
      // just copy reference of immutable objects
      return new Builder(source);
    }

    /**
     * Unlike restore, the JSON object under "credentials" goes straight to
     * SipauthCredentials.fromJson with no store conversion; a missing key leaves the credentials
     * empty.
     */
    public static Builder fromJson(JsonObject jsonObject) {
      PbArguments.checkNotNull(jsonObject, "jsonObject");
      Builder builder = newInstance();
      PbOptional<JsonObject> credentials = jsonObject
          .getObject(Stores.CREDENTIALS.getAddress().toString());
      if (credentials.isPresent()) {
        builder.setCredentials(SipauthCredentials.fromJson(credentials.get()));
      }
      return builder;
    }

    /**
     * Reads the nested store under "credentials"; if there is none, the builder keeps its empty
     * optional.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
      if (credentialsStore.isPresent()) {
        builder.setCredentials(SipauthCredentials.restore(credentialsStore.get()));
      }
      return builder;
    }

    /**
     * Empty until set; the optional setter rejects a null wrapper, so this field is never null.
     */
    private PbOptional<SipauthCredentials> credentials = PbOptional.empty();

    private Builder() {
    }

    private Builder(UsrtsipUser source) {
      // no defensive copy
      PbArguments.checkNotNull(source, "source");
      credentials = source.credentials;
    }

    public PbOptional<SipauthCredentials> getCredentials() {
      return credentials;
    }

    /**
     * Passing an empty optional here clears the credentials.
     */
    public Builder setCredentials(PbOptional<SipauthCredentials> credentials) {
      PbArguments.checkNotNull(credentials, "credentials");
      this.credentials = credentials;
      return this;
    }

    /**
     * Wraps the value with PbOptional.of and delegates to the optional setter.
     */
    public Builder setCredentials(SipauthCredentials credentials) {
      return setCredentials(PbOptional.of(credentials));
    }

    public UsrtsipUser build() {
      return new UsrtsipUser(this);
    }

    /**
     * Builds a new instance on each call, as do the hashCode, equals and toString overrides below,
     * so builders compare by the instances they would build.
     */
    public PbStore store(PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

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

}
