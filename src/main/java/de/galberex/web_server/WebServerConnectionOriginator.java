/*
 * Records who sent an HTTP request: an optional user and an optional remote address, on top of
 * what the PbOriginator base keeps. Instances are immutable and made through the nested Builder,
 * either fresh, copied with newBuilder, or restored from a PbStore. store writes the user as a
 * nested store and the address as a string value, and restore reads the same addresses back.
 * _startup registers the restore factory for this type, and _shutdown removes that registration.
 */
package de.galberex.web_server;

import de.galberex.xzwo.in.InAddress;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrUserKeyAndDisplayName;

public final class WebServerConnectionOriginator extends PbOriginator {

  /**
   * The factory returns a Builder rather than a built originator, so callers can adjust fields
   * before calling build.
   */
  public static final PbRestoreThrowableFactory<WebServerConnectionOriginator.Builder> RESTORE_FACTORY = (
      store, options) -> WebServerConnectionOriginator.Builder.restore(store,
          options);

  public static final String TYPE = "HTTP_REQUEST_ORIGINATOR";

  /**
   * Restoring an originator of this type through the base registry depends on this call having
   * run.
   */
  public static void _startup() {
    registerRestoreFactory(TYPE, RESTORE_FACTORY);
  }

  public static void _shutdown() {
    deregisterRestoreFactory(TYPE);
  }

  public static WebServerConnectionOriginator restore(PbStore store,
      PbRestoreOptions options) throws PbRestorationException {
    return WebServerConnectionOriginator.Builder.restore(store, options).build();
  }

  /**
   * Stores lists nested-store fields and Values lists plain string fields; each maps to a fixed
   * address inside the originator's store.
   */
  private enum Stores implements PbStoreField {
    USER("user");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  private enum Values implements PbStoreField {
    USER_KEY("user"), REMOTE_ADDRESS("remoteAddress");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  private final PbOptional<UsrUserKeyAndDisplayName> user;

  private final PbOptional<InAddress> remoteAddress;

  /**
   * Cached hash code; 0 means not yet computed, so an originator whose hash really is 0 recomputes
   * it on every call.
   */
  private int hash;

  private WebServerConnectionOriginator(WebServerConnectionOriginator.Builder builder) {
    super(builder);
    PbArguments.checkNotNull(builder, "builder");

    this.user = builder.user;
    this.remoteAddress = builder.remoteAddress;
  }

  @Override
  public String getType() {
    return TYPE;
  }

  public PbOptional<UsrUserKeyAndDisplayName> getUser() {
    return this.user;
  }

  public PbOptional<InAddress> getRemoteAddress() {
    return this.remoteAddress;
  }

  @Override
  public PbStore store(PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeImpl(storeBuilder, options);
    return storeBuilder.build();
  }

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = hashCodeImpl(prime, result);
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof WebServerConnectionOriginator)) {
      return false;
    }

    WebServerConnectionOriginator other = (WebServerConnectionOriginator)obj;
    // Cached hashes are compared only when both sides have computed one; differing hashes prove
    // inequality without a field comparison, while equal hashes still fall through to equalsImpl.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }

