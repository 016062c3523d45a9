/*
 * Holds the media file recorder records of one configuration-status object table, together with a
 * builder that creates, rewrites and unlinks them. A media file recorder is referenced by media
 * recorders through their backend name, and the table can collect those referencing recorders,
 * either into a caller's builder or into a new standalone table. Traversal goes from a recorder to
 * the media transcoding options named by its media pump domain. The builder changes media pump
 * domain references in its own records, and passes renames and removals of a recorder's name on to
 * the condition rulesets and to media recorder backend names. build(table) freezes a builder, and
 * newBuilder reopens a table.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorderAnynodefeMetaData;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorderOptions;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorderOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MediaFileRecorderTable extends ConfigStatusSortObjectTable<MediaFileRecorder> {

  /**
   * Reuses MediaFileRecorder.SORT, so the table, its builder and the records all report the same
   * sort key.
   */
  public static final PbSort SORT = MediaFileRecorder.SORT;

  private MediaFileRecorderTable(final ConfigStatusObjectTable table, final MediaFileRecorderTable.Builder builder) {
    super(table, builder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Adds the {@link MediaRecorder} instances referencing {@link MediaFileRecorder} to the given builder.
   * <p>
   * Note: The {@link MediaFileRecorder} is referenced by {@link MediaRecorderOptions#getBackendName()}.
   * 
   * @param object
   *          the {@link MediaFileRecorder} by which the instances have to be referenced.
   * @param builder
   *          table to which the referencing instances are added.
   */
  public void addByBackendNameReferencingMediaRecorder(final MediaFileRecorder object,
      final ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Every media recorder in the containing table is scanned. A recorder without a backend name
    // is skipped, and the others match when their backend name equals this object's name.
    for (final MediaRecorder referencingObject : table.mediaRecorders()) {
      final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.mediaRecorders().add(referencingObject);
      }
    }
  }

  /**
   * Return table with {@link MediaRecorder} referencing {@link MediaFileRecorder}.
   * <p>
   * Note: The {@link MediaFileRecorder} is referenced by {@link MediaRecorderOptions#getBackendName()}.
   * 
   * @param object
   *          the {@link MediaFileRecorder} by which the instances have to be referenced.
   * @return table with object instances.
   */
  public ConfigStatusObjectTable getByBackendNameReferencingMediaRecorder(final MediaFileRecorder object) {
    // Example: if the containing table has two media recorders whose backend is this recorder and
    // one with no backend, the returned table holds those two media recorders and nothing else.
    final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByBackendNameReferencingMediaRecorder(object, builder);
    return builder.build();
  }

  @Override
  public void addReferencingObjects(final MediaFileRecorder object, final ConfigStatusObjectTable.Builder builder) {
    super.addReferencingObjects(object, builder);
    // Runs after the superclass step, so media recorders that use this object as their backend are
    // added to the builder alongside whatever the superclass adds.
    addByBackendNameReferencingMediaRecorder(object, builder);
  }

  @Override
  public void traverse(final MediaFileRecorder object, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // The name is marked as visited before the visitor runs, which stops cycles and repeat visits
    // across the shared set.
    if (!visitedObjects.contains(object.getName())) {
      visitedObjects.add(object.getName());

      if (visitor.visit(parent, object)) {
        // The media pump domain is looked up in the transcoding options table, and the walk
        // continues through that record's own traverse, with this recorder as its parent.
        final PbOptional<MediaTranscodingOptions> mediaTranscodingOptions =
            table.mediaTranscodingOptionss().get(object.getConfig().getMediaPumpDomain());
        if (mediaTranscodingOptions.isPresent()) {
          mediaTranscodingOptions.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  MediaFileRecorderTable.Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
    // Returns a builder bound to tableBuilder and seeded with this table's records.
    return MediaFileRecorderTable.Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends ConfigStatusSortObjectTable.Builder<MediaFileRecorder> {

    static MediaFileRecorderTable.Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
      return new MediaFileRecorderTable.Builder(tableBuilder);
    }

    static MediaFileRecorderTable.Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder,
        final MediaFileRecorderTable source) {
      return new MediaFileRecorderTable.Builder(tableBuilder, source);
    }

    private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final MediaFileRecorderTable source) {
      super(tableBuilder, source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbSort getSort() {
      return MediaFileRecorderTable.SORT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaFileRecorder createGraph(final ObjectGraphOptions options) {
      PbArguments.checkNotNull(options, "options");

      // The graph uses default options and creates no referenced transcoding options, so a single
      // call adds exactly one record.
      final MediaFileRecorderOptions config = MediaFileRecorderOptions.getDefaultInstance();

      // A new UUID name keeps records distinct, and the metadata records the generatedBy value
      // from the options.
      final MediaFileRecorder object =
          MediaFileRecorder.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(options.getComment())
              .setVisible(options.isVisible())
              .setEnabled(options.isEnabled())
              .setAnynodefeMetaData(
                  MediaFileRecorderAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy())
                      .build())
              .setConfig(config)
              .build();
      add(object);
      return object;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaFileRecorder createDetached(final String comment, final boolean visible, final boolean enabled) {
      PbArguments.checkNotNull(comment, "comment");

      // A detached recorder also gets default options but no metadata, unlike createGraph.
      final MediaFileRecorderOptions options = MediaFileRecorderOptions.getDefaultInstance();

      final MediaFileRecorder object =
          MediaFileRecorder.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(comment)
              .setVisible(visible).setEnabled(enabled).setConfig(options).build();
      add(object);
      return object;
    }

    /**
     * Replaces a name of MediaTranscodingOptions with another one.
     * 
     * @param oldName
     *          an old name.
     * @param newName
     *          a new name.
     */
    public void replaceMediaPumpDomainName(final PbOptional<CsObjectRecordName> oldName,
        final PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // When both names are equal, nothing would change, so the scan is skipped.
      if (oldName.equals(newName)) {
        return;
      }

      for (MediaFileRecorder object : this) {
        // The isPresent guard means an empty oldName matches nothing, so recorders without a
        // domain are never given newName. Example: with old of(A) and new empty, each recorder on
        // A loses its domain.
        if (object.getConfig().getMediaPumpDomain().isPresent()
            && object.getConfig().getMediaPumpDomain().equals(oldName)) {
          final MediaFileRecorderOptions options =
              object.getConfig().newBuilder().setMediaPumpDomain(newName).build();
          // Records are rebuilt and swapped in by replace under the same name, not mutated in
          // place.
          object = object.newBuilder().setConfig(options).build();
          this.replace(object);
        }
      }
    }

    /**
     * Removes a reference known by a name to MediaTranscodingOptions.
     * 
     * @param name
     *          an old name.
     */
    public void removeMediaPumpDomainName(final CsObjectRecordName name) {
      // An empty new name clears the domain of matching recorders and keeps the recorders
      // themselves.
      replaceMediaPumpDomainName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeReferences(final CsObjectRecordName name) {
      // All four condition operand lists drop the name, as in the other object tables.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

      // Media recorders whose backend is this name lose that backend reference but stay in their
      // table.
      tableBuilder.mediaRecorders().removeBackendName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
      // Both names are wrapped in PbOptional because the condition and media recorder replace
      // methods take optional names.
      final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

      // Backend references are moved to newName as well, so a rename leaves media recorders
      // attached to the renamed recorder.
      tableBuilder.mediaRecorders().replaceBackendName(optOldName, optNewName);
    }

    /**
     * Builds the MediaFileRecorderTable.
     * 
     * @param table
     *          the containing table.
     * @return the table.
     */
    @Override
    MediaFileRecorderTable build(final ConfigStatusObjectTable table) {
      // The containing table is handed on, so lookups such as mediaRecorders() in the new table
      // resolve in sibling tables.
      return new MediaFileRecorderTable(table, this);
    }
  }
}
