/*
 * Holds an immutable snapshot of one account's status: its identifier, its state, optional
 * creation and refresh error texts, and a nested table of order statuses. Instances come only from
 * the Builder, which starts fresh from an identifier, copies an existing status or restores from a
 * PbStore. store() writes the fields under the addresses in Values and Stores, and restore() reads
 * them back, so both must use the same addresses. Equality and the cached hash cover all five
 * fields.
 */
package de.galberex.anfe.acme.status.account;

import de.galberex.anfe.acme.status.order.AcmeOrderServiceRpcStatusTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public class AcmeAccountServiceRpcStatus {

  private final PbIdentifier accountIdentifier;
  private final AcmeAccountServiceRpcState state;
  private final PbOptional<String> creationError;
  private final PbOptional<String> refreshError;
  private final AcmeOrderServiceRpcStatusTable orderStatusTable;
  /**
   * Lazily cached hash where 0 means not yet computed, so a status whose computed hash is 0
   * recomputes it on every call.
   */
  private int hash;

  public static AcmeAccountServiceRpcStatus restore(final PbStore store)
      throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * There is no per-field null check here because the Builder setters reject null and its defaults
   * are non-null, so every field that reaches this constructor is set.
   */
  private AcmeAccountServiceRpcStatus(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.accountIdentifier = builder.accountIdentifier;
    this.state = builder.state;
    this.creationError = builder.creationError;
    this.refreshError = builder.refreshError;
    this.orderStatusTable = builder.orderStatusTable;
  }

  public PbIdentifier getAccountIdentifier() {
    return this.accountIdentifier;
  }

  public AcmeAccountServiceRpcState getState() {
    return this.state;
  }

  public PbOptional<String> getCreationError() {
    return this.creationError;
  }

  public PbOptional<String> getRefreshError() {
    return this.refreshError;
  }

  public AcmeOrderServiceRpcStatusTable getOrderStatusTable() {
    return this.orderStatusTable;
  }

  public PbStore store() {
    // Copies the fields into a builder first; the writes below read the builder's getters, which
    // hold the same values as this instance.
    final Builder builder = newBuilder();

    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.ACCOUNT_IDENTIFIER.getAddress(), builder.getAccountIdentifier());
    storeBuilder.setValue(Values.STATE.getAddress(), builder.getState());
    // Absent error texts are not written at all, so restore finds no value, leaves the optional
    // empty and gives back an equal status.
    if (builder.getCreationError().isPresent()) {
      storeBuilder.setValue(Values.CREATION_ERROR.getAddress(), builder.getCreationError().get());
    }
    if (builder.getRefreshError().isPresent()) {
      storeBuilder.setValue(Values.REFRESH_ERROR.getAddress(), builder.getRefreshError().get());
    }
    // The order table is always written as a nested store, even when it is empty.
    storeBuilder.setStore(Stores.ORDER_STATUS_TABLE.getAddress(),
        builder.getOrderStatusTable().store());

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    // Computes the hash only on the first call; after that the cached value is returned, which is
    // valid because all fields are final.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.accountIdentifier.hashCode();
      result = prime * result + this.state.hashCode();
      result = prime * result + this.creationError.hashCode();
      result = prime * result + this.refreshError.hashCode();
      result = prime * result + this.orderStatusTable.hashCode();

      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AcmeAccountServiceRpcStatus)) {
      return false;
    }

    final AcmeAccountServiceRpcStatus other = (AcmeAccountServiceRpcStatus) obj;
    // Cached hashes are compared only when both sides have computed one. Different hashes prove
    // inequality, while equal hashes still go on to the field comparison.
    if (this.hash != 0) {
      if (other.hash != 0) {
        if (this.hash != other.hash) {
          return false;
        }
      }
    }

    if (!this.accountIdentifier.equals(other.accountIdentifier)) {
      return false;
    }
    if (!this.state.equals(other.state)) {
      return false;
    }
    if (!this.creationError.equals(other.creationError)) {
      return false;
    }
    if (!this.refreshError.equals(other.refreshError)) {
      return false;
    }
    if (!this.orderStatusTable.equals(other.orderStatusTable)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Renders the stored form, so the text shows the store addresses and the written values, with
    // absent errors left out.
    return store().toString();
  }

  /**
   * Mutable counterpart used to create and change statuses; its setters reject null and return
   * this so calls can be chained.
   */
  public static final class Builder {

    public static Builder newInstance(final PbIdentifier accountIdentifier) {
      return new Builder(accountIdentifier);
    }

    public static Builder copyOf(final AcmeAccountServiceRpcStatus source) {
      return new Builder(source);
    }

    /**
     * Rebuilds a builder from a store written by store(). Only the account identifier is required:
     * when the store yields none, PbRestorationException is thrown, and the table restore relies
     * on that to skip the record.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      final PbOptional<PbIdentifier> accountIdentifier = PbIdentifier
          .fromString(store.getValue(Values.ACCOUNT_IDENTIFIER.getAddress()));
      if (!accountIdentifier.isPresent()) {
        throw PbRestorationException.newInstance("accountIdentifier is missing.");
      }

      final Builder builder = newInstance(accountIdentifier.get());

      // When fromString yields no state, the builder keeps its default NOT_INITIALIZED instead of
      // failing.
      final PbOptional<AcmeAccountServiceRpcState> state = AcmeAccountServiceRpcState
          .fromString(store.getValue(Values.STATE.getAddress()));
      if (state.isPresent()) {
        builder.setState(state.get());
      }

      final PbOptional<String> creationError = store.getValue(Values.CREATION_ERROR.getAddress());
      if (creationError.isPresent()) {
        builder.setCreationError(creationError.get());
      }

      final PbOptional<String> refreshError = store.getValue(Values.REFRESH_ERROR.getAddress());
      if (refreshError.isPresent()) {
        builder.setRefreshError(refreshError.get());
      }

      final PbOptional<PbStore> orderStatusTableStore = store
          .getStore(Stores.ORDER_STATUS_TABLE.getAddress());
      // Without a stored table, the builder keeps the shared empty order table.
      if (orderStatusTableStore.isPresent()) {
        builder.setOrderStatusTable(AcmeOrderServiceRpcStatusTable.restore(orderStatusTableStore
            .get()));
      }

      return builder;
    }

    private PbIdentifier accountIdentifier;
    /**
     * Defaults that newInstance leaves in place: state NOT_INITIALIZED, no errors and an empty
     * order table.
     */
    private AcmeAccountServiceRpcState state = AcmeAccountServiceRpcState.NOT_INITIALIZED;
    private PbOptional<String> creationError = PbOptional.empty();
    private PbOptional<String> refreshError = PbOptional.empty();
    private AcmeOrderServiceRpcStatusTable orderStatusTable = AcmeOrderServiceRpcStatusTable
        .getEmptyInstance();

    private Builder(final PbIdentifier accountIdentifier) {
      PbArguments.checkNotNull(accountIdentifier, "accountIdentifier");

      this.accountIdentifier = accountIdentifier;
    }

    /**
     * Copies all five fields, so build() on an unchanged copy gives a status equal to the source.
     */
    private Builder(final AcmeAccountServiceRpcStatus source) {
      PbArguments.checkNotNull(source, "source");

      this.accountIdentifier = source.getAccountIdentifier();
      this.state = source.getState();
      this.creationError = source.getCreationError();
      this.refreshError = source.getRefreshError();
      this.orderStatusTable = source.getOrderStatusTable();
    }

    public PbIdentifier getAccountIdentifier() {
      return this.accountIdentifier;
    }

    public Builder setAccountIdentifier(final PbIdentifier accountIdentifier) {
      PbArguments.checkNotNull(accountIdentifier, "accountIdentifier");

      this.accountIdentifier = accountIdentifier;
      return this;
    }

    public AcmeAccountServiceRpcState getState() {
      return this.state;
    }

    public Builder setState(final AcmeAccountServiceRpcState state) {
      PbArguments.checkNotNull(state, "state");

      this.state = state;
      return this;
    }

    public PbOptional<String> getCreationError() {
      return this.creationError;
    }

    public Builder setCreationError(final PbOptional<String> creationError) {
      PbArguments.checkNotNull(creationError, "creationError");

      this.creationError = creationError;
      return this;
    }

    /**
     * Convenience overload that wraps the text with PbOptional.of; to clear the error, pass
     * PbOptional.empty() to the other overload.
     */
    public Builder setCreationError(final String creationError) {
      return setCreationError(PbOptional.of(creationError));
    }

    public PbOptional<String> getRefreshError() {
      return this.refreshError;
    }

    public Builder setRefreshError(final PbOptional<String> refreshError) {
      PbArguments.checkNotNull(refreshError, "refreshError");

      this.refreshError = refreshError;
      return this;
    }

    public Builder setRefreshError(final String refreshError) {
      return setRefreshError(PbOptional.of(refreshError));
    }

    public AcmeOrderServiceRpcStatusTable getOrderStatusTable() {
      return this.orderStatusTable;
    }

    public Builder setOrderStatusTable(final AcmeOrderServiceRpcStatusTable orderStatusTable) {
      PbArguments.checkNotNull(orderStatusTable, "orderStatusTable");

      this.orderStatusTable = orderStatusTable;
      return this;
    }

    /**
     * Each call creates a new immutable status from the current field values, so later setter
     * calls do not change statuses already built.
     */
    public AcmeAccountServiceRpcStatus build() {
      return new AcmeAccountServiceRpcStatus(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Hashing, equality and toString build a fresh status on every call and delegate to it. Two
      // builders are therefore equal exactly when they would build equal statuses, and the results
      // change as fields are set.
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
   * Store addresses of the plain values. Renaming one changes the stored format, and restore would
   * then no longer find that value in stores written with the old name.
   */
  private enum Values implements PbStoreField {
    ACCOUNT_IDENTIFIER("accountIdentifier"), STATE("state"), CREATION_ERROR(
        "creationError"), REFRESH_ERROR("refreshError");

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

  /**
   * Addresses of nested stores, kept apart from Values because they are written with setStore and
   * read with getStore.
   */
  private enum Stores implements PbStoreField {
    ORDER_STATUS_TABLE("orderStatusTable");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
