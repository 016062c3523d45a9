/*
 * Models one condition event as an immutable value: an object record name, a comment and optional
 * events for the true and false outcomes, created only through its Builder. `store` writes the
 * name and comment as values and each present event as a nested store. `Builder.restore` reverses
 * this: objectName is required, the comment falls back to the empty string, and absent events stay
 * empty. The hash code is computed lazily and cached, and `equals` uses it as a shortcut. The
 * Builder's `equals`, `hashCode` and `toString` all go through a freshly built instance.
 */
package de.galberex.xzwo.anm_monitor.condition_event;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEvent;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class AmnMonitorConditionEvent {


  /**
   * Throws when objectName is missing or when restoring a nested event throws.
   */
  public static AmnMonitorConditionEvent restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }


  private final CsObjectRecordName objectName;
  private final String objectComment;
  private final PbOptional<AnmMonitorEvent> eventTrue;
  private final PbOptional<AnmMonitorEvent> eventFalse;
  /**
   * Lazily computed hash cache, where 0 means not yet computed; a hash that really is 0 is
   * recomputed on each call.
   */
  private int hash;


  /**
   * Copies the builder's field references, so later setter calls on the builder do not change this
   * instance. With the builder's defaults and null checks, none of these fields end up null.
   */
  private AmnMonitorConditionEvent(final Builder builder) {
    checkNotNull(builder, "builder");
    objectName = builder.objectName;
    objectComment = builder.objectComment;
    eventTrue = builder.eventTrue;
    eventFalse = builder.eventFalse;
  }


  public CsObjectRecordName getObjectName() {
    return objectName;
  }


  public String getObjectComment() {
    return objectComment;
  }


  public PbOptional<AnmMonitorEvent> getEventTrue() {
    return eventTrue;
  }


  public PbOptional<AnmMonitorEvent> getEventFalse() {
    return eventFalse;
  }


  /**
   * The comment is always written, even when it is empty. Events are written only when present, so
   * restore leaves an absent event empty and a round trip keeps presence unchanged.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.OBJECT_NAME.getAddress(), objectName);
    storeBuilder.setValue(Values.OBJECT_COMMENT.getAddress(), objectComment);
    if (eventTrue.isPresent()) {
      storeBuilder.setStore(Stores.EVENT_TRUE.getAddress(), eventTrue.get().store());
    }
    if (eventFalse.isPresent()) {
      storeBuilder.setStore(Stores.EVENT_FALSE.getAddress(), eventFalse.get().store());
    }
    return storeBuilder.build();
  }


  public Builder newBuilder() {
    return Builder.copyOf(this);
  }


  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Combines the four fields in a fixed order with multiplier 31, then stores the result so
    // later calls skip the work.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + objectName.hashCode();
      result = prime * result + objectComment.hashCode();
      result = prime * result + eventTrue.hashCode();
      result = prime * result + eventFalse.hashCode();
      hash = result;
    }
    return result;
  }


  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AmnMonitorConditionEvent)) {
      return false;
    }
    final AmnMonitorConditionEvent other = (AmnMonitorConditionEvent) obj;
    // If both hashes are already cached and differ, the objects cannot be equal. The shortcut is
    // skipped when either side is still 0.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!objectName.equals(other.objectName)) {
      return false;
    }
    if (!objectComment.equals(other.objectComment)) {
      return false;
    }
    if (!eventTrue.equals(other.eventTrue)) {
      return false;
    }
    if (!eventFalse.equals(other.eventFalse)) {
      return false;
    }
    return true;
  }


  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return store().toString();
  }


  public static final class Builder {


    public static Builder newInstance(final CsObjectRecordName objectName) {
      return new Builder(objectName);
    }


    public static Builder copyOf(final AmnMonitorConditionEvent source) {
      return new Builder(source);
    }


    public static Builder restore(final PbStore store) throws PbRestorationException {
      checkNotNull(store, "store");
      PbOptional<CsObjectRecordName> objectName;
      // The objectName value read from the store is handed to `CsObjectRecordName.fromString`; if
      // the result is empty, the next check aborts the whole restore.
      objectName = CsObjectRecordName.fromString(store.getValue(Values.OBJECT_NAME.getAddress()));
      if (!objectName.isPresent()) {
        throw PbRestorationException.newInstance("objectName is missing.");
      }
      final Builder builder = Builder.newInstance(objectName.get());
      PbOptional<String> objectComment;
      objectComment = store.getValue(Values.OBJECT_COMMENT.getAddress());
      // When no comment is stored, the builder keeps its default of the empty string.
      if (objectComment.isPresent()) {
        builder.setObjectComment(objectComment.get());
      }
      PbOptional<PbStore> eventTrueStore;
      eventTrueStore = store.getStore(Stores.EVENT_TRUE.getAddress());
      if (eventTrueStore.isPresent()) {
        // A PbRestorationException from a nested event propagates, so a bad event fails this whole
        // condition event.
        builder.setEventTrue(AnmMonitorEvent.restore(eventTrueStore.get()));
      }
      PbOptional<PbStore> eventFalseStore;
      eventFalseStore = store.getStore(Stores.EVENT_FALSE.getAddress());
      if (eventFalseStore.isPresent()) {
        builder.setEventFalse(AnmMonitorEvent.restore(eventFalseStore.get()));
      }
      return builder;
    }


    private CsObjectRecordName objectName;
    /**
     * Defaults used when only a name is given: an empty comment and no events.
     */
    private String objectComment = "";
    private PbOptional<AnmMonitorEvent> eventTrue = PbOptional.empty();
    private PbOptional<AnmMonitorEvent> eventFalse = PbOptional.empty();


    private Builder(final CsObjectRecordName objectName) {
      checkNotNull(objectName, "objectName");
      this.objectName = objectName;
    }


    /**
     * Used by `newBuilder` to start from an existing instance's current field values.
     */
    private Builder(final AmnMonitorConditionEvent source) {
      checkNotNull(source, "source");
      objectName = source.objectName;
      objectComment = source.objectComment;
      eventTrue = source.eventTrue;
      eventFalse = source.eventFalse;
    }


    public CsObjectRecordName getObjectName() {
      return objectName;
    }


    public Builder setObjectName(final CsObjectRecordName objectName) {
      checkNotNull(objectName, "objectName");
      this.objectName = objectName;
      return this;
    }


    public String getObjectComment() {
      return objectComment;
    }


    public Builder setObjectComment(final String objectComment) {
      checkNotNull(objectComment, "objectComment");
      this.objectComment = objectComment;
      return this;
    }


    public PbOptional<AnmMonitorEvent> getEventTrue() {
      return eventTrue;
    }


    public Builder setEventTrue(final PbOptional<AnmMonitorEvent> eventTrue) {
      checkNotNull(eventTrue, "eventTrue");
      this.eventTrue = eventTrue;
      return this;
    }


    public Builder setEventTrue(final AnmMonitorEvent eventTrue) {
      return setEventTrue(PbOptional.of(eventTrue));
    }


    public PbOptional<AnmMonitorEvent> getEventFalse() {
      return eventFalse;
    }


    public Builder setEventFalse(final PbOptional<AnmMonitorEvent> eventFalse) {
      checkNotNull(eventFalse, "eventFalse");
      this.eventFalse = eventFalse;
      return this;
    }


    public Builder setEventFalse(final AnmMonitorEvent eventFalse) {
      return setEventFalse(PbOptional.of(eventFalse));
    }


    /**
     * Creates a new instance on each call, so repeated builds are separate objects.
     */
    public AmnMonitorConditionEvent build() {
      return new AmnMonitorConditionEvent(this);
    }


    public PbStore store() {
      return build().store();
    }


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
      // Builds a throwaway instance on each call, so the hash tracks the builder's current state
      // and changes after any setter call.
      return build().hashCode();
    }


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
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


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      return build().toString();
    }
  }


  /**
   * Addresses of the plain value fields; `store` writes and `restore` reads these same keys, so
   * renaming one means earlier stored data is no longer found.
   */
  private static enum Values implements PbStoreField {
    OBJECT_NAME("objectName"),
    OBJECT_COMMENT("objectComment");



    private final PbStoreAddress address;


    private Values(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }


    /* (non-Javadoc)
     * @see de.galberex.pb.PbStoreField#getAddress()
     */
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }


  /**
   * Addresses of the nested event stores, shared the same way by `store` and `restore`.
   */
  private static enum Stores implements PbStoreField {
    EVENT_TRUE("eventTrue"),
    EVENT_FALSE("eventFalse");



    private final PbStoreAddress address;


    private Stores(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }


    /* (non-Javadoc)
     * @see de.galberex.pb.PbStoreField#getAddress()
     */
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