    if (!equalsImpl(other)) {
      return false;
    }
    return true;
  }

  @Override
  public int compareTo(PbOriginator o) {
    int result;

    // If the base comparison already separates the two, its result is returned without casting;
    // otherwise o must be this type, which the assertion checks before the cast.
    result = super.compareImpl(o);
    if (result != 0) {
      return result;
    }

    PbAsserts.assertInstanceOf(
        o instanceof WebServerConnectionOriginator, "o",
        WebServerConnectionOriginator.class);

    return compareImpl((WebServerConnectionOriginator)o);
  }

  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
    // Base fields are written first; an absent user or address leaves its address out of the store
    // entirely, which restoreImpl reads back as empty.
    super.storeImpl(storeBuilder, options);

    if (this.user.isPresent()) {
      storeBuilder.setStore(Stores.USER.getAddress(),
          this.user.get().store(options));
    }

    if (this.remoteAddress.isPresent()) {
      // The address is stored in its toString form and parsed back with InAddress.fromString
      // during restore.
      storeBuilder.setValue(Values.REMOTE_ADDRESS.getAddress(),
          this.remoteAddress.get().toString());
    }
  }

  @Override
  protected int hashCodeImpl(int prime, int result) {
    result = super.hashCodeImpl(prime, result);

    // Mixes the base result, then user, then address with the multiplier 31; a base result r gives
    // 31 * (31 * r + userHash) + addressHash.
    result = prime * result + this.user.hashCode();
    result = prime * result + this.remoteAddress.hashCode();

    return result;
  }

  protected boolean equalsImpl(WebServerConnectionOriginator other) {
    if (!super.equalsImpl(other)) {
      return false;
    }

    if (!this.user.equals(other.user)) {
      return false;
    }
    if (!this.remoteAddress.equals(other.remoteAddress)) {
      return false;
    }

    return true;
  }

  protected int compareImpl(WebServerConnectionOriginator other) {
    int result;

    result = super.compareImpl(other);
    // The running result is handed to each PbObjects.compare call in turn: base fields, then user,
    // then remote address.
    result = PbObjects.compare(result, this.user, other.user);
    result = PbObjects.compare(result, this.remoteAddress, other.remoteAddress);

    return result;
  }

  public static final class Builder extends PbOriginator.Builder {

    public static WebServerConnectionOriginator.Builder newInstance() {
      return new WebServerConnectionOriginator.Builder();
    }

    public static WebServerConnectionOriginator.Builder copyOf(WebServerConnectionOriginator source) {
      return new WebServerConnectionOriginator.Builder(source);
    }

    public static WebServerConnectionOriginator.Builder restore(PbStore store,
        PbRestoreOptions options) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      WebServerConnectionOriginator.Builder builder = newInstance();
      restoreImpl(builder, store, options);
      return builder;
    }

    protected static void restoreImpl(WebServerConnectionOriginator.Builder builder, PbStore store,
        PbRestoreOptions options) throws PbRestorationException {
      // Base fields are restored first, then the optional fields; a missing user store leaves the
      // builder's user empty.
      PbOriginator.Builder.restoreImpl(builder, store);

      PbOptional<PbStore> userStore = store.getStore(
          Stores.USER.getAddress());
      if (userStore.isPresent()) {
        builder.setUser(UsrUserKeyAndDisplayName.restore(
            userStore.get(), options));
      }

      // When fromString yields nothing for the stored value, the remote address stays empty
      // instead of failing the restore.
      PbOptional<InAddress> remoteAddress = InAddress.fromString(
          store.getValue(Values.REMOTE_ADDRESS.getAddress()));
      if (remoteAddress.isPresent()) {
        builder.setRemoteAddress(remoteAddress);
      }
    }

    /**
     * Both fields default to empty, so a builder from newInstance builds an originator with no
     * user and no address.
     */
    private PbOptional<UsrUserKeyAndDisplayName> user =
        PbOptional.empty();

    private PbOptional<InAddress> remoteAddress =
        PbOptional.empty();

    private Builder() {
    }

    /**
     * The setters replace these optional fields rather than mutate them, so the copy and the
     * source stay independent.
     */
    private Builder(WebServerConnectionOriginator source) {
      PbArguments.checkNotNull(source, "source");

      this.user = source.user;
      this.remoteAddress = source.remoteAddress;
    }

    @Override
    public String getType() {
      return TYPE;
    }

    public PbOptional<UsrUserKeyAndDisplayName> getUser() {
      return this.user;
    }

    public WebServerConnectionOriginator.Builder setUser(PbOptional<UsrUserKeyAndDisplayName> user) {
      // Null is rejected; pass PbOptional.empty() to clear the user.
      PbArguments.checkNotNull(user, "user");

      this.user = user;
      return this;
    }

    public WebServerConnectionOriginator.Builder setUser(UsrUserKeyAndDisplayName user) {
      return setUser(PbOptional.of(user));
    }

    public PbOptional<InAddress> getRemoteAddress() {
      return this.remoteAddress;
    }

    public WebServerConnectionOriginator.Builder setRemoteAddress(PbOptional<InAddress> remoteAddress) {
      // Null is rejected; pass PbOptional.empty() to clear the address.
      PbArguments.checkNotNull(remoteAddress, "remoteAddress");

      this.remoteAddress = remoteAddress;
      return this;
    }

    public WebServerConnectionOriginator.Builder setRemoteAddress(InAddress remoteAddress) {
      return setRemoteAddress(PbOptional.of(remoteAddress));
    }

    @Override
    public WebServerConnectionOriginator build() {
      // Each call builds a new originator from the builder's current values, so the builder can be
      // reused afterwards.
      return new WebServerConnectionOriginator(this);
    }
  }
}
