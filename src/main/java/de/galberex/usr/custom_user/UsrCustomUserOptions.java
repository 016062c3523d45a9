/*
 * Holds the options of a custom user as a value built through its nested Builder, and turns it
 * into and out of a PbStore. Builder.restore makes an empty builder and lets the superclass
 * restore helper fill it from the store. store and storeImpl write only what the superclass
 * writes, since this class adds no store fields. Equality and hashing also defer to the
 * superclass, with a cached hash used to rule out unequal objects early. _startup and _shutdown
 * pair the registration of RESTORE_FACTORY under TYPE.
 */
package de.galberex.usr.custom_user;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrCustomOrAppUserOptions;
import de.galberex.usr.UsrUserOptions;
import de.galberex.usr.UsrUserPluginOptionsMap;

/**
 * Options of a custom user; it adds no fields of its own, so all of its state sits in the
 * superclass.
 */
public final class UsrCustomUserOptions extends UsrCustomOrAppUserOptions {

  // VALUES +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private static enum Values implements PbStoreField {
    /**
     * No constants yet; the enum keeps the store-address layout used by the sibling classes.
     */
    ;

    /**
     * Set once for each constant from the address string given to the constructor; with no
     * constants declared, no address exists yet.
     */
    private final PbStoreAddress address;

    /**
     * A null address string is rejected before PbStoreAddress.newInstance is reached.
     */
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  // STORES +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private static enum Stores implements PbStoreField {
    /**
     * No nested store addresses; any such stores would be defined here.
     */
    ;

    private final PbStoreAddress address;

    /**
     * Same null check and address creation as in Values, so both enums build their addresses the
     * same way.
     */
    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  // DEFAULT INSTANCE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private static final UsrCustomUserOptions DEFAULT_INSTANCE = Builder.newInstance()
      .build();

  /**
   * The instance is built once from an empty builder when the class initializes, so every call
   * returns the same object.
   */
  public static UsrCustomUserOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // TYPE + RESTORE FACTORY +++++++++++++++++++++++++++++++++++++++++++++++++++

  public static final PbRestoreThrowableFactory<UsrCustomUserOptions.Builder> RESTORE_FACTORY = (
      store, options) -> Builder.restore(store, options);

  // TYPE +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static final String TYPE = "USR_CUSTOM_USER_OPTIONS";

  // ATTRIBUTE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private int hash;

  // INSTANCE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static UsrCustomUserOptions restore(PbStore store,
      PbRestoreOptions options) throws PbRestorationException {
    // A failure while reading the store comes out of Builder.restore as PbRestorationException
    // before build is reached.
    return Builder.restore(store, options).build();
  }

  // _STARTUP +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static void _startup() {
    // Registers with the UsrUserOptions registry by name, while _shutdown uses the inherited
    // deregister.
    UsrUserOptions.registerRestoreFactory(TYPE, RESTORE_FACTORY);
  }

  // _SHUTDOWN ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static void _shutdown() {
    deregisterRestoreFactory(TYPE);
  }

  // CONSTRUCTOR ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private UsrCustomUserOptions(Builder builder) {
    // The superclass constructor receives the builder; this class takes no fields from it.
    super(builder);
    PbArguments.checkNotNull(builder, "builder");
  }

  // TYPE +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public String getType() {
    // Same TYPE the Builder reports, so an object and its builder agree on their type.
    return TYPE;
  }

  // STORE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public PbStore store(PbStoreOptions options) {
    // A fresh store builder is filled by storeImpl and then built into the returned store.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeImpl(storeBuilder, options);
    return storeBuilder.build();
  }

  // BUILDER ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  // EQUALS + HASHCODE +++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public int hashCode() {
    // Lazily cached hash code, the same scheme as the key class: zero means not yet computed.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // hashCodeImpl adds nothing here, so the result is the superclass's combination of its
      // fields, starting from 1 with prime 31.
      result = hashCodeImpl(prime, result);
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false here.
    if (!(obj instanceof UsrCustomUserOptions)) {
      return false;
    }
    UsrCustomUserOptions other = (UsrCustomUserOptions) obj;
    // Two cached hashes that differ prove inequality without the full comparison.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    // equalsImpl defers wholly to the superclass, since this class has no compared fields of its
    // own.
    if (!equalsImpl(other)) {
      return false;
    }
    return true;
  }

  // TO STRING ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public String toString() {
    // The text is the store rendered with the to-string store options, so it shows the same fields
    // that store writes.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  // HELPER ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
    // Nothing is added after the superclass writes, which matches the empty Values and Stores
    // enums.
    super.storeImpl(storeBuilder, options);
  }

  // IMPLEMENTATION +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  protected int hashCodeImpl(int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    return result;
  }

  protected boolean equalsImpl(UsrCustomUserOptions other) {
    if (!super.equalsImpl(other)) {
      return false;
    }

    return true;
  }

  // BUILDER ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static final class Builder extends UsrCustomOrAppUserOptions.Builder {

    // INSTANCE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static Builder newInstance() {
      // Each call returns a new builder, so callers never share builder state.
      return new Builder();
    }

    // COPY ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static Builder copyOf(UsrCustomUserOptions source) {
      return new Builder(source);
    }

    // RESTORE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static Builder restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
      // Only store is checked here; options is passed on to restoreImpl as given.
      PbArguments.checkNotNull(store, "store");

      // The builder is created first and then filled from the store, so the caller gets a builder
      // it can still change before build.
      Builder result = newInstance();
      restoreImpl(result, store, options);

      return result;
    }

    protected static void restoreImpl(Builder builder, PbStore store,
        PbRestoreOptions options) throws PbRestorationException {
      // The whole restore goes to the superclass helper because this class stores no fields of its
      // own.
      UsrCustomOrAppUserOptions.Builder.restoreImpl(builder, store, options);
    }

    // CONSTRUCTOR ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    private Builder() {
      super();
    }

    /**
     * Copies the inherited state of source, including its config, into the new builder.
     */
    private Builder(UsrCustomUserOptions source) {
      super(source);
      PbArguments.checkNotNull(source, "source");
    }

    // TYPE +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    @Override
    public String getType() {
      return TYPE;
    }

    // CONFIG ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    @Override
    public Builder setConfig(UsrUserPluginOptionsMap config) {
      // Narrows the return type so chained calls keep this Builder and reach its build method.
      return (Builder) super.setConfig(config);
    }

    // BUILD +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    @Override
    public UsrCustomUserOptions build() {
      // This and the private constructor are the only path to a new instance; the default instance
      // and restore both go through build.
      return new UsrCustomUserOptions(this);
    }
  }
}
