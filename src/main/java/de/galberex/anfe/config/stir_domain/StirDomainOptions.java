/*
 * Holds one immutable set of STIR domain settings: an optional record name, three tag sets, a sign
 * source, a sign destination, a flag for outgoing identity, and any store entries it does not
 * interpret. Instances come from the nested Builder, which can start empty, copy an instance,
 * convert from TelstiDomainOptions or parse a PbStore, and build() hands its fields to the private
 * constructor. store writes the fields back under the addresses in Values, and toXzwoBuilder
 * converts the other way to TelstiDomainOptions. Default values are not held here: unset fields
 * stay in their default state and the static getters delegate to TelstiDomainOptions.
 */
package de.galberex.anfe.config.stir_domain;

import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.telsti.domain.TelstiDomainOptions;
import de.galberex.xzwo.telsti.domain.TelstiDomainSignDest;
import de.galberex.xzwo.telsti.domain.TelstiDomainSignSource;

/**
 * Immutable class.
 */
public class StirDomainOptions {

  // Automatically initialized to empty values and default options
  private static final StirDomainOptions DEFAULT_INSTANCE =
      new StirDomainOptions(StirDomainOptions.Builder.newInstance());

  /**
   * Built from an empty builder, so it has no record name, every defaultable field in its default
   * state and an empty unknown-options store.
   */
  public static StirDomainOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * The default getters delegate to TelstiDomainOptions; store uses them only to fill in a field
   * still in its default state when includeDefaults is true.
   */
  public static PbTagSet getTagSetStiFullDefault() {
    return TelstiDomainOptions.getTagSetStiFullDefault();
  }

  public static PbTagSet getTagSetStiPartialDefault() {
    return TelstiDomainOptions.getTagSetStiPartialDefault();
  }

  public static PbTagSet getTagSetStiGatewayDefault() {
    return TelstiDomainOptions.getTagSetStiGatewayDefault();
  }

  /**
   * Copies every field, unknown options included, through Builder.fromXzwo.
   */
  public static StirDomainOptions fromXzwo(TelstiDomainOptions options) {
    return Builder.fromXzwo(options).build();
  }

  public static TelstiDomainSignSource getSignSourceDefault() {
    return TelstiDomainOptions.getSignSourceDefault();
  }

  public static TelstiDomainSignDest getSignDestDefault() {
    return TelstiDomainOptions.getSignDestDefault();
  }

  public static boolean getOutgoingRequireIdentityDefault() {
    return TelstiDomainOptions.getOutgoingRequireIdentityDefault();
  }


  /**
   * Fields absent from the store stay in their default state; entries this class does not read end
   * up in getUnknownOptions.
   */
  public static StirDomainOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Maps each option to its store address. restore deletes exactly these addresses from the
   * unknown options, so an option added here is both written by store and stripped on restore.
   */
  public static enum Values implements PbStoreField {
    STIR_NAME("stirName"),
    TAG_SET_STI_FULL("tagSetStiFull"),
    TAG_SET_STI_PARTIAL("tagSetStiPartial"),
    TAG_SET_STI_GATEWAY("tagSetStiGateway"),
    SIGN_SOURCE("signSource"),
    SIGN_DEST("signDest"),
    OUTGOING_REQUIRE_IDENTITY("outgoingRequireIdentity"),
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

  /**
   * Optional rather than defaultable because it has no default: store writes it only when present,
   * whatever includeDefaults says.
   */
  private final PbOptional<CsObjectRecordName> stirName;

  private final PbDefaultable<PbTagSet> tagSetStiFull;

  private final PbDefaultable<PbTagSet> tagSetStiPartial;

  private final PbDefaultable<PbTagSet> tagSetStiGateway;

  private final PbDefaultable<TelstiDomainSignSource> signSource;

  private final PbDefaultable<TelstiDomainSignDest> signDest;

  private final PbDefaultable<Boolean> outgoingRequireIdentity;

  /**
   * Whatever a restored store held beyond the Values addresses and the TelephonyOptions.Stores
   * child stores; store writes it back after the known fields.
   */
  private final PbStore unknownOptions;

  /**
   * Magic cache variable for hashCode().
   */
  private int hash;


