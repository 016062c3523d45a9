/*
 * Keeps a bounded queue of client trace records shared by the whole process, and defines the
 * record kinds it carries. Each record can replay itself into a TraceStream and can be written to
 * and rebuilt from a PbStore: store writes the streamId and variant keys, and
 * ClientTraceRecord.restore dispatches on the variant. Producers call offer, which accepts up to
 * 100 records and, once the queue is full, only counts the rejected ones. Consumers call peak and
 * poll, and poll turns that count into a skipped record at the tail of the queue. clear empties
 * the queue and leaves a cleared record behind when it dropped anything. Two alerts track whether
 * offering and polling are possible, and the queue, counter and alerts are static state shared by
 * every caller.
 */
package de.galberex.trace;

import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbNames;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;

import java.util.LinkedList;

/**
 * Internal queue for client trace records.
 */
public final class ClientTraceUtils {

  /**
   * Base of every queued record. It keeps the stream id and writes the keys common to all
   * variants, leaving the variant's own keys to storeImpl and the replay to traceInto.
   */
  public static abstract class ClientTraceRecord {

    /**
     * Stream id of this trace record.
     */
    final int streamId;

    /**
     * Variant names are the strings written under the "variant" key by store and parsed back by
     * restore, so renaming one makes records stored earlier fail to restore.
     */
    public enum Variant {
      /** @see de.galberex.trace.ClientTraceUtils.ClientTraceAnchorRecord */
      ANCHOR("anchor"),
      /** @see de.galberex.trace.ClientTraceUtils.ClientTraceClearedRecord */
      CLEARED("cleared"),
      /** @see de.galberex.trace.ClientTraceUtils.ClientTraceConfigurationRecord */
      CONFIGURATION("configuration"),
      /** @see de.galberex.trace.ClientTraceUtils.ClientTraceLifecycleRecord */
      LIFECYCLE("lifecycle"),
      /** @see de.galberex.trace.ClientTraceUtils.ClientTraceMessageRecord */
      MESSAGE("message"),
      /** @see de.galberex.trace.ClientTraceUtils.ClientTracePropertyRecord */
      PROPERTY("property"),
      /** @see de.galberex.trace.ClientTraceUtils.ClientTraceSkippedRecord */
      SKIPPED("skipped");

      private final String name;

      /**
       * Creates enum variant.
       */
      private Variant(
          final String theName) {
        PbArguments.checkNotNull(theName, "name");
        name = theName;
      }

      public String getName() {
        return name;
      }

      public String toString() {
        return name;
      }

      /**
       * @return enum variant that has given {@literal name} value or absent if no such enum variant exists.
       */
      public static PbOptional<Variant> fromString(
          final String otherName) {
        PbArguments.checkNotNull(otherName, "value");
        return de.galberex.base.Enums.fromString(otherName, values());
      }

      /**
       * @return enum variant that has given {@literal name} value or absent if no such enum variant exists.
       */
      public static PbOptional<Variant> fromString(
          final PbOptional<String> otherName) {
        // Overload for a value already held as an optional, which lets restore pass the result of
        // store.getValue straight in. The optional itself must not be null.
        PbArguments.checkNotNull(otherName, "value");
        return de.galberex.base.Enums.fromString(otherName, values());
      }

    }

    /**
     * Restores client trace record from given {@literal store}.
     */
    public static ClientTraceRecord restore(
        final PbStore store)
            throws PbRestorationException {
      // The two common keys are read first. Both are required even for the cleared and skipped
      // variants, whose restore methods do not take the stream id.
      PbArguments.checkNotNull(store, "store");
      // An unknown variant name yields absent just like a missing key, so both end in the same
      // missing-address exception.
      final PbOptional<Variant> variant = Variant.fromString(store.getValue("variant"));
      if (!variant.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("variant");
      }

      final PbOptional<Integer> streamId = store.getValueInt("streamId");
      if (!streamId.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("streamId");
      }

      // Each case hands the remaining keys to the matching subclass; the ANCHOR, CONFIGURATION,
      // LIFECYCLE, MESSAGE and PROPERTY cases also pass on the stream id read here.
      switch (variant.get()) {
        case ANCHOR:
          return ClientTraceAnchorRecord.restore(streamId.get(), store);

        // Cleared and skipped records get their stream id of -1 from their own constructors, so
        // the stored value is not passed on.
        case CLEARED:
          return ClientTraceClearedRecord.restore(store);

        case CONFIGURATION:
          return ClientTraceConfigurationRecord.restore(streamId.get(), store);

        case LIFECYCLE:
          return ClientTraceLifecycleRecord.restore(streamId.get(), store);

        case MESSAGE:
          return ClientTraceMessageRecord.restore(streamId.get(), store);

        case PROPERTY:
          return ClientTracePropertyRecord.restore(streamId.get(), store);

        case SKIPPED:
          return ClientTraceSkippedRecord.restore(store);

        // Only reachable if a constant is added to Variant without a matching case here.
        default:
          throw new de.galberex.base.UnimplementedEnumError(variant.get());
      }
    }

