/*
 * Holds a user's optional TelpolPolicy and converts it to and from a PbStore and a JSON object,
 * with the nested Builder behind every way of making an instance. restore and fromJson fill the
 * builder from the "policy" entry when it exists. store() and toJson() write that entry only when
 * a policy is set. store() takes no options and calls the policy's store() directly. The hash code
 * is computed on first use and cached.
 */
package de.galberex.xzwo.usrttelpol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.module.UsrttelpolModule;
import de.galberex.xzwo.telpol.TelpolPolicy;
import de.galberex.xzwo.usrt.UsrtUserRecordApplicationName;

public final class UsrttelpolUser {

  /**
   * Application name made once from the string form of UsrttelpolModule's name.
   */
  public static final UsrtUserRecordApplicationName APPLICATION_NAME = UsrtUserRecordApplicationName
      .newInstance(UsrttelpolModule.NAME.toString());

  private static enum Stores implements PbStoreField {

    POLICY("policy");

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
   * Built from a fresh Builder, so it has no policy.
   */
  private static final UsrttelpolUser DEFAULT_INSTANCE = new UsrttelpolUser(Builder.newInstance());

  private final PbOptional<TelpolPolicy> policy;

  /**
   * Cached hash, where 0 means not yet computed; a real hash of 0 is recomputed on each call.
   */
  private int hash;

  private UsrttelpolUser(Builder builder) {
    // no defensive copy
    PbArguments.checkNotNull(builder, "builder");
    policy = builder.policy;
  }

  public PbOptional<TelpolPolicy> getPolicy() {
    return policy;
  }

  public static UsrttelpolUser getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Writes the "policy" entry only when present, so an instance without a policy stores as an
   * empty store.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (policy.isPresent()) {
      storeBuilder.setStore(Stores.POLICY.getAddress(), policy.get().store());
    }
    return storeBuilder.build();
  }

  /**
   * Uses the same "policy" key as the store, with the value from the policy's own toJson; an
   * absent policy gives an empty JSON object.
   */
  public JsonObject toJson() {
    JsonObject.Builder builder = JsonObject.Builder.newInstance();
    if (policy.isPresent()) {
      builder.putObject(Stores.POLICY.getAddress().toString(), policy.get().toJson());
    }
    return builder.build();
  }

  public static UsrttelpolUser fromJson(JsonObject jsonObject) {
    return Builder.fromJson(jsonObject).build();
  }

  public static UsrttelpolUser restore(PbStore store) {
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
      // Example: for a wrapper hash of 7 the result is 31 * 1 + 7 = 38, which is kept in hash.
      result = prime * result + policy.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof UsrttelpolUser)) {
      return false;
    }
    UsrttelpolUser other = (UsrttelpolUser) obj;
    // Quick rejection, used only when both hashes are already cached and differ.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!policy.equals(other.policy)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(UsrttelpolUser source) {
      // just copy reference of immutable objects
      return new Builder(source);
    }

    /**
     * The JSON object under "policy" is converted with toStoreDeprecated and passed to
     * TelpolPolicy.restore; a missing key leaves the policy empty.
     */
    public static Builder fromJson(JsonObject jsonObject) {
      PbArguments.checkNotNull(jsonObject, "jsonObject");
      Builder builder = newInstance();
      PbOptional<JsonObject> policies = jsonObject.getObject(Stores.POLICY.getAddress().toString());
      if (policies.isPresent()) {
        builder.setPolicy(TelpolPolicy.restore(policies.get().toStoreDeprecated()));
      }
      return builder;
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      // A missing "policy" entry leaves the builder's empty optional, so an empty store restores
      // to an instance without a policy.
      PbOptional<PbStore> policyStore = store.getStore(Stores.POLICY.getAddress());
      if (policyStore.isPresent()) {
        builder.setPolicy(TelpolPolicy.restore(policyStore.get()));
      }
      return builder;
    }

    /**
     * Empty until set; the optional setter rejects a null wrapper, so this field is never null.
     */
    private PbOptional<TelpolPolicy> policy = PbOptional.empty();

    private Builder() {
    }

    private Builder(UsrttelpolUser source) {
      // no defensive copy
      PbArguments.checkNotNull(source, "source");
      policy = source.policy;
    }

    public PbOptional<TelpolPolicy> getPolicy() {
      return policy;
    }

    /**
     * Passing an empty optional here clears the policy.
     */
    public Builder setPolicy(PbOptional<TelpolPolicy> policy) {
      PbArguments.checkNotNull(policy, "policy");
      this.policy = policy;
      return this;
    }

    public Builder setPolicy(TelpolPolicy policy) {
      return setPolicy(PbOptional.of(policy));
    }

    public UsrttelpolUser build() {
      return new UsrttelpolUser(this);
    }

    /**
     * Builds a new instance on each call, as do the hashCode, equals and toString overrides below.
     */
    public PbStore store() {
      return build().store();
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
