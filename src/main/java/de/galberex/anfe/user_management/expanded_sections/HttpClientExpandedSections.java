/*
 * Keeps four immutable Boolean expansion flags, general, object, replication and unboundSettings,
 * and moves them to and from a PbStore. The nested Builder is the only way to create instances,
 * and all of its flags start false. Builder.restore fills a builder from a store, and store writes
 * the flags back under the Values addresses. equals and hashCode compare the four flags, and the
 * Builder delegates both to a newly built instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class HttpClientExpandedSections {

  /**
   * Made from a fresh Builder, so all four flags are false; isDefault tests value equality with
   * it.
   */
  private static final HttpClientExpandedSections DEFAULT_INSTANCE = new HttpClientExpandedSections(Builder.newInstance());

  public static HttpClientExpandedSections getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static HttpClientExpandedSections restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final Boolean general;
  private final Boolean object;
  private final Boolean replication;
  private final Boolean unboundSettings;
  /**
   * Cached hashCode result, where 0 means not yet computed. The other fields are final, so the
   * cached value never goes stale.
   */
  private int hash;

  private HttpClientExpandedSections(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.general = builder.general;
    this.object = builder.object;
    this.replication = builder.replication;
    this.unboundSettings = builder.unboundSettings;
  }

  public Boolean getGeneral() {
    return this.general;
  }

  public Boolean getObject() {
    return this.object;
  }

  public Boolean getReplication() {
    return this.replication;
  }

  public Boolean getUnboundSettings() {
    return this.unboundSettings;
  }

  /**
   * True exactly when all four flags are false.
   */
  public boolean isDefault() {
    return this.equals(DEFAULT_INSTANCE);
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
    storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Worked value for the default instance, with all flags false (1237 each): 31+1237=1268, then
    // 40545, then 1258132, and finally 39003329. That result is stored in hash.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // No field can be null, because the Builder defaults are non-null and every setter rejects
      // null.
      result = (prime * result) + this.general.hashCode();
      result = (prime * result) + this.object.hashCode();
      result = (prime * result) + this.replication.hashCode();
      result = (prime * result) + this.unboundSettings.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof HttpClientExpandedSections)) {
      return false;
    }

    final HttpClientExpandedSections other = (HttpClientExpandedSections) obj;
    // Returns early only when both hashes are already computed and they differ; otherwise the
    // fields are compared one by one.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }

    if (!this.general.equals(other.general)) {
      return false;
    }

    if (!this.object.equals(other.object)) {
      return false;
    }

    if (!this.replication.equals(other.replication)) {
      return false;
    }

    if (!this.unboundSettings.equals(other.unboundSettings)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return this.store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(HttpClientExpandedSections source) {
      return new Builder(source);
    }

    /**
     * Applies general before the specific flags because setGeneral overwrites all of them. For
     * example, general=true with replication=false yields object and unboundSettings true but
     * replication false. Absent entries leave the builder's false defaults untouched.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }
      final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
      if (object.isPresent()) {
        builder.setObject(object.get());
      }
      final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }
      final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
      if (unboundSettings.isPresent()) {
        builder.setUnboundSettings(unboundSettings.get());
      }
      return builder;
    }

    private Boolean general = false;
    private Boolean object = false;
    private Boolean replication = false;
    private Boolean unboundSettings = false;

    private Builder() {
    }

    private Builder(HttpClientExpandedSections source) {
      PbArguments.checkNotNull(source, "source");
      this.general = source.general;
      this.object = source.object;
      this.replication = source.replication;
      this.unboundSettings = source.unboundSettings;
    }

    public Boolean getGeneral() {
      return this.general;
    }

    /**
     * Sets general and copies the same value into every other flag, so any specific setter called
     * earlier is overridden.
     */
    public Builder setGeneral(Boolean general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.object = general;
      this.replication = general;
      this.unboundSettings = general;
      return this;
    }

    public Boolean getObject() {
      return this.object;
    }

    public Builder setObject(Boolean object) {
      PbArguments.checkNotNull(object, "object");
      this.object = object;
      return this;
    }

    public Boolean getReplication() {
      return this.replication;
    }

    public Builder setReplication(Boolean replication) {
      PbArguments.checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    public Boolean getUnboundSettings() {
      return this.unboundSettings;
    }

    public Builder setUnboundSettings(Boolean unboundSettings) {
      PbArguments.checkNotNull(unboundSettings, "unboundSettings");
      this.unboundSettings = unboundSettings;
      return this;
    }

    public HttpClientExpandedSections build() {
      return new HttpClientExpandedSections(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    /**
     * Not cached: each call builds a new instance, so the value changes whenever the builder is
     * modified.
     */
    @Override
    public int hashCode() {
      return this.build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }

  }

  /**
   * Each constant wraps a PbStoreAddress created once from its name; store and Builder.restore use
   * the same constants, so writes and reads meet at the same keys.
   */
  private enum Values implements PbStoreField {

    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    REPLICATION("replication"),
    UNBOUND_SETTINGS("unboundSettings");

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

}
