/*
 * Holds an immutable list of certificate enrollment templates and converts it to and from a
 * PbStore, nesting the list as a sub-store under the key "templates". GetTemplatesHandler fills it
 * through the Builder with the service's result and sends its stored form as the RPC reply.
 * restore starts from an empty list and replaces it only when the key is present, propagating the
 * PbRestorationException declared by the list's own restore. Equality and hashing depend only on
 * the list, and the Builder's equals, hashCode and toString build an instance and delegate to it.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.cert_enrollment_win.CertEnrollmentServiceTemplateList;

public final class GetTemplatesResponseData {
  public static GetTemplatesResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Unlike the request type, restoring here can throw, so callers must handle
   * PbRestorationException.
   */
  public static GetTemplatesResponseData restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  private static final GetTemplatesResponseData DEFAULT_INSTANCE = new GetTemplatesResponseData(Builder.newInstance());

  private final CertEnrollmentServiceTemplateList templates;

  private GetTemplatesResponseData(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.templates = builder.templates;
  }

  public CertEnrollmentServiceTemplateList getTemplates() {
    return this.templates;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Nested as a sub-store, matching the getStore call in Builder.restore.
    storeBuilder.setStore(Stores.TEMPLATES.getAddress(), this.templates.store());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // With a single field this is 31 * 1 + the list's hash, e.g. 31 + 10 = 41 when the list hashes
    // to 10.
    result = prime * result + this.templates.hashCode();
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GetTemplatesResponseData)) {
      return false;
    }
    final GetTemplatesResponseData other = (GetTemplatesResponseData) obj;
    if (!this.templates.equals(other.templates)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders the stored form, so the text matches what store() produces.
    return store().toString();
  }

  public final static class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final GetTemplatesResponseData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      final PbOptional<PbStore> templatesStore = store.getStore(Stores.TEMPLATES.getAddress());
      // A store without "templates" restores to the empty list, which is equal to the default
      // instance.
      if (templatesStore.isPresent()) {
        builder.setTemplates(CertEnrollmentServiceTemplateList.restore(templatesStore.get()));
      }
      return builder;
    }

    private CertEnrollmentServiceTemplateList templates;

    private Builder() {
      // The empty list keeps the field non-null, which store, hashCode and equals depend on.
      this.templates = CertEnrollmentServiceTemplateList.getEmptyInstance();
    }

    private Builder(final GetTemplatesResponseData source) {
      PbArguments.checkNotNull(source, "source");
      this.templates = source.templates;
    }

    public CertEnrollmentServiceTemplateList getTemplates() {
      return this.templates;
    }

    public Builder setTemplates(final CertEnrollmentServiceTemplateList templates) {
      PbArguments.checkNotNull(templates, "templates");
      this.templates = templates;
      return this;
    }

    public GetTemplatesResponseData build() {
      return new GetTemplatesResponseData(this);
    }

    public final PbStore store() {
      return build().store();
    }

    @Override
    public final int hashCode() {
      // Builds a new instance on each call, so the hash follows the builder's current list.
      return build().hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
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
    public final String toString() {
      return build().toString();
    }
  }

  private enum Stores implements PbStoreField {
    TEMPLATES("templates");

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
