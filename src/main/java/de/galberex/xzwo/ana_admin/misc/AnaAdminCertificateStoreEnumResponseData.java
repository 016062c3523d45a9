/*
 * Holds a certificate list as a response payload and converts it to and from a PbStore under the
 * nested address "certificates". Instances come only through the Builder. newInstance takes a
 * non-null list, restore rebuilds a builder from a store and fails if the address is absent, and
 * newBuilder copies an instance back for edits. store() is the one serialization path. toString
 * uses it, and the Builder's store, hashCode, equals and toString first build an instance.
 */
package de.galberex.xzwo.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

public final class AnaAdminCertificateStoreEnumResponseData {

  /**
   * Goes through Builder.restore, so it throws when the store lacks the certificates sub-store;
   * otherwise the list's own restore decides how the nested store is read.
   */
  public static AnaAdminCertificateStoreEnumResponseData restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * Never null: each Builder path either checks it in setCertificates or copies it from an
   * instance that already holds a non-null list.
   */
  private final CryX509CertificateList certificates;

  /**
   * Cached hash code where zero means not yet computed. A computed value of exactly zero is
   * therefore recomputed on every call.
   */
  private int hash;

  private AnaAdminCertificateStoreEnumResponseData(final Builder builder) {

    PbArguments.checkNotNull(builder, "builder");

    // The builder's reference is taken as is, so a later setCertificates on the builder changes
    // only the builder's field, not this instance.
    certificates = builder.certificates;

  }

  public CryX509CertificateList getCertificates() {
    return certificates;
  }

  public PbStore store() {

    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Nests the list's own store() output under "certificates", which is exactly the address
    // Builder.restore reads back.
    storeBuilder.setStore(Stores.CERTIFICATES.getAddress(), certificates.store());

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

      // With a single field the result is 31 * 1 + certificates.hashCode(); for a list hash of 5
      // that gives 36.
      result = prime * result + certificates.hashCode();

      hash = result;

    }

    return result;

  }

  @Override
  public boolean equals(final Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AnaAdminCertificateStoreEnumResponseData)) {
      return false;
    }

    final AnaAdminCertificateStoreEnumResponseData other = (AnaAdminCertificateStoreEnumResponseData) obj;

    // Cached hashes are compared only when both sides have computed them. Differing values prove
    // inequality, while equal values still fall through to the field check.
    if ((this.hash != 0) && (other.hash != 0)) {
      if (this.hash != other.hash) {
        return false;
      }
    }

    if (!certificates.equals(other.certificates)) {
      return false;
    }

    return true;

  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {

    /**
     * The only way to start a fresh builder. There is no empty default because the list is
     * mandatory.
     */
    public static Builder newInstance(final CryX509CertificateList certificates) {
      return new Builder(certificates);
    }

    public static Builder copyOf(final AnaAdminCertificateStoreEnumResponseData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) throws PbRestorationException {

      PbArguments.checkNotNull(store, "store");

      final PbOptional<PbStore> certificatesStore = store.getStore(Stores.CERTIFICATES.getAddress());

      if (!certificatesStore.isPresent()) {
        // Reports the missing address rather than producing an instance without certificates.
        throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATES.getAddress());
      }

      final CryX509CertificateList certificates = CryX509CertificateList.restore(certificatesStore.get());

      return newInstance(certificates);

    }

    private CryX509CertificateList certificates;

    private Builder(final CryX509CertificateList certificates) {
      setCertificates(certificates);
    }

    private Builder(final AnaAdminCertificateStoreEnumResponseData source) {

      PbArguments.checkNotNull(source, "source");

      // Copies the reference without rechecking, since the source instance already holds a
      // non-null list.
      certificates = source.certificates;

    }

    public CryX509CertificateList getCertificates() {
      return certificates;
    }

    public Builder setCertificates(final CryX509CertificateList certificates) {

      PbArguments.checkNotNull(certificates, "certificates");

      this.certificates = certificates;

      return this;

    }

    public AnaAdminCertificateStoreEnumResponseData build() {
      return new AnaAdminCertificateStoreEnumResponseData(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a new instance on every call, so a builder keeps no cached hash; the value matches
      // the hash of the instance it would build.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

      if (this == obj) {
        return true;
      }

      if (!(obj instanceof AnaAdminCertificateStoreEnumResponseData.Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;

      // Two builders are equal when the instances they would build are equal, whatever their
      // identity.
      return build().equals(other.build());

    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  private static enum Stores implements PbStoreField {

    /**
     * The key "certificates" is shared by store() and Builder.restore; stores written under
     * another key fail to restore.
     */
    CERTIFICATES("certificates");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    public PbStoreAddress getAddress() {
      return address;
    }

  }

}