    /**
     * Package-private, so every subclass must live in this package. The stream id is not
     * range-checked.
     */
    ClientTraceRecord(
        final int theStreamId) {
      streamId = theStreamId;
    }

    /**
     * @return store which represent this instance.
     */
    public final PbStore store(
        final PbStoreOptions storeOptions) {
      PbArguments.checkNotNull(storeOptions, "storeOptions");
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // The two common keys are written before storeImpl, so subclasses add only their own keys.
      // restore expects exactly these key names.
      storeBuilder.setValueInt("streamId", streamId);
      storeBuilder.setValue("variant", getVariant().getName());

      // Every storeImpl override in this file calls super.storeImpl first, so keys build up from
      // the base class down.
      storeImpl(storeBuilder);
      return storeBuilder.build();
    }

    /**
     * @return variant of this trace record
     */
    public abstract Variant getVariant();

    public abstract void traceInto(
        final TraceStream traceStream);

    abstract void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder);

  }

  /**
   * Base for records shown as a message line. It keeps the stream and method names that label the
   * line and caches a class label built from the stream id and stream name.
   */
  public static abstract class ClientTraceMessageBasedRecord extends ClientTraceRecord {

    private final String streamName;
    private final String methodName;

    /**
     * Filled lazily by getTraceClassName. The fields it is built from are final, so once built it
     * stays correct.
     */
    private String traceClassName;

    ClientTraceMessageBasedRecord(
        final int streamId,
        final String theStreamName,
        final String theMethodName) {
      super(streamId);
      PbArguments.checkNotNull(theStreamName, "streamName");
      PbArguments.checkNotNull(theMethodName, "methodName");
      this.streamName = theStreamName;
      this.methodName = theMethodName;
    }

    /**
     * Left-pads the id with zeros to three digits, then appends an underscore and the stream name.
     * Ids 7, 42 and 123 with name "net" give "007_net", "042_net" and "123_net"; ids of 100 or
     * more get no padding.
     */
    String getTraceClassName() {
      if (traceClassName == null) {
        // The extra capacity of 4 covers three id digits plus the underscore.
        final StringBuilder builder = new StringBuilder(4 + streamName.length());
        // The two checks stack: an id below 10 passes both and gets two zeros, and an id from 10
        // to 99 passes only the second and gets one.
        if (streamId < 10) {
          builder.append("0");
        }

        if (streamId < 100) {
          builder.append("0");
        }

        builder.append(streamId);
        builder.append("_").append(streamName);

        traceClassName = builder.toString();
      }

      return traceClassName;
    }

    String getMethodName() {
      return methodName;
    }

    /**
     * Writes the two names that the subclasses' restore methods require. Subclasses call this
     * before adding their own keys.
     */
    void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder) {

      storeBuilder.setValue("streamName", streamName);
      storeBuilder.setValue("methodName", methodName);
    }

  }

  /**
   * Base for records that set or delete a named stream property. The name is combined with the
   * stream id to form the property name used in the trace output.
   */
  public static abstract class ClientTracePropertyBasedRecord extends ClientTraceRecord {

    private final String propertyName;

    /**
     * Filled lazily by getTracePropertyName from final fields, so once built it stays correct.
     */
    private String tracePropertyName;

    ClientTracePropertyBasedRecord(
        final int streamId,
        final String thePropertyName) {
      super(streamId);
      // Property names that fail the PbNames camel-case check are rejected before the record
      // exists.
      PbNames.checkArgCamelCaseOk(thePropertyName, "propertyName", false);
      this.propertyName = thePropertyName;
    }

    /**
     * Appends the id, zero-padded to three digits, to the property name with no separator.
     * "configuration" with stream 7 gives "configuration007", and "speed" with stream 123 gives
     * "speed123".
     */
    String getTracePropertyName() {
      if (tracePropertyName == null) {
        final StringBuilder builder = new StringBuilder(3 + propertyName.length());
        builder.append(propertyName);
        if (streamId < 10) {
          builder.append("0");
        }

        if (streamId < 100) {
          builder.append("0");
        }

        builder.append(streamId);

        tracePropertyName = builder.toString();
      }

      return tracePropertyName;
    }

    /**
     * Only the property name is written here; the subclasses add the value keys.
     */
    void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder) {
      storeBuilder.setValue("propertyName", propertyName);
    }

  }

  // ==============================================================================================

  /**
   * Anchor sent from one stream to another to chronologically correlate events of both streams.
   */
  public static final class ClientTraceAnchorRecord extends ClientTraceMessageBasedRecord {

    /**
     * Creates new instance.
     * 
     * @param streamId
     *          id of sending stream
     * @param theStreamName
     *          name of sending stream
     * @param theMethodName
     *          name of sending stream method
     * @param theDestinationId
     *          id of destination stream
     * @param theDestinationName
     *          name of destination stream
     */
    public static ClientTraceAnchorRecord newInstance(
        final int streamId,
        final String theStreamName,
        final String theMethodName,
        final int theDestinationId,
        final String theDestinationName) {
      // Delegates with an empty annotation, so traceInto prints the short form and storeImpl
      // writes no "annotation" key.
      return newInstance(streamId, theStreamName, theMethodName, theDestinationId, theDestinationName, PbOptional.empty());
    }

    /**
     * Creates new instance.
     * 
     * @param streamId
     *          id of sending stream
     * @param theStreamName
     *          name of sending stream
     * @param theMethodName
     *          name of sending stream method
     * @param theDestinationId
     *          id of destination stream
     * @param theDestinationName
     *          name of destination stream
     * @param theAnnotation
     *          annotation of anchor
     */
    public static ClientTraceAnchorRecord newInstance(
        final int streamId,
        final String theStreamName,
        final String theMethodName,
        final int theDestinationId,
        final String theDestinationName,
        final String theAnnotation) {
      // Wraps the annotation as present, so it is both printed and stored.
      return newInstance(streamId, theStreamName, theMethodName, theDestinationId, theDestinationName, PbOptional.of(theAnnotation));
    }

    /**
     * Creates new instance.
     * 
     * @param streamId
     *          id of sending stream
     * @param theStreamName
     *          name of sending stream
     * @param theMethodName
     *          name of sending stream method
     * @param theDestinationId
     *          id of destination stream
     * @param theDestinationName
     *          name of destination stream
     * @param theAnnotation
     *          optional annotation of anchor
     */
    public static ClientTraceAnchorRecord newInstance(
        final int streamId,
        final String theStreamName,
        final String theMethodName,
        final int theDestinationId,
        final String theDestinationName,
        final PbOptional<String> theAnnotation) {
      // Every overload ends here, and the constructor performs the null checks.
      return new ClientTraceAnchorRecord(streamId, theStreamName, theMethodName, theDestinationId, theDestinationName, theAnnotation);
    }

    /**
     * Reads the keys written by store and storeImpl, with the stream id supplied by the generic
     * restore. streamName, methodName, destinationId and destinationName are required, and each
     * missing one raises a missing-address exception naming that key.
     */
    public static ClientTraceAnchorRecord restore(
        final int streamId,
        final PbStore store)
            throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<String> streamName = store.getValue("streamName");
      if (!streamName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("streamName");
      }

      final PbOptional<String> methodName = store.getValue("methodName");
      if (!methodName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("methodName");
      }

      final PbOptional<Integer> destinationId = store.getValueInt("destinationId");
      if (!destinationId.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("destinationId");
      }

      final PbOptional<String> destinationName = store.getValue("destinationName");
      if (!destinationName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("destinationName");
      }

      // The annotation is optional, so a missing key becomes an empty optional rather than an
      // error.
      final PbOptional<String> annotation = store.getValue("annotation");
      return newInstance(streamId, streamName.get(), methodName.get(), destinationId.get(), destinationName.get(), annotation);
    }

    // ----------------------------------------------------------------

    private final int destinationId;
    private final String destinationName;
    /**
     * Never null; empty when the anchor carries no annotation.
     */
    private final PbOptional<String> annotation;

    private ClientTraceAnchorRecord(
        final int streamId,
        final String theStreamName,
        final String theMethodName,
        final int theDestinationId,
        final String theDestinationName,
        final PbOptional<String> theAnnotation) {
      super(streamId, theStreamName, theMethodName);
      // The superclass constructor checks streamName and methodName. destinationId is a primitive
      // and needs no check.
      PbArguments.checkNotNull(theDestinationName, "destinationName");
      PbArguments.checkNotNull(theAnnotation, "annotation");
      this.destinationId = theDestinationId;
      this.destinationName = theDestinationName;
      this.annotation = theAnnotation;
    }

    // ----------------------------------------------------------------

    public Variant getVariant() {
      return Variant.ANCHOR;
    }

    public void traceInto(
        final TraceStream traceStream) {

      // With stream 3, destination 5 and annotation "sync" the line reads "Anchor from 3 to 5.
      // Annotation: sync". Without an annotation the line ends after the ids.
      if (annotation.isPresent()) {
        traceStream.appendFmt(getTraceClassName(), getMethodName(), "Anchor from %d to %d. Annotation: %s", streamId,
            destinationId, annotation.get());
      }
      else {
        traceStream.appendFmt(getTraceClassName(), getMethodName(), "Anchor from %d to %d.", streamId, destinationId);
      }
    }

    void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder) {
      super.storeImpl(storeBuilder);

      storeBuilder.setValueInt("destinationId", destinationId);
      storeBuilder.setValue("destinationName", destinationName);

      // The key is written only when present, which lets restore read its absence as no
      // annotation.
      if (annotation.isPresent()) {
        storeBuilder.setValue("annotation", annotation.get());
      }
    }
  }

  // ==============================================================================================

  /**
   * Trace record which tells pollers that the queue was cleared.
   */
  private static final class ClientTraceClearedRecord extends ClientTraceMessageBasedRecord {

    /**
     * The counts describe the queue when clear ran: how many records were dropped and how many
     * rejected offers were still pending.
     */
    public static ClientTraceClearedRecord newInstance(
        final int clearedRecords,
        final int skippedRecords) {
      return new ClientTraceClearedRecord(clearedRecords, skippedRecords);
    }

    /**
     * Both counts are required, and each missing one raises a missing-address exception naming
     * that key.
     */
    public static ClientTraceClearedRecord restore(
        final PbStore store)
            throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<Integer> clearedRecords = store.getValueInt("clearedRecords");
      if (!clearedRecords.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("clearedRecords");
      }

      final PbOptional<Integer> skippedRecords = store.getValueInt("skippedRecords");
      if (!skippedRecords.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("skippedRecords");
      }
      return newInstance(clearedRecords.get(), skippedRecords.get());
    }

    // ----------------------------------------

    private final int clearedRecords;
    private final int skippedRecords;

    /**
     * The stream id -1, the class simple name and the method name "clear" are fixed here. restore
     * therefore does not read the stored names, because this constructor supplies them again.
     */
    private ClientTraceClearedRecord(
        final int theClearedRecords,
        final int theSkippedRecords) {
      super(-1, ClientTraceUtils.class.getSimpleName(), "clear");
      this.clearedRecords = theClearedRecords;
      this.skippedRecords = theSkippedRecords;
    }

    // ----------------------------------------

    @Override
    public Variant getVariant() {
      return Variant.CLEARED;
    }

    @Override
    public void traceInto(
        final TraceStream traceStream) {
      // For 100 dropped records and 4 rejected offers the line reads "100 records cleared, 4
      // records skipped.".
      traceStream.appendFmt(getTraceClassName(), getMethodName(), "%d records cleared, %d records skipped.",
          clearedRecords, skippedRecords);
    }

    @Override
    final void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder) {
      // super also writes the fixed names, so the stored form has the same name keys as the other
      // message-based variants.
      super.storeImpl(storeBuilder);
      storeBuilder.setValueInt("clearedRecords", clearedRecords);
      storeBuilder.setValueInt("skippedRecords", skippedRecords);
    }

  }

  // ==============================================================================================

  /**
   * Trace record which sets or deletes the configuration property of a stream.
   */
  public static final class ClientTraceConfigurationRecord extends ClientTracePropertyBasedRecord {

    /**
     * A non-null configuration makes a setting record; a null one can only come from
     * newDeleteInstance.
     */
    public static ClientTraceConfigurationRecord newInstance(
        final int streamId,
        final PbStore configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return new ClientTraceConfigurationRecord(streamId, configuration);
    }

    public static ClientTraceConfigurationRecord newDeleteInstance(
        final int streamId) {
      // A null configuration is how this class marks a deletion, and both traceInto and storeImpl
      // test for it.
      return new ClientTraceConfigurationRecord(streamId, null);
    }

    public static ClientTraceConfigurationRecord restore(
        final int streamId,
        final PbStore store)
            throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      // Whether the nested store is present decides the kind: present restores a setting record,
      // absent restores a deletion. There is no error case beyond the null check.
      final PbOptional<PbStore> configuration = store.getStore("configuration");
      if (configuration.isPresent()) {
        return newInstance(streamId, configuration.get());
      }

      return newDeleteInstance(streamId);
    }

    // ----------------------------------------

    private final PbStore configuration;

    private ClientTraceConfigurationRecord(
        final int streamId,
        final PbStore theConfiguration) {
      // Every configuration record uses the property name "configuration", so trace property names
      // differ only by stream id, for example "configuration012" for stream 12.
      super(streamId, "configuration");
      this.configuration = theConfiguration;
    }

    // ----------------------------------------

    @Override
    public Variant getVariant() {
      return Variant.CONFIGURATION;
    }

    @Override
    public void traceInto(
        final TraceStream traceStream) {

      // A null configuration means this is a delete record.
      if (configuration == null) {
        traceStream.delProperty(getTracePropertyName());
      }
      else {
        traceStream.setProperty(getTracePropertyName(), configuration);
      }
    }

    @Override
    void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder) {
      super.storeImpl(storeBuilder);

      // Leaving the key out is what restore reads back as a deletion.
      if (configuration != null) {
        storeBuilder.setStore("configuration", configuration);
      }
    }

  }

  // ==============================================================================================

  /**
   * Information about one client stream.
   */
  public static final class ClientTraceLifecycleRecord extends ClientTraceMessageBasedRecord {

    /**
     * Start records carry an empty method name, and that is also what gets stored and restored.
     */
    public static ClientTraceLifecycleRecord newStartInstance(
        final int streamId,
        final String streamName) {
      return new ClientTraceLifecycleRecord(streamId, streamName, "", Lifecycle.START);
    }

    /**
     * End records carry the name of the method passed in by the caller.
     */
    public static ClientTraceLifecycleRecord newEndInstance(
        final int streamId,
        final String streamName,
        final String methodName) {
      return new ClientTraceLifecycleRecord(streamId, streamName, methodName, Lifecycle.END);
    }

    /**
     * All three keys are required. A lifecycle name that matches no constant is treated like a
     * missing key.
     */
    public static ClientTraceLifecycleRecord restore(
        final int streamId,
        final PbStore store)
            throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<String> streamName = store.getValue("streamName");
      if (!streamName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("streamName");
      }

      final PbOptional<String> methodName = store.getValue("methodName");
      if (!methodName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("methodName");
      }

      final PbOptional<Lifecycle> lifecycle = Lifecycle.fromString(store.getValue("lifecycle"));
      if (!lifecycle.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("lifecycle");
      }

      // Calls the constructor directly because each factory fixes a single lifecycle value.
      return new ClientTraceLifecycleRecord(streamId, streamName.get(), methodName.get(), lifecycle.get());
    }

    /**
     * Never null. It decides which line traceInto writes and is stored by its name.
     */
    private final Lifecycle lifecycle;

    private ClientTraceLifecycleRecord(
        final int streamId,
        final String theStreamName,
        final String theMethodName,
        final Lifecycle theLifecycle) {
      super(streamId, theStreamName, theMethodName);
      PbArguments.checkNotNull(theLifecycle, "lifecycle");
      lifecycle = theLifecycle;
    }

    /**
     * The names are stored under the "lifecycle" key and matched back by fromString, so they must
     * stay stable for records that are already stored.
     */
    public enum Lifecycle {
      START("start"),
      END("end");

      private final String name;

      /**
       * Creates enum variant.
       */
      private Lifecycle(
          final String theName) {
        PbArguments.checkNotNull(theName, "name");
        name = theName;
      }

      public String getName() {
        return name;
      }

      public String toString() {
        return name;
      }

      /**
       * @return enum variant that has given {@literal name} value or absent if no such enum variant exists.
       */
      public static PbOptional<Lifecycle> fromString(
          final String otherName) {
        PbArguments.checkNotNull(otherName, "value");
        return de.galberex.base.Enums.fromString(otherName, values());
      }

      /**
       * @return enum variant that has given {@literal name} value or absent if no such enum variant exists.
       */
      public static PbOptional<Lifecycle> fromString(
          final PbOptional<String> otherName) {
        PbArguments.checkNotNull(otherName, "value");
        return de.galberex.base.Enums.fromString(otherName, values());
      }
    }

    @Override
    public Variant getVariant() {
      return Variant.LIFECYCLE;
    }

    // ----------------------------------------------------------------

    @Override
    public void traceInto(
        final TraceStream traceStream) {
      // Each lifecycle value writes a fixed text under the stream's class label and the record's
      // method name.
      switch (lifecycle) {
        case START:
          traceStream.append(getTraceClassName(), getMethodName(), "Stream start.");
          break;

        case END:
          traceStream.append(getTraceClassName(), getMethodName(), "Stream End.");
          break;

        // Only reachable if a constant is added to Lifecycle without a matching case here.
        default:
          throw new UnimplementedEnumError(lifecycle);
      }
    }

    // ----------------------------------------------------------------

    @Override
    void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder) {
      super.storeImpl(storeBuilder);

      // Written after super, so the stored form holds streamName, methodName and lifecycle.
      storeBuilder.setValue("lifecycle", lifecycle.getName());
    }

  }

  // ==============================================================================================

  /**
   * Trace record from a client.
   */
  public static final class ClientTraceMessageRecord extends ClientTraceMessageBasedRecord {

    /**
     * A plain message with no buffer; traceInto then uses append rather than appendBuffer.
     */
    public static ClientTraceMessageRecord newInstance(
        final int streamId,
        final String streamName,
        final String methodName,
        final String message) {
      return newInstance(streamId, streamName, methodName, message, PbOptional.empty());
    }

    public static ClientTraceMessageRecord newInstance(
        final int streamId,
        final String streamName,
        final String methodName,
        final String message,
        final PbBuffer buffer) {
      // Attaches a buffer, which is replayed through appendBuffer and stored as a nested store.
      return newInstance(streamId, streamName, methodName, message, PbOptional.of(buffer));
    }

    public static ClientTraceMessageRecord newInstance(
        final int streamId,
        final String streamName,
        final String methodName,
        final String message,
        final PbOptional<PbBuffer> buffer) {
      // Every overload ends here, and the constructor rejects a null message and a null optional.
      return new ClientTraceMessageRecord(streamId, streamName, methodName, message, buffer);
    }

    /**
     * The names and the message are required. The buffer is optional and is rebuilt from its
     * nested store by PbBuffer.restore.
     */
    public static ClientTraceMessageRecord restore(
        final int streamId,
        final PbStore store)
            throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<String> streamName = store.getValue("streamName");
      if (!streamName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("streamName");
      }

      final PbOptional<String> methodName = store.getValue("methodName");
      if (!methodName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("methodName");
      }

      final PbOptional<String> message = store.getValue("message");
      if (!message.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("message");
      }

      // Starts empty and is replaced only when a "buffer" store exists, matching storeImpl, which
      // writes that key only for a present buffer.
      PbOptional<PbBuffer> buffer = PbOptional.empty();

      final PbOptional<PbStore> bufferStore = store.getStore("buffer");
      if (bufferStore.isPresent()) {
        buffer = PbOptional.of(PbBuffer.restore(bufferStore.get()));
      }

      return newInstance(streamId, streamName.get(), methodName.get(), message.get(), buffer);
    }

    // ----------------------------------------

    private final String message;
    private final PbOptional<PbBuffer> buffer;

    private ClientTraceMessageRecord(
        final int streamId,
        final String streamName,
        final String methodName,
        final String theMessage,
        final PbOptional<PbBuffer> theBuffer) {
      super(streamId, streamName, methodName);
      PbArguments.checkNotNull(theMessage, "message");
      PbArguments.checkNotNull(theBuffer, "buffer");
      this.message = theMessage;
      this.buffer = theBuffer;
    }

    // ----------------------------------------

    @Override
    public Variant getVariant() {
      return Variant.MESSAGE;
    }

    // ----------------------------------------

    @Override
    public void traceInto(
        final TraceStream traceStream) {
      // The choice depends only on whether a buffer was attached; the message text is passed in
      // both cases.
      if (buffer.isPresent()) {
        traceStream.appendBuffer(getTraceClassName(), getMethodName(), message, buffer.get(), true);
      }
      else {
        traceStream.append(getTraceClassName(), getMethodName(), message);
      }
    }

    // ----------------------------------------

    @Override
    final void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder) {
      super.storeImpl(storeBuilder);

      storeBuilder.setValue("message", message);
      if (buffer.isPresent()) {
        // The buffer is kept as the store returned by its own store method, which restore later
        // hands to PbBuffer.restore.
        storeBuilder.setStore("buffer", buffer.get().store());
      }
    }

  }

  // ==============================================================================================

  /**
   * Trace record which sets or deletes a property of a stream.
   */
  public static final class ClientTracePropertyRecord extends ClientTracePropertyBasedRecord {

    /**
     * Both optionals stay empty, which traceInto and storeImpl read as a deletion.
     */
    public static ClientTracePropertyRecord newDeleteInstance(
        final int streamId,
        final String propertyName) {
      return new ClientTracePropertyRecord(streamId, propertyName);
    }

    public static ClientTracePropertyRecord newInstance(
        final int streamId,
        final String propertyName,
        final String value) {
      return new ClientTracePropertyRecord(streamId, propertyName, value);
    }

    /**
     * A store-valued setting record; exactly one of the two optionals is present in a setting
     * record.
     */
    public static ClientTracePropertyRecord newInstance(
        final int streamId,
        final String propertyName,
        final PbStore value) {
      return new ClientTracePropertyRecord(streamId, propertyName, value);
    }

    /**
     * Both value forms share the key "value". The string form is tried first, then the store form,
     * and when neither is present the record is restored as a deletion.
     */
    public static ClientTracePropertyRecord restore(
        final int streamId,
        final PbStore store)
            throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<String> propertyName = store.getValue("propertyName");
      if (!propertyName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("propertyName");
      }

      final PbOptional<String> stringValue = store.getValue("value");
      if (stringValue.isPresent()) {
        return newInstance(streamId, propertyName.get(), stringValue.get());
      }

      final PbOptional<PbStore> storeValue = store.getStore("value");
      if (storeValue.isPresent()) {
        return newInstance(streamId, propertyName.get(), storeValue.get());
      }

      return newDeleteInstance(streamId, propertyName.get());
    }

    // ----------------------------------------

    private final PbOptional<String> stringValue;
    /**
     * At most one of stringValue and storeValue is present, and each constructor fixes which one;
     * both empty means delete.
     */
    private final PbOptional<PbStore> storeValue;

    /**
     * Used only by newDeleteInstance.
     */
    private ClientTracePropertyRecord(
        final int streamId,
        final String thePropertyName) {
      super(streamId, thePropertyName);
      this.stringValue = PbOptional.empty();
      this.storeValue = PbOptional.empty();
    }

    private ClientTracePropertyRecord(
        final int streamId,
        final String thePropertyName,
        final String theValue) {
      super(streamId, thePropertyName);
      PbArguments.checkNotNull(theValue, "value");
      this.stringValue = PbOptional.of(theValue);
      this.storeValue = PbOptional.empty();
    }

    private ClientTracePropertyRecord(
        final int streamId,
        final String thePropertyName,
        final PbStore theValue) {
      super(streamId, thePropertyName);
      PbArguments.checkNotNull(theValue, "value");
      this.stringValue = PbOptional.empty();
      this.storeValue = PbOptional.of(theValue);
    }

    // ----------------------------------------

    @Override
    public Variant getVariant() {
      return Variant.PROPERTY;
    }

    // ----------------------------------------

    @Override
    public void traceInto(
        final TraceStream traceStream) {
      if (stringValue.isPresent()) {
        // The cast makes the call resolve to a setProperty overload whose parameter is Object.
        traceStream.setProperty(getTracePropertyName(), (Object) stringValue.get());
      }
      else if (storeValue.isPresent()) {
        traceStream.setProperty(getTracePropertyName(), storeValue.get());
      }
      else {
        // Neither value is present, so this is a delete record.
        traceStream.delProperty(getTracePropertyName());
      }
    }

    // ----------------------------------------

    @Override
    void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder) {
      super.storeImpl(storeBuilder);

      // At most one of these two writes happens, because no constructor fills both optionals.
      if (stringValue.isPresent()) {
        storeBuilder.setValue("value", stringValue.get());
      }

      if (storeValue.isPresent()) {
        storeBuilder.setStore("value", storeValue.get());
      }
    }

  }

  // ==============================================================================================

  /**
   * Trace record which tells pollers how many records were skipped because the queue was full.
   */
  private static final class ClientTraceSkippedRecord extends ClientTraceMessageBasedRecord {

    /**
     * The count is the number of offers rejected while the queue was full, since the last poll or
     * clear.
     */
    public static ClientTraceSkippedRecord newInstance(
        final int skippedRecords) {
      return new ClientTraceSkippedRecord(skippedRecords);
    }

    /**
     * Only the count is read; the constructor fixes the stream id and the names.
     */
    public static ClientTraceSkippedRecord restore(
        final PbStore store)
            throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<Integer> skippedRecords = store.getValueInt("skippedRecords");
      if (!skippedRecords.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance("skippedRecords");
      }
      return newInstance(skippedRecords.get());
    }

    // ----------------------------------------

    private final int skippedRecords;

    private ClientTraceSkippedRecord(
        final int theSkippedRecords) {
      // Like the cleared record, it uses -1 as its stream id, and its method name is "offer".
      super(-1, "clientTraceUtils", "offer");
      this.skippedRecords = theSkippedRecords;
    }

    // ----------------------------------------

    @Override
    public Variant getVariant() {
      return Variant.SKIPPED;
    }

    @Override
    public void traceInto(
        final TraceStream traceStream) {
      // For 3 rejected offers the line reads "3 records skipped.".
      traceStream.appendFmt(getTraceClassName(), getMethodName(), "%d records skipped.", skippedRecords);
    }

    @Override
    final void storeImpl(
        final de.galberex.pb.PbStore.Builder storeBuilder) {
      super.storeImpl(storeBuilder);
      storeBuilder.setValueInt("skippedRecords", skippedRecords);
    }

  }

  // ============================================================================

  /**
   * Maximal trace stream queue size due to client trace records.
   */
  private static final PbIntPositive MAX_SIZE = PbIntPositive.valueOf(100);

  /**
   * Trace stream queue due to client trace records.
   * 
   * @see #addCanOfferAlertable(PbAlertable)
   * @see #addCanPollAlertable(PbAlertable)
   */
  private static final LinkedList<ClientTraceRecord> INT_QUEUE = new LinkedList<ClientTraceRecord>();

  /**
   * Unset by offer when the queue reaches 100 records. Set by poll and clear whenever the queue
   * has room afterwards.
   */
  private static final Alert INT_CAN_OFFER_ALERT = Alert.newInstance();

  /**
   * Set by every successful offer. Unset by poll and clear when they leave the queue empty.
   */
  private static final Alert INT_CAN_POLL_ALERT = Alert.newInstance();

  /**
   * Counts how many trace records were skipped because {@link #MAX_SIZE} records were already in queue.
   * 
   * @see #offer(ClientTraceRecord)
   */
  private static int skippedCounter = 0;

  /**
   * Disable constructor.
   */
  private ClientTraceUtils() {
  }

  // ============================================================================

  /**
   * @return {@literal true} if {@link #INT_QUEUE} is empty
   * @see #INT_QUEUE
   * @see LinkedList#isEmpty()
   */
  public static boolean isEmpty() {
    // The count includes any skipped or cleared records this class added itself.
    return INT_QUEUE.isEmpty();
  }

  /**
   * @return count of queued {@link ClientTraceRecord}
   * @see #INT_QUEUE
   * @see LinkedList#size()
   */
  public static int size() {
    // Never above 100: offer rejects at that size, clear leaves at most one record, and poll
    // refills at most the slot it just freed.
    return INT_QUEUE.size();
  }

  /**
   * Tries to queue record in {@link #INT_QUEUE}
   * 
   * @return {@code true} if queuing worked, {@code false} otherwise
   * @see #INT_QUEUE
   * @see LinkedList#offer(Object)
   * @see #INT_CAN_OFFER_ALERT
   * @see #INT_CAN_POLL_ALERT
   */
  public static boolean offer(
      final ClientTraceRecord record) {
    de.galberex.pb.PbArguments.checkNotNull(record, "record");

    // Check {@link #MAX_SIZE}
    if (INT_QUEUE.size() == MAX_SIZE.intValue()) {
      // A full queue drops the new record instead of evicting an older one. The rejection is only
      // counted, after a PbIntegers.checkAddOk call on the counter, and the next poll turns that
      // count into a skipped record.
      PbIntegers.checkAddOk(skippedCounter, "skippedCounter", 1, "1");
      skippedCounter++;
      return false;
    }

    // LinkedList.offer always returns true, so this assertion holds on every successful path.
    PbAsserts.assertTrue(INT_QUEUE.offer(record), "INT_QUEUE.offer(record)");

    // Filling the last slot unsets the can-offer alert, and the record just added is kept.
    if (INT_QUEUE.size() == MAX_SIZE.intValue()) {
      INT_CAN_OFFER_ALERT.unset();
    }

    // Set on every success, even when it is already set.
    INT_CAN_POLL_ALERT.set();
    return true;
  }

  /**
   * @return first record of {@link #INT_QUEUE} without removing it, absent if the queue is empty
   * @see #INT_QUEUE
   * @see LinkedList#peek()
   */
  public static PbOptional<ClientTraceRecord> peak() {
    // Returns the head without changing the queue, the counter or the alerts.
    return PbOptional.ofNullable(INT_QUEUE.peek());
  }

  /**
   * De-queues first record in {@link #INT_QUEUE}.
   * <p>
   * If {@link #skippedCounter} is non-zero an skipped record is added to the queue to inform pollers about arised
   * problem.
   * 
   * @return first record if {@link #INT_QUEUE} is not empty, absent otherwise
   * @see #INT_QUEUE
   * @see LinkedList#poll()
   * @see #INT_CAN_OFFER_ALERT
   * @see #INT_CAN_POLL_ALERT
   * @see #offer(ClientTraceRecord)
   */
  public static PbOptional<ClientTraceRecord> poll() {
    // An empty queue gives absent, and the counter and alerts are still updated below.
    final PbOptional<ClientTraceRecord> result = PbOptional.ofNullable(INT_QUEUE.poll());

    // Add skipped record if {@link #skippedCounter} is non-zero
    if (skippedCounter > 0) {
      // A positive counter means an offer was rejected at 100 records with no poll or clear since,
      // so the queue held 100 here. The poll leaves 99, and this record, added directly without
      // offer's size check, goes to the tail and brings the size back to 100.
      final ClientTraceSkippedRecord skippedRecord = ClientTraceSkippedRecord.newInstance(skippedCounter);
      PbAsserts.assertTrue(INT_QUEUE.offer(skippedRecord), "INT_QUEUE.offer(skippedRecord)");
      skippedCounter = 0;
    }

    // Checked after the skipped record is added, so the can-poll alert stays set while that record
    // is waiting.
    if (INT_QUEUE.isEmpty()) {
      INT_CAN_POLL_ALERT.unset();
    }

    // In the case above the size is back at 100, so the can-offer alert is not set and further
    // offers keep being rejected until another poll.
    if (INT_QUEUE.size() < MAX_SIZE.intValue()) {
      INT_CAN_OFFER_ALERT.set();
    }

    return result;
  }

  /**
   * @see #INT_CAN_OFFER_ALERT
   */
  public static void addCanOfferAlertable(
      final Alertable alertable) {
    // Registers a listener on the alert that tells whether offer can accept records.
    INT_CAN_OFFER_ALERT.addAlertable(alertable);
  }

  /**
   * @see #INT_CAN_OFFER_ALERT
   */
  public static void removeCanOfferAlertable(
      final Alertable alertable) {
    // Removes a listener registered by addCanOfferAlertable.
    INT_CAN_OFFER_ALERT.removeAlertable(alertable);
  }

  /**
   * @see #INT_CAN_POLL_ALERT
   */
  public static void addCanPollAlertable(
      final Alertable alertable) {
    // Registers a listener on the alert that tells whether poll has a record to return.
    INT_CAN_POLL_ALERT.addAlertable(alertable);
  }

  /**
   * @see #INT_CAN_POLL_ALERT
   */
  public static void removeCanPollAlertable(
      final Alertable alertable) {
    // Removes a listener registered by addCanPollAlertable.
    INT_CAN_POLL_ALERT.removeAlertable(alertable);
  }

  /**
   * Completely clears all items in {@link #INT_QUEUE} by {@link LinkedList#clear()} and resets
   * {@link #skippedCounter}. If records were deleted, adds a cleared record to {@link #INT_QUEUE} as last item to
   * inform pollers about this event.
   */
  public static void clear() {
    // remember deletion information to allow logging
    final int deleted = INT_QUEUE.size();
    // Read before the reset below, so the cleared record can report it.
    final int skipped = skippedCounter;

    // clear {@link #INT_QUEUE} and reset {@link #skippedCounter}
    skippedCounter = 0;
    // The dropped records are never polled, so only their count survives, inside the cleared
    // record.
    INT_QUEUE.clear();

    // add record which tells pollers that the queue was cleared
    if (deleted > 0) {
      // Added only when something was dropped, so clearing an empty queue leaves it empty. For
      // example, 100 records and 3 rejections give one cleared record carrying 100 and 3, and a
      // queue of size 1.
      final ClientTraceClearedRecord deletedRecord = ClientTraceClearedRecord.newInstance(deleted, skipped);
      PbAsserts.assertTrue(INT_QUEUE.offer(deletedRecord), "INT_QUEUE.offer(deletedRecord)");
    }

    // The size here is 0 or 1, so this branch is taken on every call.
    if (INT_QUEUE.size() < MAX_SIZE.intValue()) {
      INT_CAN_OFFER_ALERT.set();
    }

    // True only when nothing was dropped. Otherwise the can-poll alert, set by the offers that
    // filled the queue, is left set for the cleared record.
    if (INT_QUEUE.isEmpty()) {
      INT_CAN_POLL_ALERT.unset();
    }
  }

}