  /**
   * Takes the builder's field references; later setter calls on the builder reassign the builder's
   * own fields, so they do not change an instance already built.
   */
  private StirDomainOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    stirName = builder.stirName;
    tagSetStiFull = builder.tagSetStiFull;
    tagSetStiPartial = builder.tagSetStiPartial;
    tagSetStiGateway = builder.tagSetStiGateway;
    signSource = builder.signSource;
    signDest = builder.signDest;
    outgoingRequireIdentity = builder.outgoingRequireIdentity;
    unknownOptions = builder.unknownOptions;
  }

  public PbOptional<CsObjectRecordName> getStirName() {
    return stirName;
  }

  public PbDefaultable<PbTagSet> getTagSetStiFull() {
    return tagSetStiFull;
  }

  public PbDefaultable<PbTagSet> getTagSetStiPartial() {
    return tagSetStiPartial;
  }

  public PbDefaultable<PbTagSet> getTagSetStiGateway() {
    return tagSetStiGateway;
  }

  public PbDefaultable<TelstiDomainSignSource> getSignSource() {
    return signSource;
  }

  public PbDefaultable<TelstiDomainSignDest> getSignDest() {
    return signDest;
  }

  public PbDefaultable<Boolean> getOutgoingRequireIdentity() {
    return outgoingRequireIdentity;
  }

  public PbStore getUnknownOptions() {
    return unknownOptions;
  }

  /**
   * Writes the set options, and the defaults if requested, followed by the unknown options.
   */
  public PbStore store(boolean includeDefaults) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Written with toString and read back in restore through CsObjectRecordName.fromString.
    if (stirName.isPresent()) {
      storeBuilder.setValue(Values.STIR_NAME.getAddress(), stirName.get().toString());
    }


    // A field is written when it was set or when includeDefaults asks for it; orDefault returns
    // the set value or else the TelstiDomainOptions default. Example: tagSetStiFull still default
    // with includeDefaults false writes nothing, with includeDefaults true writes the encoded
    // default tag set.
    if (!tagSetStiFull.isDefault() || includeDefaults) {
      storeBuilder.setValue(
          Values.TAG_SET_STI_FULL.getAddress(),
          tagSetStiFull.orDefault(getTagSetStiFullDefault()).encode());
    }

    if (!tagSetStiPartial.isDefault() || includeDefaults) {
      storeBuilder.setValue(
          Values.TAG_SET_STI_PARTIAL.getAddress(),
          tagSetStiPartial.orDefault(getTagSetStiPartialDefault()).encode());
    }

    if (!tagSetStiGateway.isDefault() || includeDefaults) {
      storeBuilder.setValue(
          Values.TAG_SET_STI_GATEWAY.getAddress(),
          tagSetStiGateway.orDefault(getTagSetStiGatewayDefault()).encode());
    }

    // Enum-like values are written with toString and parsed again by fromString in restore.
    if (!signSource.isDefault() || includeDefaults) {
      storeBuilder.setValue(
          Values.SIGN_SOURCE.getAddress(),
          signSource.orDefault(getSignSourceDefault()).toString());
    }

    if (!signDest.isDefault() || includeDefaults) {
      storeBuilder.setValue(
          Values.SIGN_DEST.getAddress(),
          signDest.orDefault(getSignDestDefault()).toString());
    }

    // Stored with setValueBool to match the getValueBool read in restore.
    if (!outgoingRequireIdentity.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(
          Values.OUTGOING_REQUIRE_IDENTITY.getAddress(),
          outgoingRequireIdentity.orDefault(getOutgoingRequireIdentityDefault()));
    }

