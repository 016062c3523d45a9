/*
 * Holds the options for generating a configuration for one system: a system identifier, a set of
 * Includes constants and a set of supported sorts. Instances can be made only through the nested
 * Builder, whose build passes itself to the private constructor; newBuilder goes the other way via
 * copyOf. store and Builder.restore map the three fields to and from a PbStore at the addresses in
 * the Values and Stores enums. The Builder's equals, hashCode, toString and store all delegate to
 * a freshly built instance.
 */
package de.galberex.anfe.anynodemon_config;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbSortSet;

import java.util.EnumSet;

public final class AnynodemonCsConfigurationGenerationOptions {

  /**
   * Restoration goes through Builder.restore, so an absent supported-sorts store leaves the
   * builder's empty default in place.
   */
  public static AnynodemonCsConfigurationGenerationOptions restore(PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }
  /**
   * Uses the builder defaults: every Includes constant selected and an empty sort set.
   */
  public static AnynodemonCsConfigurationGenerationOptions newInstance(PbIdentifier systemIdentifier) {
    return Builder.newInstance(systemIdentifier).build();
  }
  public static AnynodemonCsConfigurationGenerationOptions newInstance(PbIdentifier systemIdentifier, PbSortSet supportedSorts) {
    return Builder.newInstance(systemIdentifier, supportedSorts).build();
  }

  ////////////////////////////////////////////////////////////////////////////

  private final PbIdentifier                  systemIdentifier;
  private final ImmutableSet<Includes>        includes;
  private final PbSortSet                     supportedSorts;

  /**
   * Lazily cached hash code; 0 marks it as not yet computed, so a true hash of 0 is recomputed
   * each time.
   */
  private int                                 hash;

