/*
 * Describes one rewrite step: a tag together with an operation type that defaults to SET. The
 * builder starts from a tag and may change either field, and build() copies both into an immutable
 * value. store() and toJson() write the type and tag under the keys "type" and "tag". restore()
 * reads them back and fails when no tag can be parsed. The value caches its hash code the same way
 * PbTagRewrite does.
 */
package de.galberex.pb.tag;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;

public class PbTagRewriteOperation {

  public static PbTagRewriteOperation restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  public static PbTagRewriteOperation newInstance(final PbTag tag) {
    return Builder.newInstance(tag).build();
  }

  public static final class Builder {
    public static Builder newInstance(final PbTag tag) {
      return new Builder(tag);
    }

    public static Builder copyOf(final PbTagRewriteOperation source) {
      return new Builder(source);
    }

    /**
     * The tag is required. When PbTag.fromString yields nothing for the stored text, this throws
     * PbRestorationException, which the list's restore catches in order to skip the entry. The
     * type is optional, and a missing or unrecognized value leaves SET in place.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      checkNotNull(store, "store");

      PbOptional<PbTag> telTag = PbOptional.empty();
      PbOptional<String> tagStr = store.getValue(Values.TAG.getAddress());
      telTag = PbTag.fromString(tagStr);
      if (!telTag.isPresent()) {
        throw PbRestorationException.newInstance("TelTag is missing.");
      }

      final Builder builder = Builder.newInstance(telTag.get());

      PbOptional<PbTagRewriteOperationType> type =
          PbTagRewriteOperationType.fromString(store.getValue(Values.TYPE.getAddress()));
      if (type.isPresent()) {
        builder.setType(type.get());
      }
      return builder;
    }

    /**
     * SET is the default both for new builders and for restored stores that lack a usable type.
     */
    private PbTagRewriteOperationType type = PbTagRewriteOperationType.SET;
    private PbTag telTag;

    private Builder(final PbTag telTag) {
      this.telTag = telTag;
    }

    /**
     * Copies both fields from an existing value; copyOf and newBuilder use it.
     */
    private Builder(final PbTagRewriteOperation source) {
      checkNotNull(source, "source");
      type = source.type;
      telTag = source.tag;
    }

    public PbTagRewriteOperationType getType() {
      return type;
    }

    public Builder setType(final PbTagRewriteOperationType type) {
      checkNotNull(type, "type");
      this.type = type;
      return this;
    }

    public PbTag getTag() {
      return telTag;
    }

    public Builder setTag(final PbTag telTag) {
      checkNotNull(telTag, "tag");
      this.telTag = telTag;
      return this;
    }

    public PbTagRewriteOperation build() {
      return new PbTagRewriteOperation(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a fresh value on each call, so builder equality and hashing follow the built content.
     */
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

  private final PbTagRewriteOperationType type;
  private final PbTag tag;

  private PbTagRewriteOperation(final Builder builder) {
    checkNotNull(builder, "builder");
    type = builder.type;
    tag = builder.telTag;
  }

  public PbTagRewriteOperationType getType() {
    return type;
  }

  public PbTag getTag() {
    return tag;
  }

  /**
   * Both fields are written as plain values, and restore reads them back by the same addresses.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.TYPE.getAddress(), type);
    storeBuilder.setValue(Values.TAG.getAddress(), tag);
    return storeBuilder.build();
  }

  /**
   * Uses the Values constants' toString, which gives the address text, so the JSON keys match the
   * store keys. The type is written by its long name and the tag by its encoded form.
   */
  public JsonObject toJson() {
    JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
    jsonBuilder.putString(Values.TYPE.toString(), type.toString());
    jsonBuilder.putString(Values.TAG.toString(), tag.encode());
    return jsonBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Hash cache in which zero means not computed yet.
   */
  private int hash;

  /**
   * Computed as 31 * (31 + hash of type) + hash of tag, then cached.
   */
  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + type.hashCode();
      result = prime * result + tag.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof PbTagRewriteOperation)) {
      return false;
    }

    PbTagRewriteOperation other = (PbTagRewriteOperation) obj;

    // Differing cached hashes prove the values unequal. Unequal content may still share a hash, so
    // the field checks follow.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }

    if (!type.equals(other.type)) {
      return false;
    }
    if (!tag.equals(other.tag)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  private static enum Values implements PbStoreField {
    TYPE("type"),
    TAG("tag");

    private final PbStoreAddress address;

    private Values(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

    /**
     * Without this override the JSON key would be the constant name, TYPE or TAG, instead of the
     * address text.
     */
    @Override
    public String toString() {
      return address.toString();
    }
  }

  private static enum Stores implements PbStoreField {
    ;

    private final PbStoreAddress address;

    private Stores(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
