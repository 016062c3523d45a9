/*
 * Carries the outcome of an LDAP search as an immutable value: an optional connection status and
 * an optional answer. It uses the same pattern as the search options: Builder assembles or copies
 * values, store writes each present part as a sub-store under a fixed address, and restore reads
 * those addresses back, leaving absent parts empty. Equality and the cached hash cover both
 * fields.
 */
package de.galberex.xzwo.ldap.search;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ldap.connection.LdapConnectionStatus;

public final class LdapExecuteSearchResult {

  /**
   * Built from an empty builder, so both fields are empty.
   */
  private static final LdapExecuteSearchResult DEFAULT_INSTANCE = new LdapExecuteSearchResult(Builder.newInstance());

  public static LdapExecuteSearchResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static LdapExecuteSearchResult restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<LdapConnectionStatus> connectionStatus;
  private final PbOptional<LdapAnswer> answer;

  /**
   * Lazily cached hash, where 0 means not yet computed; a real hash of 0 is recomputed on each
   * call.
   */
  private int hash;

  private LdapExecuteSearchResult(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    connectionStatus = builder.connectionStatus;
    answer = builder.answer;
  }

  public PbOptional<LdapConnectionStatus> getConnectionStatus() {
    return connectionStatus;
  }

  public PbOptional<LdapAnswer> getAnswer() {
    return answer;
  }

  /**
   * Takes no flags, and the nested parts' store methods are called without flags too; absent
   * fields produce no entry.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (connectionStatus.isPresent()) {
      storeBuilder.setStore(Stores.LDAP_CONNECTION_STATUS.getAddress(), connectionStatus.get().store());
    }
    if (answer.isPresent()) {
      storeBuilder.setStore(Stores.LDAP_ANSWER.getAddress(), answer.get().store());
    }
    return storeBuilder.build();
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
      // With status hash s and answer hash a the fold gives 31*(31+s)+a = 961 + 31s + a.
      result = prime * result + connectionStatus.hashCode();
      result = prime * result + answer.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LdapExecuteSearchResult)) {
      return false;
    }
    final LdapExecuteSearchResult other = (LdapExecuteSearchResult) obj;
    // Only when both hashes are already cached can a mismatch settle inequality early; otherwise
    // both fields are compared.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!connectionStatus.equals(other.connectionStatus)) {
      return false;
    }
    if (!answer.equals(other.answer)) {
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

    public static Builder copyOf(final LdapExecuteSearchResult source) {
      return new Builder(source);
    }

    /**
     * No exception handling here: anything LdapConnectionStatus.restore or LdapAnswer.restore
     * throws reaches the caller. This differs from the options restore, which tolerates a bad
     * search tuple.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      final PbOptional<PbStore> connectionStatusStore = store.getStore(Stores.LDAP_CONNECTION_STATUS.getAddress());
      if (connectionStatusStore.isPresent()) {
        builder.setConnectionStatus(LdapConnectionStatus.restore(connectionStatusStore.get()));
      }
      final PbOptional<PbStore> answerStore = store.getStore(Stores.LDAP_ANSWER.getAddress());
      if (answerStore.isPresent()) {
        builder.setAnswer(LdapAnswer.restore(answerStore.get()));
      }
      return builder;
    }

    private PbOptional<LdapConnectionStatus> connectionStatus = PbOptional.empty();
    private PbOptional<LdapAnswer> answer = PbOptional.empty();

    private Builder() {}

    private Builder(final LdapExecuteSearchResult source) {
      PbArguments.checkNotNull(source, "source");
      connectionStatus = source.connectionStatus;
      answer = source.answer;
    }

    public PbOptional<LdapConnectionStatus> getConnectionStatus() {
      return connectionStatus;
    }

    /**
     * Rejects a null optional; use PbOptional.empty() to clear the status.
     */
    public Builder setConnectionStatus(final PbOptional<LdapConnectionStatus> connectionStatus) {
      PbArguments.checkNotNull(connectionStatus, "connectionStatus");
      this.connectionStatus = connectionStatus;
      return this;
    }

    public Builder setConnectionStatus(final LdapConnectionStatus connectionStatus) {
      return setConnectionStatus(PbOptional.of(connectionStatus));
    }

    public PbOptional<LdapAnswer> getAnswer() {
      return answer;
    }

    /**
     * Same rule as for the status: a null optional is rejected, and an empty one clears the
     * answer.
     */
    public Builder setAnswer(final PbOptional<LdapAnswer> answer) {
      PbArguments.checkNotNull(answer, "answer");
      this.answer = answer;
      return this;
    }

    public Builder setAnswer(final LdapAnswer answer) {
      return setAnswer(PbOptional.of(answer));
    }

    /**
     * Each call creates a new instance sharing the builder's current references; later setter
     * calls do not affect instances already built.
     */
    public LdapExecuteSearchResult build() {
      return new LdapExecuteSearchResult(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a fresh instance each time, so the builder never caches its hash; equals and toString
     * below work the same way.
     */
    @Override
    public int hashCode() {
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
   * The keys are ldapConnectionStatus and ldapAnswer, which differ from the field names
   * connectionStatus and answer, so anything reading these stores directly must use these
   * addresses.
   */
  private enum Stores implements PbStoreField {
    LDAP_CONNECTION_STATUS("ldapConnectionStatus"), LDAP_ANSWER("ldapAnswer"),
    ;

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