  /**
   * Fields are taken from the builder as references. The builder rejects null in its setters and
   * starts with non-null defaults, so each field here is non-null.
   */
  private AnynodemonCsConfigurationGenerationOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.systemIdentifier = builder.systemIdentifier;
    this.includes = builder.includes;
    this.supportedSorts = builder.supportedSorts;
  }

  public PbIdentifier getSystemIdentifier() {
    return systemIdentifier;
  }

  public ImmutableSet<Includes> getIncludes() {
    return includes;
  }

  public PbSortSet getSupportedSorts() {
    return supportedSorts;
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
    // The includes set is written as a single value by PbEnumSets.toString and read back by
    // PbEnumSets.parseEnums in Builder.restore.
    storeBuilder.setValue(Values.INCLUDES.getAddress(), PbEnumSets.toString(includes));
    // An empty sort set is left out. Builder.restore then finds no store at that address and keeps
    // the empty default, so the round trip gives an equal object.
    if (!supportedSorts.isEmpty()) {
      storeBuilder.setStore(Stores.SUPPORTED_SORTS.getAddress(), supportedSorts.store());
    }
    return storeBuilder.build();
  }

  /**
   * The returned builder starts from this instance's three fields. Its setters only replace the
   * builder's own references, so this instance's final fields stay unchanged.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + systemIdentifier.hashCode();
      result = prime * result + includes.hashCode();
      result = prime * result + supportedSorts.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnynodemonCsConfigurationGenerationOptions)) {
      return false;
    }
    AnynodemonCsConfigurationGenerationOptions other = (AnynodemonCsConfigurationGenerationOptions) obj;
    // Cached hashes short-circuit only when both are already computed; equal hashes still go on to
    // the field checks.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }
    if (!systemIdentifier.equals(other.systemIdentifier)) {
      return false;
    }
    if (!includes.equals(other.includes)) {
      return false;
    }
    if (!supportedSorts.equals(other.supportedSorts)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  ////////////////////////////////////////////////////////////////////////////

  private enum Values implements PbStoreField {
    SYSTEM_IDENTIFIER("systemIdentifier"),
    INCLUDES("includes"),
    ;
    private final PbStoreAddress address;
    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
  private enum Stores implements PbStoreField {
    SUPPORTED_SORTS("supportedSorts"),
    ;
    private final PbStoreAddress address;
    Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  ////////////////////////////////////////////////////////////////////////////

  public static final class Builder {

    public static Builder newInstance(PbIdentifier systemIdentifier) {
      return new Builder(systemIdentifier);
    }
    /**
     * Chains through setSupportedSorts, so a null sort set is rejected here as well.
     */
    public static Builder newInstance(PbIdentifier systemIdentifier, PbSortSet supportedSorts) {
      return newInstance(systemIdentifier).setSupportedSorts(supportedSorts);
    }
    public static Builder copyOf(AnynodemonCsConfigurationGenerationOptions source) {
      return new Builder(source);
    }
    /**
     * Only the system identifier is required; when fromString yields none, a
     * PbRestorationException naming its address is thrown.
     */
    public static Builder restore(PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER
          .getAddress()));
      if (!systemIdentifier.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
      }
      Builder builder = newInstance(systemIdentifier.get());
      // The parsed includes always replace the builder's all-constants default, whatever
      // parseEnums returns for this store.
      ImmutableSet<Includes> includes = PbEnumSets.parseEnums(store.getValue(Values.INCLUDES.getAddress()),
          Includes.values(), Includes.class);
      builder.setIncludes(includes);
      // Supported sorts are optional, matching store, which omits them when empty.
      PbOptional<PbStore> supportedSortsStore = store.getStore(Stores.SUPPORTED_SORTS.getAddress());
      if (supportedSortsStore.isPresent()) {
        builder.setSupportedSorts(PbSortSet.restore(supportedSortsStore.get()));
      }
      return builder;
    }

    private PbIdentifier systemIdentifier;
    /**
     * Defaults to every Includes constant, so options built without a setIncludes call list all
     * thirteen.
     */
    private ImmutableSet<Includes> includes = Sets.immutableEnumSet(EnumSet.allOf(Includes.class));
    /**
     * Empty default; store writes nothing for it and restore falls back to it.
     */
    private PbSortSet           supportedSorts = PbSortSet.getEmptyInstance();

    /**
     * Goes through the setter so the null check on the identifier applies at creation too.
     */
    private Builder(PbIdentifier systemIdentifier) {
      setSystemIdentifier(systemIdentifier);
    }

    /**
     * Copies the references directly without the setter checks; an existing instance's fields are
     * already non-null.
     */
    private Builder(AnynodemonCsConfigurationGenerationOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.systemIdentifier = source.systemIdentifier;
      this.includes = source.includes;
      this.supportedSorts = source.supportedSorts;
    }

    public PbIdentifier getSystemIdentifier() {
      return systemIdentifier;
    }

    public Builder setSystemIdentifier(PbIdentifier systemIdentifier) {
      PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
      this.systemIdentifier = systemIdentifier;
      return this;
    }

    public ImmutableSet<Includes> getIncludes() {
      return includes;
    }

    public Builder setIncludes(ImmutableSet<Includes> includes) {
      PbArguments.checkNotNull(includes, "includes");
      this.includes = includes;
      return this;
    }

    /**
     * Needs at least one constant. Guava's immutableEnumSet drops duplicates and keeps declaration
     * order, e.g. (TRACING, INFOS, TRACING) gives {INFOS, TRACING}. An empty set can be set only
     * through the ImmutableSet overload.
     */
    public Builder setIncludes(Includes includes0, Includes... includes) {
      PbArguments.checkNotNull(includes0, "includes0");
      PbArguments.checkNotNull(includes, "includes");
      return setIncludes(Sets.immutableEnumSet(includes0, includes));
    }

    public PbSortSet getSupportedSorts() {
      return supportedSorts;
    }

    public Builder setSupportedSorts(PbSortSet supportedSorts) {
      PbArguments.checkNotNull(supportedSorts, "supportedSorts");
      this.supportedSorts = supportedSorts;
      return this;
    }

    public AnynodemonCsConfigurationGenerationOptions build() {
      return new AnynodemonCsConfigurationGenerationOptions(this);
    }

    /**
     * store, hashCode, equals and toString each build a new instance per call, so they reflect the
     * builder's current fields and never reuse an earlier cached hash.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
  
  /**
   * Constants held in the includes set; a builder selects all thirteen unless setIncludes is
   * called.
   */
  public static enum Includes {
    INFOS,
    REMAINING_OBJECTS,
    MONITOR_CONFIG,
    EVENT_TRANSPORTS,
    IPC_SERVERS,
    SMTP_CLIENTS,
    CDR_EXPORT_CLIENTS,
    SIP_CAPTURE_AGENTS,
    TO_DO_TASKS,
    TRACING,
    MAINTENANCE_MODE,
    IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER, 
    ANYNODEFE_CONFIG
  }

}