    // Unknown options are merged after the known fields, so a restore followed by store keeps
    // entries this class does not interpret.
    storeBuilder.merge(unknownOptions, true);
    return storeBuilder.build();
  }

  public TelstiDomainOptions toXzwo() {
    return toXzwoBuilder().build();
  }

  /**
   * Passes the defaultable wrappers through unchanged, so default state carries over instead of
   * being resolved to concrete values; returning the builder lets callers adjust it before
   * building.
   */
  public TelstiDomainOptions.Builder toXzwoBuilder() {
    TelstiDomainOptions.Builder xzwoBuilder = TelstiDomainOptions.Builder.newInstance()
        .setStiStirName(stirName)
        .setTagSetStiFull(tagSetStiFull)
        .setTagSetStiPartial(tagSetStiPartial)
        .setTagSetStiGateway(tagSetStiGateway)
        .setSignSource(signSource)
        .setSignDest(signDest)
        .setOutgoingRequireIdentity(outgoingRequireIdentity)
        .setUnknownOptions(unknownOptions);
    return xzwoBuilder;
  }

  /**
   * Starts from this instance's values, for building a modified copy.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }


  // OBJECT METHODS

  @Override
  public int hashCode() {
    // Computed lazily from all eight fields with multiplier 31 and cached in hash; a result of 0
    // cannot be told apart from "not computed yet" and is computed again on each call.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + stirName.hashCode();
      result = prime * result + tagSetStiFull.hashCode();
      result = prime * result + tagSetStiPartial.hashCode();
      result = prime * result + tagSetStiGateway.hashCode();
      result = prime * result + signSource.hashCode();
      result = prime * result + signDest.hashCode();
      result = prime * result + outgoingRequireIdentity.hashCode();
      result = prime * result + unknownOptions.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof StirDomainOptions)) {
      return false;
    }
    StirDomainOptions other = (StirDomainOptions)obj;
    // A hash of 0 means not computed yet, so only two computed and different hashes settle
    // inequality early; otherwise the fields decide.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!stirName.equals(other.stirName)) {
      return false;
    }
    if (!tagSetStiFull.equals(other.tagSetStiFull)) {
      return false;
    }
    if (!tagSetStiPartial.equals(other.tagSetStiPartial)) {
      return false;
    }
    if (!tagSetStiGateway.equals(other.tagSetStiGateway)) {
      return false;
    }
    if (!signSource.equals(other.signSource)) {
      return false;
    }
    if (!signDest.equals(other.signDest)) {
      return false;
    }
    if (!outgoingRequireIdentity.equals(other.outgoingRequireIdentity)) {
      return false;
    }
    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Uses store(false), so only set fields and unknown options show up.
    return store(false).toString();
  }

  /**
   * Not Thread safe.
   */
  public static final class Builder {

    /**
     * All fields start empty or default, the same state as getDefaultInstance.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Inverse of toXzwoBuilder; the defaultable wrappers are copied as they are, so fields unset
     * in the source stay default here.
     */
    public static Builder fromXzwo(TelstiDomainOptions options) {
      Builder builder = Builder.newInstance()
          .setStirName(options.getStiStirName())
          .setTagSetStiFull(options.getTagSetStiFull())
          .setTagSetStiPartial(options.getTagSetStiPartial())
          .setTagSetStiGateway(options.getTagSetStiGateway())
          .setSignSource(options.getSignSource())
          .setSignDest(options.getSignDest())
          .setOutgoingRequireIdentity(options.getOutgoingRequireIdentity())
          .setUnknownOptions(options.getUnknownOptions());
      return builder;
    }

    /**
     * Shares the source's field references; setters then replace them one by one.
     */
    public static Builder copyOf(StirDomainOptions source) {
      return new Builder(source);
    }

    /**
     * Parsing runs on a copy of the whole store: known value addresses and TelephonyOptions child
     * stores are deleted from it, and the remainder becomes the unknown options. Each known value
     * is then read from the original store and applied only when present.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      // Everything not known as a value or child store is kept as unknown options
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      // Child stores listed by TelephonyOptions.Stores are dropped as well, so they are not
      // carried in this object's unknown options.
      for (PbStoreField field : TelephonyOptions.Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      // fromString takes the optional string directly; only a present result is applied, otherwise
      // stirName stays empty.
      PbOptional<CsObjectRecordName> stirName = CsObjectRecordName.fromString(store.getValue(Values.STIR_NAME.getAddress()));
      if(stirName.isPresent()) {
        builder.setStirName(stirName);
      }

      // A present string is turned back into a tag set with PbTagSet.decode, the inverse of the
      // encode used by store; an absent one leaves the field default.
      PbOptional<String> tagSetStiFullStr = store.getValue(Values.TAG_SET_STI_FULL.getAddress());
      if (tagSetStiFullStr.isPresent()) {
        builder.setTagSetStiFull(PbTagSet.decode(tagSetStiFullStr.get()));
      }

      PbOptional<String> tagSetStiPartialStr = store.getValue(Values.TAG_SET_STI_PARTIAL.getAddress());
      if (tagSetStiPartialStr.isPresent()) {
        builder.setTagSetStiPartial(PbTagSet.decode(tagSetStiPartialStr.get()));
      }

      PbOptional<String> tagSetStiGatewayStr = store.getValue(Values.TAG_SET_STI_GATEWAY.getAddress());
      if (tagSetStiGatewayStr.isPresent()) {
        builder.setTagSetStiGateway(PbTagSet.decode(tagSetStiGatewayStr.get()));
      }

      // If fromString yields nothing, the field stays default; since the address was already
      // deleted above, such an entry is also not kept among the unknown options.
      PbOptional<TelstiDomainSignSource> signSource = TelstiDomainSignSource.fromString(store.getValue(Values.SIGN_SOURCE.getAddress()));
      if (signSource.isPresent()) {
        builder.setSignSource(signSource.get());
      }

      PbOptional<TelstiDomainSignDest> signDest = TelstiDomainSignDest.fromString(store.getValue(Values.SIGN_DEST.getAddress()));
      if (signDest.isPresent()) {
        builder.setSignDest(signDest.get());
      }

      // Read with getValueBool, matching setValueBool in store.
      PbOptional<Boolean> outgoingRequireIdentity = store.getValueBool(Values.OUTGOING_REQUIRE_IDENTITY.getAddress());
      if (outgoingRequireIdentity.isPresent()) {
        builder.setOutgoingRequireIdentity(outgoingRequireIdentity.get());
      }

      // Set last, after the copy has had every known address removed.
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }

    /**
     * These starting values match DEFAULT_INSTANCE.
     */
    private PbOptional<CsObjectRecordName> stirName = PbOptional.empty();

    private PbDefaultable<PbTagSet> tagSetStiFull = PbDefaultable.getDefault();

    private PbDefaultable<PbTagSet> tagSetStiPartial = PbDefaultable.getDefault();

    private PbDefaultable<PbTagSet> tagSetStiGateway = PbDefaultable.getDefault();

    private PbDefaultable<TelstiDomainSignSource> signSource = PbDefaultable.getDefault();

    private PbDefaultable<TelstiDomainSignDest> signDest = PbDefaultable.getDefault();

    private PbDefaultable<Boolean> outgoingRequireIdentity = PbDefaultable.getDefault();

    private PbStore unknownOptions = PbStore.getEmptyInstance();


    private Builder() {
    }

    private Builder(StirDomainOptions source) {
      PbArguments.checkNotNull(source, "source");
      stirName = source.stirName;
      tagSetStiFull = source.tagSetStiFull;
      tagSetStiPartial = source.tagSetStiPartial;
      tagSetStiGateway = source.tagSetStiGateway;
      signSource = source.signSource;
      signDest = source.signDest;
      outgoingRequireIdentity = source.outgoingRequireIdentity;
      unknownOptions = source.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getStirName() {
      return stirName;
    }

    /**
     * Null is rejected; pass PbOptional.empty() to clear the name.
     */
    public Builder setStirName(PbOptional<CsObjectRecordName> stirName) {
      PbArguments.checkNotNull(stirName, "stirName");
      this.stirName = stirName;
      return this;
    }

    /**
     * Convenience overload that wraps the name with PbOptional.of.
     */
    public Builder setStirName(CsObjectRecordName stirName) {
      return setStirName(PbOptional.of(stirName));
    }

    public PbDefaultable<PbTagSet> getTagSetStiFull() {
      return tagSetStiFull;
    }

    /**
     * The defaultable form lets a caller put the field back into its default state, for example
     * with PbDefaultable.getDefault().
     */
    public Builder setTagSetStiFull(PbDefaultable<PbTagSet> tagSetStiFull) {
      PbArguments.checkNotNull(tagSetStiFull, "tagSetStiFull");
      this.tagSetStiFull = tagSetStiFull;
      return this;
    }

    /**
     * Wraps a plain tag set with PbDefaultable.of.
     */
    public Builder setTagSetStiFull(PbTagSet tagSetStiFull) {
      return setTagSetStiFull(PbDefaultable.of(tagSetStiFull));
    }

    public PbDefaultable<PbTagSet> getTagSetStiPartial() {
      return tagSetStiPartial;
    }

    public Builder setTagSetStiPartial(PbDefaultable<PbTagSet> tagSetStiPartial) {
      PbArguments.checkNotNull(tagSetStiPartial, "tagSetStiPartial");
      this.tagSetStiPartial = tagSetStiPartial;
      return this;
    }

    public Builder setTagSetStiPartial(PbTagSet tagSetStiPartial) {
      return setTagSetStiPartial(PbDefaultable.of(tagSetStiPartial));
    }

    public PbDefaultable<PbTagSet> getTagSetStiGateway() {
      return tagSetStiGateway;
    }

    public Builder setTagSetStiGateway(PbDefaultable<PbTagSet> tagSetStiGateway) {
      PbArguments.checkNotNull(tagSetStiGateway, "tagSetStiGateway");
      this.tagSetStiGateway = tagSetStiGateway;
      return this;
    }

    public Builder setTagSetStiGateway(PbTagSet tagSetStiGateway) {
      return setTagSetStiGateway(PbDefaultable.of(tagSetStiGateway));
    }

    public PbDefaultable<TelstiDomainSignSource> getSignSource() {
      return signSource;
    }

    public Builder setSignSource(PbDefaultable<TelstiDomainSignSource> signSource) {
      PbArguments.checkNotNull(signSource, "signSource");
      this.signSource = signSource;
      return this;
    }

    public Builder setSignSource(TelstiDomainSignSource signSource) {
      return setSignSource(PbDefaultable.of(signSource));
    }

    public PbDefaultable<TelstiDomainSignDest> getSignDest() {
      return signDest;
    }

    public Builder setSignDest(PbDefaultable<TelstiDomainSignDest> signDest) {
      PbArguments.checkNotNull(signDest, "signDest");
      this.signDest = signDest;
      return this;
    }

    public Builder setSignDest(TelstiDomainSignDest signDest) {
      return setSignDest(PbDefaultable.of(signDest));
    }

    public PbDefaultable<Boolean> getOutgoingRequireIdentity() {
      return outgoingRequireIdentity;
    }

    public Builder setOutgoingRequireIdentity(PbDefaultable<Boolean> outgoingRequireIdentity) {
      PbArguments.checkNotNull(outgoingRequireIdentity, "outgoingRequireIdentity");
      this.outgoingRequireIdentity = outgoingRequireIdentity;
      return this;
    }

    /**
     * Wraps a boxed value with PbDefaultable.of.
     */
    public Builder setOutgoingRequireIdentity(Boolean outgoingRequireIdentity) {
      return setOutgoingRequireIdentity(PbDefaultable.of(outgoingRequireIdentity));
    }

    /**
     * Boxes with Boolean.valueOf and goes through the Boolean overload.
     */
    public Builder setOutgoingRequireIdentity(boolean outgoingRequireIdentity) {
      return setOutgoingRequireIdentity(Boolean.valueOf(outgoingRequireIdentity));
    }

    public PbStore getUnknownOptions() {
      return unknownOptions;
    }

    /**
     * Replaces the unknown options as a whole rather than merging; null is rejected.
     */
    public Builder setUnknownOptions(PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Each call creates a new instance, and the builder stays usable for further changes.
     */
    public StirDomainOptions build() {
      return new StirDomainOptions(this);
    }

    /**
     * Builds a snapshot first, so the output matches what build().store would give.
     */
    public PbStore store(boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    // OBJECT METHODS

    @Override
    public int hashCode() {
      // Builds a snapshot on every call, so the value changes whenever a setter changes a field.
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
      Builder other = (Builder)obj;
      // Two builders are equal when they would build equal instances, whatever path set their
      // fields.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      // Shows the same text as the instance this builder would build.
      return build().toString();
    }

  }

}
