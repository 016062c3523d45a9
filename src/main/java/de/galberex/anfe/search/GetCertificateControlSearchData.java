/*
 * Combines two search tables into one immutable value: a CertificateControlsSearchDataTable under
 * certificates and a CertificateIssuanceControlSearchDataTable under certificateIssuance. It also
 * converts that value to and from a PbStore. The Builder starts with both tables empty and its
 * setters reject null, so both fields are always set. store() nests each table's own store under
 * an address from Stores, and Builder.restore hands each nested store that is present to that
 * table's restore. Equality and the cached hash delegate to the two tables' own equals and
 * hashCode.
 */
package de.galberex.anfe.search;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class GetCertificateControlSearchData
{

  /**
   * Both tables are their empty instances.
   */
  private static final GetCertificateControlSearchData DEFAULT_INSTANCE = new GetCertificateControlSearchData(Builder.newInstance());

  public static GetCertificateControlSearchData getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static GetCertificateControlSearchData restore(PbStore store)
  {
    return GetCertificateControlSearchData.Builder.restore(store).build();
  }

  /**
   * Never null: the Builder defaults both tables to their empty instances and its setters reject
   * null.
   */
  private final CertificateControlsSearchDataTable certificates;

  private final CertificateIssuanceControlSearchDataTable certificateIssuance;

  private GetCertificateControlSearchData(GetCertificateControlSearchData.Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    this.certificates = builder.certificates;
    this.certificateIssuance = builder.certificateIssuance;
  }

  public CertificateControlsSearchDataTable getCertificates()
  {
    return this.certificates;
  }

  public CertificateIssuanceControlSearchDataTable getCertificateIssuance()
  {
    return this.certificateIssuance;
  }

  /**
   * Both tables are always written, even when empty, so the stored form has both nested stores.
   */
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(Stores.CERTIFICATES.getAddress(), this.certificates.store());
    storeBuilder.setStore(Stores.CERTIFICATE_ISSUANCE.getAddress(), this.certificateIssuance.store());
    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash, where 0 means not yet computed. A value whose real hash is 0 is recomputed on
   * each call.
   */
  private int hash;

  @Override
  public int hashCode()
  {
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + certificates.hashCode();
      result = prime * result + certificateIssuance.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof GetCertificateControlSearchData))
    {
      return false;
    }
    GetCertificateControlSearchData other = (GetCertificateControlSearchData)obj;
    // Differing cached hashes prove inequality only when both sides have already computed theirs.
    // Otherwise the tables themselves are compared.
    if ((hash != 0) && (other.hash != 0))
    {
      if (hash != other.hash)
      {
        return false;
      }
    }
    if (!certificates.equals(other.certificates))
    {
      return false;
    }
    if (!certificateIssuance.equals(other.certificateIssuance))
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    return store().toString();
  }

  public static final class Builder
  {

    public static GetCertificateControlSearchData.Builder newInstance()
    {
      return new GetCertificateControlSearchData.Builder();
    }

    public static GetCertificateControlSearchData.Builder copyOf(GetCertificateControlSearchData source)
    {
      return new GetCertificateControlSearchData.Builder(source);
    }

    /**
     * Each nested store is optional. If one is missing, that table stays empty: a store holding
     * only certificateIssuance restores with an empty certificates table. Issuance entries that
     * cannot be restored are dropped inside CertificateIssuanceControlSearchDataTable.restore
     * rather than failing here.
     */
    public static GetCertificateControlSearchData.Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      GetCertificateControlSearchData.Builder builder = GetCertificateControlSearchData.Builder.newInstance();
      PbOptional<PbStore> certificatesStore = store.getStore(Stores.CERTIFICATES.getAddress());
      if (certificatesStore.isPresent())
      {
        builder.setCertificates(CertificateControlsSearchDataTable.restore(certificatesStore.get()));
      }
      PbOptional<PbStore> certIssuanceStore = store.getStore(Stores.CERTIFICATE_ISSUANCE.getAddress());
      if (certIssuanceStore.isPresent())
      {
        builder.setCertificateIssuance(CertificateIssuanceControlSearchDataTable.restore(certIssuanceStore.get()));
      }
      return builder;
    }

    private CertificateControlsSearchDataTable certificates;

    private CertificateIssuanceControlSearchDataTable certificateIssuance;

    private Builder()
    {
      this.certificates = CertificateControlsSearchDataTable.getEmptyInstance();
      this.certificateIssuance = CertificateIssuanceControlSearchDataTable.getEmptyInstance();
    }

    /**
     * Shares the source's table objects instead of copying them. The setters only replace a table
     * as a whole.
     */
    private Builder(GetCertificateControlSearchData source)
    {
      PbArguments.checkNotNull(source, "source");
      this.certificates = source.certificates;
      this.certificateIssuance = source.certificateIssuance;
    }

    public CertificateControlsSearchDataTable getCertificates()
    {
      return this.certificates;
    }

    public GetCertificateControlSearchData.Builder setCertificates(CertificateControlsSearchDataTable certificates)
    {
      PbArguments.checkNotNull(certificates, "certificates");
      this.certificates = certificates;
      return this;
    }

    public CertificateIssuanceControlSearchDataTable getCertificateIssuance()
    {
      return this.certificateIssuance;
    }

    public GetCertificateControlSearchData.Builder setCertificateIssuance(CertificateIssuanceControlSearchDataTable certificateIssuance)
    {
      PbArguments.checkNotNull(certificateIssuance, "certificateIssuance");
      this.certificateIssuance = certificateIssuance;
      return this;
    }

    /**
     * Each call creates a new value from the builder's current tables.
     */
    public GetCertificateControlSearchData build()
    {
      return new GetCertificateControlSearchData(this);
    }

    public PbStore store()
    {
      return this.build().store();
    }

    /**
     * Builds a fresh value on every call, so the result changes after a setter. A builder used as
     * a hash key must not be changed meanwhile.
     */
    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (!(obj instanceof GetCertificateControlSearchData.Builder))
      {
        return false;
      }
      GetCertificateControlSearchData.Builder other = (GetCertificateControlSearchData.Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }

  }

  /**
   * store() and Builder.restore both take their addresses from these constants, which is what lets
   * a stored value be read back.
   */
  private static enum Stores implements PbStoreField
  {

    CERTIFICATES("certificates"),
    CERTIFICATE_ISSUANCE("certificateIssuance"),
    ;

    private final PbStoreAddress address;

    private Stores(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }

  }

}
