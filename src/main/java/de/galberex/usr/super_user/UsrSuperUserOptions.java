/*
 * Holds super user options as an immutable value. Storing, hashing and equality all delegate to
 * UsrCustomOrAppUserOptions, and the builder only fixes the type and narrows setConfig. Instances
 * come from Builder, which is either built fresh, copied through newBuilder, or restored from a
 * PbStore through the inherited restoreImpl. _startup registers RESTORE_FACTORY under TYPE with
 * UsrUserOptions, and _shutdown removes that entry again.
 */
package de.galberex.usr.super_user;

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
 * Options of a super user; it adds no fields of its own, so all of its state sits in the
 * superclass.
 */
public final class UsrSuperUserOptions extends UsrCustomOrAppUserOptions {

  // VALUES +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private static enum Values implements PbStoreField {
    /**
     * Declares no constants, so this class defines no value address of its own.
     */
    ;

    private final PbStoreAddress address;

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
     * Likewise empty: no nested store address belongs to this class alone.
     */
    ;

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

  // DEFAULT INSTANCE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private static final UsrSuperUserOptions DEFAULT_INSTANCE = Builder.newInstance()
      .build();

  /**
   * Shared instance built from an empty builder; UsrSuperUserEntityOptions uses it as the base
   * when none is set or restored.
   */
  public static UsrSuperUserOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // TYPE + RESTORE FACTORY +++++++++++++++++++++++++++++++++++++++++++++++++++

  public static final PbRestoreThrowableFactory<UsrSuperUserOptions.Builder> RESTORE_FACTORY = (
      store, options) -> Builder.restore(store, options);

  // TYPE +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static final String TYPE = "USR_SUPER_USER_OPTIONS";

  // ATTRIBUTE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private int hash;

  // INSTANCE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static UsrSuperUserOptions restore(PbStore store,
      PbRestoreOptions options) throws PbRestorationException {
    return Builder.restore(store, options).build();
  }

  // _STARTUP +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static void _startup() {
    UsrUserOptions.registerRestoreFactory(TYPE, RESTORE_FACTORY);
  }

  // _SHUTDOWN ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static void _shutdown() {
    // The unqualified call resolves to a static method inherited from a superclass, and it undoes
    // the registration made in _startup.
    deregisterRestoreFactory(TYPE);
  }

  // CONSTRUCTOR ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private UsrSuperUserOptions(Builder builder) {
    super(builder);
    PbArguments.checkNotNull(builder, "builder");
  }

  // TYPE +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public String getType() {
    return TYPE;
  }

  // STORE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public PbStore store(PbStoreOptions options) {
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
    // 0 marks an uncomputed hash, so a value whose real hash is 0 is recomputed on every call; any
    // other value is computed once from the inherited state and then reused.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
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
    if (!(obj instanceof UsrSuperUserOptions)) {
      return false;
    }
    UsrSuperUserOptions other = (UsrSuperUserOptions) obj;
    // If both hashes are cached and they differ, the values cannot be equal, so the inherited
    // field comparison is skipped.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!equalsImpl(other)) {
      return false;
    }
    return true;
  }

  // TO STRING ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  // HELPER ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
    // Writes only the inherited fields, since this class adds none.
    super.storeImpl(storeBuilder, options);
  }

  // IMPLEMENTATION +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  protected int hashCodeImpl(int prime, int result) {
    // Passes the inherited result through unchanged, because there is no field of its own to fold
    // in.
    result = super.hashCodeImpl(prime, result);
    return result;
  }

  protected boolean equalsImpl(UsrSuperUserOptions other) {
    if (!super.equalsImpl(other)) {
      return false;
    }

    return true;
  }

  // BUILDER ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static final class Builder extends UsrCustomOrAppUserOptions.Builder {

    // INSTANCE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static Builder newInstance() {
      return new Builder();
    }

    // COPY ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static Builder copyOf(UsrSuperUserOptions source) {
      return new Builder(source);
    }

    // RESTORE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static Builder restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      Builder result = newInstance();
      // All reading happens in the superclass, and any PbRestorationException reaches the caller;
      // UsrSuperUserEntityOptions catches it and keeps its default base.
      restoreImpl(result, store, options);

      return result;
    }

    protected static void restoreImpl(Builder builder, PbStore store,
        PbRestoreOptions options) throws PbRestorationException {
      UsrCustomOrAppUserOptions.Builder.restoreImpl(builder, store, options);
    }

    // CONSTRUCTOR ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    private Builder() {
      super();
    }

    /**
     * Copies the inherited state of source into the new builder, so copyOf and newBuilder start
     * from the values of source.
     */
    private Builder(UsrSuperUserOptions source) {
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
      // Narrows the return type so that chained calls stay on this Builder.
      return (Builder) super.setConfig(config);
    }

    // BUILD +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    @Override
    public UsrSuperUserOptions build() {
      return new UsrSuperUserOptions(this);
    }
  }
}
