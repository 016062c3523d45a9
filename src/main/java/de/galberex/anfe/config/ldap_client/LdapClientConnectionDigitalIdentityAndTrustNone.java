/*
 * Represents the connection identity-and-trust setting whose mode is NONE, which adds no fields of
 * its own to the shared base state. Instances are immutable and are made only through the nested
 * Builder. restore reads a PbStore into a fresh builder, copyOf turns any sibling mode into this
 * one by copying its base state, and newBuilder reopens an instance for editing. Storing, hashing
 * and equality each pass straight to the base class's storeImpl, hashCodeImpl and equalsImpl, so
 * their results depend entirely on the inherited state.
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public final class LdapClientConnectionDigitalIdentityAndTrustNone
    extends LdapClientConnectionDigitalIdentityAndTrust {
  /**
   * Shared instance built from an empty builder, so it carries the base class's default state.
   */
  private static final LdapClientConnectionDigitalIdentityAndTrustNone DEFAULT_INSTANCE = new LdapClientConnectionDigitalIdentityAndTrustNone(
      Builder.newInstance());

  public static LdapClientConnectionDigitalIdentityAndTrustNone getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Converts any mode into NONE. The base state of the source is kept, and a source that is
   * already NONE is copied as it is.
   */
  public static LdapClientConnectionDigitalIdentityAndTrustNone copyOf(
      LdapClientConnectionDigitalIdentityAndTrust source) {
    return Builder.copyOf(source).build();
  }

  public static LdapClientConnectionDigitalIdentityAndTrustNone restore(PbStore store,
      PbRestoreOptions options) throws PbRestorationException {
    return Builder.restore(store, options).build();
  }

  /**
   * Lazily computed hash where zero means not yet computed, so a hash that really is zero is
   * recomputed on each call.
   */
  private int hash;

  private LdapClientConnectionDigitalIdentityAndTrustNone(Builder builder) {
    super(builder);
  }

  @Override
  public LdapClientConnectionDigitalIdentityAndTrustMode getMode() {
    return LdapClientConnectionDigitalIdentityAndTrustMode.NONE;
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
    // Starts from 1 with prime 31, lets the base class fold in its fields, and caches the result
    // in hash.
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
    if (!(obj instanceof LdapClientConnectionDigitalIdentityAndTrustNone)) {
      return false;
    }
    LdapClientConnectionDigitalIdentityAndTrustNone other = (LdapClientConnectionDigitalIdentityAndTrustNone) obj;
    // Cached hashes are compared only when both sides have computed theirs; differing hashes prove
    // inequality without the field comparison.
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
    // Renders the stored form built with the to-string options, so the text follows the same field
    // layout as storage.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
    super.storeImpl(storeBuilder, options);
  }

  @Override
  protected int hashCodeImpl(int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    return result;
  }

  protected boolean equalsImpl(LdapClientConnectionDigitalIdentityAndTrustNone other) {
    if (!super.equalsImpl(other)) {
      return false;
    }
    return true;
  }

  public static final class Builder extends LdapClientConnectionDigitalIdentityAndTrust.Builder
      implements Storable {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(LdapClientConnectionDigitalIdentityAndTrustNone source) {
      return new Builder(source);
    }

    /**
     * Dispatches on the runtime type so a NONE source goes through the dedicated copy constructor.
     * Any other mode is copied through the base builder's constructor.
     */
    public static Builder copyOf(LdapClientConnectionDigitalIdentityAndTrust source) {
      if (source instanceof LdapClientConnectionDigitalIdentityAndTrustNone) {
        return copyOf((LdapClientConnectionDigitalIdentityAndTrustNone) source);
      }
      return new Builder(source);
    }

    public static Builder restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
      // A null store is rejected before anything is read. Only base fields are then restored,
      // since this mode stores none of its own.
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      restoreImpl(builder, store, options);
      return builder;
    }

    protected static void restoreImpl(Builder builder, PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
      LdapClientConnectionDigitalIdentityAndTrust.Builder.restoreImpl(builder, store, options);
    }

    private Builder() {
    }

    private Builder(LdapClientConnectionDigitalIdentityAndTrustNone source) {
      super(source);
    }

    private Builder(LdapClientConnectionDigitalIdentityAndTrust source) {
      super(source);
    }

    @Override
    public LdapClientConnectionDigitalIdentityAndTrustMode getMode() {
      return LdapClientConnectionDigitalIdentityAndTrustMode.NONE;
    }

    @Override
    public LdapClientConnectionDigitalIdentityAndTrustNone build() {
      return new LdapClientConnectionDigitalIdentityAndTrustNone(this);
    }
  }
}
