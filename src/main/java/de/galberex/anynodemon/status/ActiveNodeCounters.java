/*
 * Holds an optional comment, an optional node object record name and two unsigned call counts,
 * with a mutable Builder that creates instances and converts them to and from a PbStore.
 * Builder.restore reads each field from the store at the address given by Values and keeps the
 * builder default (an empty optional or a zero count) for any field the store does not supply.
 * store writes the fields back to those same addresses, and writes the comment only when the
 * caller asks for it. The Builder's equals, hashCode and toString each build a fresh instance and
 * use its result, so a builder compares by its current field values.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class ActiveNodeCounters {

  /**
   * Gives each stored field its PbStoreAddress, created once per constant from the key string;
   * store and restore both read these addresses, so the keys they write and read always match.
   */
  private static enum Values implements PbStoreField {
    COMMENT("comment"),
    NODE_OBJECT_RECORD_NAME("nodeObjectRecordName"),
    INCOMING_CALLS("incomingCalls"),
    OUTGOING_CALLS("outgoingCalls");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final ActiveNodeCounters source) {
      return new Builder(source);
    }

    /**
     * Restores from the store and then replaces the comment with the given one, even when it is
     * empty, so a comment kept outside the store overrides any comment found inside it.
     */
    public static Builder restore(final PbOptional<String> comment, final PbStore store) {
      return restore(store).setComment(comment);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
      if (comment.isPresent()) {
        builder.setComment(comment);
      }
      // The name is set only when the stored value converts to a record name; otherwise the
      // builder keeps its empty default.
      final PbOptional<CsObjectRecordName> nodeObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.NODE_OBJECT_RECORD_NAME.getAddress()));
      if (nodeObjectRecordName.isPresent()) {
        builder.setNodeObjectRecordName(nodeObjectRecordName);
      }
      // When fromInt yields nothing, the builder keeps its count of zero; the outgoing count below
      // is handled the same way.
      final PbOptional<PbIntUnsigned> incomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.INCOMING_CALLS.getAddress()));
      if (incomingCalls.isPresent()) {
        builder.setIncomingCalls(incomingCalls.get());
      }
      final PbOptional<PbIntUnsigned> outgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.OUTGOING_CALLS.getAddress()));
      if (outgoingCalls.isPresent()) {
        builder.setOutgoingCalls(outgoingCalls.get());
      }
      return builder;
    }

    /**
     * Defaults for a new builder: no comment, no record name, and both counts zero;
     * DEFAULT_INSTANCE is built from exactly these values.
     */
    private PbOptional<String> comment = PbOptional.empty();
    private PbOptional<CsObjectRecordName> nodeObjectRecordName = PbOptional.empty();
    private PbIntUnsigned incomingCalls = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned outgoingCalls = PbIntUnsigned.valueOf(0);

    private Builder() {
    }

    /**
     * Copies the field references from source; because those fields are final in the built object,
     * later setters change only this builder and never the source.
     */
    private Builder(final ActiveNodeCounters source) {
      PbArguments.checkNotNull(source, "source");
      this.comment = source.comment;
      this.nodeObjectRecordName = source.nodeObjectRecordName;
      this.incomingCalls = source.incomingCalls;
      this.outgoingCalls = source.outgoingCalls;
    }

    public PbOptional<String> getComment() {
      return this.comment;
    }

    public Builder setComment(final PbOptional<String> comment) {
      PbArguments.checkNotNull(comment, "comment");
      this.comment = comment;
      return this;
    }

    public Builder setComment(final String comment) {
      return setComment(PbOptional.of(comment));
    }

    public PbOptional<CsObjectRecordName> getNodeObjectRecordName() {
      return this.nodeObjectRecordName;
    }

    public Builder setNodeObjectRecordName(final PbOptional<CsObjectRecordName> nodeObjectRecordName) {
      PbArguments.checkNotNull(nodeObjectRecordName, "nodeObjectRecordName");
      this.nodeObjectRecordName = nodeObjectRecordName;
      return this;
    }

    public Builder setNodeObjectRecordName(final CsObjectRecordName nodeObjectRecordName) {
      return setNodeObjectRecordName(PbOptional.of(nodeObjectRecordName));
    }

    public Builder setNodeObjectRecordName(final String nodeObjectRecordName) {
      // Converts the string with CsObjectRecordName.newInstance before wrapping it, so any failure
      // of that conversion happens here.
      return setNodeObjectRecordName(CsObjectRecordName.newInstance(nodeObjectRecordName));
    }

    public PbIntUnsigned getIncomingCalls() {
      return this.incomingCalls;
    }

    public Builder setIncomingCalls(final PbIntUnsigned incomingCalls) {
      PbArguments.checkNotNull(incomingCalls, "incomingCalls");
      this.incomingCalls = incomingCalls;
      return this;
    }

    public Builder setIncomingCalls(final int incomingCalls) {
      return setIncomingCalls(PbIntUnsigned.valueOf(incomingCalls));
    }

    public PbIntUnsigned getOutgoingCalls() {
      return this.outgoingCalls;
    }

    public Builder setOutgoingCalls(final PbIntUnsigned outgoingCalls) {
      PbArguments.checkNotNull(outgoingCalls, "outgoingCalls");
      this.outgoingCalls = outgoingCalls;
      return this;
    }

    public Builder setOutgoingCalls(final int outgoingCalls) {
      return setOutgoingCalls(PbIntUnsigned.valueOf(outgoingCalls));
    }

    /**
     * Each call creates a new instance from the current values, so the builder stays usable and
     * later changes do not affect objects already built.
     */
    public ActiveNodeCounters build() {
      return new ActiveNodeCounters(this);
    }

    public PbStore store(final boolean includeComment) {
      return build().store(includeComment);
    }

    /**
     * Builds a whole instance on every call, and the result changes after any setter call, so a
     * builder should not be changed while it is used as a hash key.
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

  private static final ActiveNodeCounters DEFAULT_INSTANCE = new ActiveNodeCounters(Builder.newInstance());

  public static ActiveNodeCounters getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static ActiveNodeCounters restore(final PbOptional<String> comment, final PbStore store) {
    return Builder.restore(comment, store).build();
  }

  public static ActiveNodeCounters restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<String> comment;

  private final PbOptional<CsObjectRecordName> nodeObjectRecordName;

  private final PbIntUnsigned incomingCalls;

  private final PbIntUnsigned outgoingCalls;

  /**
   * Lazily cached hash; 0 means the hash is not computed yet, so an instance whose real hash is 0
   * recomputes it on every call.
   */
  private int hash;

  private ActiveNodeCounters(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.comment = builder.comment;
    this.nodeObjectRecordName = builder.nodeObjectRecordName;
    this.incomingCalls = builder.incomingCalls;
    this.outgoingCalls = builder.outgoingCalls;
  }

  public PbOptional<String> getComment() {
    return this.comment;
  }

  public PbOptional<CsObjectRecordName> getNodeObjectRecordName() {
    return this.nodeObjectRecordName;
  }

  public PbIntUnsigned getIncomingCalls() {
    return this.incomingCalls;
  }

  public PbIntUnsigned getOutgoingCalls() {
    return this.outgoingCalls;
  }

  /**
   * Both counts are always written, while the comment and the name are written only when present;
   * for example, with comment present, no name, 3 incoming and 0 outgoing, store(false) holds just
   * incomingCalls=3 and outgoingCalls=0.
   */
  public PbStore store(final boolean includeComment) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (this.comment.isPresent() && includeComment) {
      storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
    }
    if (this.nodeObjectRecordName.isPresent()) {
      storeBuilder.setValue(Values.NODE_OBJECT_RECORD_NAME.getAddress(), this.nodeObjectRecordName.get());
    }
    storeBuilder.setValueInt(Values.INCOMING_CALLS.getAddress(), this.incomingCalls.intValue());
    storeBuilder.setValueInt(Values.OUTGOING_CALLS.getAddress(), this.outgoingCalls.intValue());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Combines the four field hashes in a fixed order with the multiplier 31 and caches the result
    // for later calls.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.comment.hashCode();
      result = prime * result + this.nodeObjectRecordName.hashCode();
      result = prime * result + this.incomingCalls.hashCode();
      result = prime * result + this.outgoingCalls.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ActiveNodeCounters)) {
      return false;
    }
    final ActiveNodeCounters other = (ActiveNodeCounters) obj;
    // If both hashes are already cached and differ, the objects cannot be equal, so the field
    // comparison is skipped; the check is not used while either hash is still 0.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.comment.equals(other.comment)) {
      return false;
    }
    if (!this.nodeObjectRecordName.equals(other.nodeObjectRecordName)) {
      return false;
    }
    if (!this.incomingCalls.equals(other.incomingCalls)) {
      return false;
    }
    if (!this.outgoingCalls.equals(other.outgoingCalls)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders the store form with the comment included.
    return store(true).toString();
  }

}
