/*
 * A user key whose identity is a PbIdentifier added on top of the fields held by UsrUserKey. Every
 * instance is made by Builder.build, starting from a bare identifier, a copy of an existing key,
 * or a restore from a PbStore, where the identifier sits as a string under the address
 * "identifier". Restoring by type depends on startup having registered RESTORE_FACTORY under TYPE,
 * and shutdown removes it again. Equality, hashing and ordering each defer to the base class first
 * and then add the identifier.
 */
package de.galberex.usr.custom_user;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrUserKey;

public final class UsrCustomUserKey extends UsrUserKey {

  // VALUES +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private static enum Values implements PbStoreField {
    /**
     * The only stored field of this class; storeImpl writes under this address and Builder.restore
     * reads from it, so renaming it breaks restoring stores written under the old name.
     */
    IDENTIFIER("identifier");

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

  // TYPE + RESTORE FACTORY +++++++++++++++++++++++++++++++++++++++++++++++++++

  public static final PbRestoreThrowableFactory<UsrCustomUserKey.Builder> RESTORE_FACTORY = (
      store, options) -> Builder.restore(store, options);

  // FRIEND +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static interface Friend {
    public static void startup() {
      // Registers RESTORE_FACTORY under TYPE, the same call that _startup makes.
      registerRestoreFactory(TYPE, RESTORE_FACTORY);
    }

    public static void shutdown() {
      deregisterRestoreFactory(TYPE);
    }
  }

  // TYPE +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static final String TYPE = "CUSTOM_USER_KEY";

  // ATTRIBUTE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private final PbIdentifier identifier;

  /**
   * Cached hash code where 0 means not yet computed, so a key whose real hash is 0 recomputes it
   * on every call.
   */
  private int hash;

  // INSTANCE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static UsrCustomUserKey newInstance(PbIdentifier identifier) {
    return Builder.newInstance(identifier).build();
  }

  public static UsrCustomUserKey restore(PbStore store,
      PbRestoreOptions options) throws PbRestorationException {
    return Builder.restore(store, options).build();
  }

  // _STARTUP +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static void _startup() {
    registerRestoreFactory(TYPE, RESTORE_FACTORY);
  }

  // _SHUTDOWN ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static void _shutdown() {
    deregisterRestoreFactory(TYPE);
  }

  // CONSTRUCTOR ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  private UsrCustomUserKey(Builder builder) {
    // Java requires the super call first, so a null builder reaches the base constructor before
    // the null check below runs.
    super(builder);
    PbArguments.checkNotNull(builder, "builder");

    identifier = builder.identifier;
  }

  // TYPE +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public String getType() {
    return TYPE;
  }

  // DISPLAY TEXT +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public String toDisplayText() {
    // For example, an identifier whose toString is abc is shown as <abc>.
    return "<" + identifier + ">";
  }

  // IDENTIFIER ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public PbIdentifier getIdentifier() {
    return identifier;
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
    // Computes the hash once and caches it: starting at 1 with prime 31, super.hashCodeImpl folds
    // in the base fields, then hashCodeImpl multiplies by 31 and adds the identifier's hash. If
    // the base step gave 5 and the identifier hashed to 7, the result is 31 * 5 + 7 = 162. The int
    // arithmetic wraps on overflow.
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
    if (!(obj instanceof UsrCustomUserKey)) {
      return false;
    }
    UsrCustomUserKey other = (UsrCustomUserKey) obj;
    // Shortcut: when both keys have already cached their hashes and these differ, they cannot be
    // equal; a zero on either side means not yet computed and skips this test.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!equalsImpl(other)) {
      return false;
    }
    return true;
  }

  // COMPARE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public int compareTo(UsrUserKey o) {
    // The base comparison decides first, and only on a tie must o be a UsrCustomUserKey before the
    // identifiers are compared.
    int result = super.compareImpl(o);
    if (result != 0) {
      return result;
    }

    PbAsserts.assertInstanceOf(o instanceof UsrCustomUserKey, "o",
        UsrCustomUserKey.class);
    return compareImpl((UsrCustomUserKey) o);
  }

  // TO STRING ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  public String toString() {
    // Renders the same store that persistence would build, but with the to-string store options.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  // HELPER ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
    super.storeImpl(storeBuilder, options);
    // Writes the base fields first, then the identifier in its string form, which Builder.restore
    // parses back with PbIdentifier.fromString.
    storeBuilder.setValue(Values.IDENTIFIER.getAddress(),
        identifier.toString());
  }

  // IMPLEMENTATION +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  @Override
  protected int hashCodeImpl(int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    result = prime * result
        + identifier.hashCode();
    return result;
  }

  protected boolean equalsImpl(UsrCustomUserKey other) {
    if (!super.equalsImpl(other)) {
      return false;
    }

    if (!identifier.equals(other.identifier)) {
      return false;
    }

    return true;
  }

  protected int compareImpl(UsrCustomUserKey other) {
    int result = super.compareImpl(other);
    // PbObjects.compare receives the base result along with both identifiers and yields the final
    // order.
    result = PbObjects.compare(result, identifier, other.identifier);
    return result;
  }

  // BUILDER ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  public static final class Builder extends UsrUserKey.Builder {

    // INSTANCE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static Builder newInstance(PbIdentifier identifier) {
      return new Builder(identifier);
    }

    // COPY ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static Builder copyOf(UsrCustomUserKey source) {
      return new Builder(source);
    }

    // RESTORE ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static Builder restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      // An empty result from fromString raises a missing-address exception naming the identifier
      // address.
      PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store
          .getValue(Values.IDENTIFIER.getAddress()));
      if (!identifier.isPresent()) {
        throw PbRestorationException
            .newMissingAddressInstance(Values.IDENTIFIER.getAddress());
      }

      Builder result = newInstance(identifier.get());
      // The builder is created from the identifier first, so restoreImpl fills the base fields on
      // a builder that already holds a valid identifier.
      restoreImpl(result, store);

      return result;
    }

    protected static void restoreImpl(Builder builder, PbStore store)
        throws PbRestorationException {
      UsrUserKey.Builder.restoreImpl(builder, store);
    }

    // CONSTRUCTOR ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    private Builder(PbIdentifier identifier) {
      // Goes through setIdentifier so that a null identifier is rejected when the builder is
      // created.
      setIdentifier(identifier);
    }

    private Builder(UsrCustomUserKey source) {
      super();
      PbArguments.checkNotNull(source, "source");

      // Copies the field directly; the source key's identifier was already null-checked when that
      // key's builder was set up.
      identifier = source.identifier;
    }

    // TYPE +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    @Override
    public String getType() {
      return TYPE;
    }

    // IDENTIFIER ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    private PbIdentifier identifier;

    public PbIdentifier getIdentifier() {
      return identifier;
    }

    public Builder setIdentifier(PbIdentifier identifier) {
      PbArguments.checkNotNull(identifier, "identifier");
      this.identifier = identifier;
      return this;
    }

    // BUILD +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    @Override
    public UsrCustomUserKey build() {
      return new UsrCustomUserKey(this);
    }
  }
}
