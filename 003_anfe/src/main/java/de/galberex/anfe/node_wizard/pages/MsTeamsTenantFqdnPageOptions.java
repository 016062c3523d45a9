/*
 * Holds the immutable choice of how a tenant FQDN is formed on a wizard page: a selection plus a
 * free-text part. Instances come from the nested Builder, which starts from SBC_FQDN and an empty
 * part, can copy an instance through newBuilder, or read a Store through restore. store writes
 * both keys every time. hashCode caches its result, and equals uses the two cached hashes as a
 * quick reject.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.MsTeamsFqdnSelection;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public final class MsTeamsTenantFqdnPageOptions {

  /**
   * Built from a fresh Builder, so it holds SBC_FQDN and an empty tenant part.
   */
  private static final MsTeamsTenantFqdnPageOptions DEFAULT_INSTANCE
    = new MsTeamsTenantFqdnPageOptions(Builder.newInstance());

  public static MsTeamsTenantFqdnPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static MsTeamsTenantFqdnPageOptions restore(final Store store) {
    return Builder.restore(store).build();
  }

  private final MsTeamsFqdnSelection selection;
  private final String tenantFqdnPart;

  private MsTeamsTenantFqdnPageOptions(final Builder builder) {
    Arguments.checkNotNull(builder, "builder");

    selection = builder.selection;
    tenantFqdnPart = builder.tenantFqdnPart;
  }

  public MsTeamsFqdnSelection getSelection() {
    return selection;
  }

  public String getTenantFqdnPart() {
    return tenantFqdnPart;
  }

  /**
   * Unlike a store with an includeDefaults switch, both fields are always written, including an
   * empty tenant part, so toString shows both.
   */
  public Store store() {
    final Store.Builder storeBuilder = Store.Builder.newInstance();
    storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
    storeBuilder.setValue(Values.TENANT_FQDN_PART.getAddress(), tenantFqdnPart);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Zero means "not computed yet"; a real hash of zero is recomputed on every call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      int prime = 31;
      result = 1;
      result = prime * result + selection.hashCode();
      result = prime * result + tenantFqdnPart.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
  	if (this == obj) {
  		return true;
  	}
    if (!(obj instanceof MsTeamsTenantFqdnPageOptions)) {
      return false;
    }
    final MsTeamsTenantFqdnPageOptions other = (MsTeamsTenantFqdnPageOptions) obj;
    // Only when both cached hashes are non-zero and differ is the result known without comparing
    // the fields.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!selection.equals(other.selection)) {
      return false;
    }
    if (!tenantFqdnPart.equals(other.tenantFqdnPart)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  private enum Values implements StoreField {
    SELECTION("selection"),
    TENANT_FQDN_PART("tenantFqdnPart");

    private final StoreAddress address;

    private Values(final String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final MsTeamsTenantFqdnPageOptions source) {
      return new Builder(source);
    }

    /**
     * Starts from the defaults and overrides only entries that are present in the store. A
     * selection that fromString cannot turn into a value keeps SBC_FQDN.
     */
    public static Builder restore(final Store store) {
      Arguments.checkNotNull(store, "store");

      final Builder builder = newInstance();
      final Optional<MsTeamsFqdnSelection> selection = MsTeamsFqdnSelection.fromString(
          store.getValue(Values.SELECTION.getAddress()));
      if (selection.isPresent()) {
        builder.setSelection(selection.get());
      }
      final Optional<String> tenantFqdnPart = store
          .getValue(Values.TENANT_FQDN_PART.getAddress());
      if (tenantFqdnPart.isPresent()) {
        builder.setTenantFqdnPart(tenantFqdnPart.get());
      }
      return builder;
    }

    /**
     * Defaults used by newInstance and restore, and therefore by the shared default instance.
     */
    private MsTeamsFqdnSelection selection = MsTeamsFqdnSelection.SBC_FQDN;
    private String tenantFqdnPart = "";

    private Builder() { }

    private Builder(final MsTeamsTenantFqdnPageOptions source) {
      Arguments.checkNotNull(source, "source");

      selection = source.selection;
      tenantFqdnPart = source.tenantFqdnPart;
    }

    public MsTeamsFqdnSelection getSelection() {
      return selection;
    }

    public Builder setSelection(final MsTeamsFqdnSelection selection) {
      Arguments.checkNotNull(selection, "selection");

      this.selection = selection;
      return this;
    }

    public String getTenantFqdnPart() {
      return tenantFqdnPart;
    }

    /**
     * Rejects null but accepts any string, including an empty one.
     */
    public Builder setTenantFqdnPart(final String tenantFqdnPart) {
      Arguments.checkNotNull(tenantFqdnPart, "tenantFqdnPart");

      this.tenantFqdnPart = tenantFqdnPart;
      return this;
    }

    /**
     * Each call creates a new immutable snapshot from the current builder state.
     */
    public MsTeamsTenantFqdnPageOptions build() {
      return new MsTeamsTenantFqdnPageOptions(this);
    }

    public Store store() {
      return build().store();
    }

    /**
     * Builds a snapshot on every call, so the hash changes whenever a setter changes the builder.
     */
    @Override
    public int hashCode() {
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

}
