/*
 * Represents the identity-and-trust setting of mode REFERENCED, which names a record by its
 * CsObjectRecordName on top of the shared base state. The nested Builder needs a name from the
 * start: newInstance takes one, and restore reads it from the store before the base fields are
 * restored into the builder. build carries the builder's name into the immutable instance.
 * storeImpl, hashCodeImpl and equalsImpl each extend the base-class versions with this single name
 * field, so the name takes part in storage, hashing and equality.
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class LdapClientConnectionDigitalIdentityAndTrustReferenced
    extends LdapClientConnectionDigitalIdentityAndTrust {
  /**
   * Lists the store addresses this class adds to the base ones; NAME is written and read under the
   * address "name".
   */
  public enum Values implements PbStoreField {
    NAME("name");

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

  /**
   * When source is already REFERENCED, its own name is kept and the name argument is ignored;
   * otherwise the base state is copied and the given name is attached.
   */
  public static LdapClientConnectionDigitalIdentityAndTrustReferenced copyOf(
      LdapClientConnectionDigitalIdentityAndTrust source, CsObjectRecordName name) {
    return Builder.copyOf(source, name).build();
  }

  public static LdapClientConnectionDigitalIdentityAndTrustReferenced restore(PbStore store,
      PbRestoreOptions options) throws PbRestorationException {
    return Builder.restore(store, options).build();
  }

  private final CsObjectRecordName name;

  /**
   * Lazy hash cache where zero means not yet computed; equals compares it only when both sides
   * have a non-zero value.
   */
  private int hash;

  private LdapClientConnectionDigitalIdentityAndTrustReferenced(Builder builder) {
    super(builder);
    name = builder.name;
  }

  @Override
  public LdapClientConnectionDigitalIdentityAndTrustMode getMode() {
    return LdapClientConnectionDigitalIdentityAndTrustMode.REFERENCED;
  }

  public CsObjectRecordName getName() {
    return name;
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
    int result = hash;
    if (result == 0) {
      int prime = 31;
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
    if (!(obj instanceof LdapClientConnectionDigitalIdentityAndTrustReferenced)) {
      return false;
    }
    LdapClientConnectionDigitalIdentityAndTrustReferenced other = (LdapClientConnectionDigitalIdentityAndTrustReferenced) obj;
    // A mismatch between two computed hashes proves inequality without comparing the fields.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!equalsImpl(other)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
    super.storeImpl(storeBuilder, options);
    // The name is written after the base fields under its own address, which restoreNameImpl reads
    // back.
    storeBuilder.setValue(Values.NAME.getAddress(), name);
  }

  @Override
  protected int hashCodeImpl(int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    // Folds the name in after the base hash. With a base result r, the final value is 31 * r +
    // name.hashCode(), so name is dereferenced here.
    result = prime * result + name.hashCode();
    return result;
  }

  protected boolean equalsImpl(LdapClientConnectionDigitalIdentityAndTrustReferenced other) {
    if (!super.equalsImpl(other)) {
      return false;
    }
    // The name is compared only after the base fields have matched.
    if (!name.equals(other.name)) {
      return false;
    }
    return true;
  }

  public static final class Builder extends LdapClientConnectionDigitalIdentityAndTrust.Builder
      implements Storable {
    public static Builder newInstance(CsObjectRecordName name) {
      return new Builder(name);
    }

    public static Builder copyOf(LdapClientConnectionDigitalIdentityAndTrustReferenced source) {
      return new Builder(source);
    }

    public static Builder copyOf(LdapClientConnectionDigitalIdentityAndTrust source,
        CsObjectRecordName name) {
      // For example, copying a REFERENCED source named A while passing name B yields a builder
      // still named A.
      if (source instanceof LdapClientConnectionDigitalIdentityAndTrustReferenced) {
        return copyOf((LdapClientConnectionDigitalIdentityAndTrustReferenced) source);
      }
      return new Builder(source, name);
    }

    public static Builder restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      // The name is restored first because a builder cannot be created without one; the base
      // fields are restored into it afterwards.
      Builder builder = newInstance(restoreNameImpl(store, options));
      restoreImpl(builder, store, options);
      return builder;
    }

    private static CsObjectRecordName restoreNameImpl(PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
      PbOptional<CsObjectRecordName> name = CsObjectRecordName
          .fromString(store.getValue(Values.NAME.getAddress()));
      // When fromString yields no name, restoration fails with a missing-address error for the
      // NAME address instead of producing a nameless instance.
      if (!name.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
      }
      return name.get();
    }

    protected static void restoreImpl(Builder builder, PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
      LdapClientConnectionDigitalIdentityAndTrust.Builder.restoreImpl(builder, store, options);
    }

    private CsObjectRecordName name;

    /**
     * Goes through setName so this constructor rejects a null name.
     */
    private Builder(CsObjectRecordName name) {
      setName(name);
    }

    private Builder(LdapClientConnectionDigitalIdentityAndTrustReferenced source) {
      super(source);
      name = source.name;
    }

    private Builder(LdapClientConnectionDigitalIdentityAndTrust source, CsObjectRecordName name) {
      super(source);
      this.name = name;
    }

    @Override
    public LdapClientConnectionDigitalIdentityAndTrustMode getMode() {
      return LdapClientConnectionDigitalIdentityAndTrustMode.REFERENCED;
    }

    public CsObjectRecordName getName() {
      return name;
    }

    /**
     * Rejects null and returns the builder so that calls can be chained.
     */
    public Builder setName(CsObjectRecordName name) {
      PbArguments.checkNotNull(name, "name");
      this.name = name;
      return this;
    }

    @Override
    public LdapClientConnectionDigitalIdentityAndTrustReferenced build() {
      return new LdapClientConnectionDigitalIdentityAndTrustReferenced(this);
    }
  }
}
