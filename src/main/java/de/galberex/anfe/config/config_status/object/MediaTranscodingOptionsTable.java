/*
 * Indexes transcoding-options records inside a configuration status table and keeps the rest of
 * that table consistent with them. For lookups, each add method scans one other record kind in the
 * owning table for records whose configuration names the given options record. It appends every
 * match to a caller-supplied table builder, and each get wrapper runs the same scan into a fresh
 * builder and builds it. addReferencingObjects chains these scans after the base-class lookup. The
 * nested Builder creates records under fresh UUID names and, when a name is removed or renamed,
 * rewrites matching references held by sibling tables of the shared table builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsAnynodefeMetaData;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MediaTranscodingOptionsTable extends ConfigStatusSortObjectTable<MediaTranscodingOptions>
{
  /**
   * The record type's sort key is reused, so the table and its Builder report the same sort.
   */
  public static final PbSort SORT = MediaTranscodingOptions.SORT;

  /**
   * Instances come only from Builder.build, which passes the finished owning table.
   */
  private MediaTranscodingOptionsTable(ConfigStatusObjectTable table, MediaTranscodingOptionsTable.Builder builder)
  {
    super(table, builder);
  }

  @Override
  public PbSort getSort()
  {
    return SORT;
  }

  /**
   * Scans every forwarder domain in the owning table linearly. A domain matches only when its
   * optional transcoding-options name is present and equal to this record's name, so domains with
   * no name set are skipped. Matches are appended rather than returned, so several lookups can
   * accumulate into one builder.
   */
  public void addByMediaTranscodingOptionsNameReferencingMediaNegotiationForwarderDomains(MediaTranscodingOptions object,
    ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (MediaNegotiationForwarderDomain referencingObject : table.mediaNegotiationForwarderDomains())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMediaTranscodingOptionsName();
      // isPresent is checked first because get is only read on a present optional.
      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.mediaNegotiationForwarderDomains().add(referencingObject);
      }
    }
  }

  public ConfigStatusObjectTable getByMediaTranscodingOptionsNameReferencingMediaNegotiationForwarderDomains(MediaTranscodingOptions object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByMediaTranscodingOptionsNameReferencingMediaNegotiationForwarderDomains(object, builder);
    return builder.build();
  }

  /**
   * Matches file recorders by their media pump domain name against this record's name. Recorders
   * whose name is empty are skipped.
   */
  public void addByMediaTranscodingOptionsNameReferencingMediaFileRecorders(MediaTranscodingOptions object,
    ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (MediaFileRecorder referencingObject : table.mediaFileRecorders())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMediaPumpDomain();
      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.mediaFileRecorders().add(referencingObject);
      }
    }
  }

  public ConfigStatusObjectTable getByMediaTranscodingOptionsNameReferencingMediaFileRecorders(MediaTranscodingOptions object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByMediaTranscodingOptionsNameReferencingMediaFileRecorders(object, builder);
    return builder.build();
  }

  /**
   * A forwarding stack holds a set of domain names rather than one optional name. It matches when
   * that set contains this record's name anywhere in it.
   */
  public void addByMediaTranscodingOptionsNameReferencingTelephonyForwardingStack(MediaTranscodingOptions object,
    ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (TelephonyForwardingStack referencingObject : table.telephonyForwardingStacks())
    {
      CsObjectRecordNameSet names = referencingObject.getConfig().getDomainNames();
      if (names.contains(object.getName()))
      {
        builder.telephonyForwardingStacks().add(referencingObject);
      }
    }
  }

  /**
   * Collects forwarding stacks, because it delegates to the forwarding-stack scan into a fresh
   * builder.
   */
  public ConfigStatusObjectTable getByMediaTranscodingOptionsNameReferencingMediaTelephonyRecorders(MediaTranscodingOptions object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByMediaTranscodingOptionsNameReferencingTelephonyForwardingStack(object, builder);
    return builder.build();
  }

  /**
   * There are two optional levels here. A telephony stack without media sources options is skipped
   * before its transcoding-options name is checked, so both must be present for a match.
   */
  public void addByMediaTranscodingOptionsNameReferencingTelephonyStacks(MediaTranscodingOptions object,
    ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (TelephonyStack referencingObject : table.telephonyStacks())
    {
      PbOptional<TelephonyMediaSourcesOptions> options = referencingObject.getConfig().getTelephonyMediaSources();
      if (options.isPresent())
      {
        PbOptional<CsObjectRecordName> name = options.get().getMediaTranscodingOptionsName();
        if (name.isPresent() && object.getName().equals(name.get()))
        {
          builder.telephonyStacks().add(referencingObject);
        }
      }
    }
  }

  public ConfigStatusObjectTable getByMediaTranscodingOptionsNameReferencingTelephonyStacks(MediaTranscodingOptions object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByMediaTranscodingOptionsNameReferencingTelephonyStacks(object, builder);
    return builder.build();
  }

  @Override
  public void addReferencingObjects(MediaTranscodingOptions object, ConfigStatusObjectTable.Builder builder)
  {
    // The base class references come first, then forwarder domains, telephony stacks,
    // forwarding stacks and file recorders are appended into the same builder.
    super.addReferencingObjects(object, builder);
    addByMediaTranscodingOptionsNameReferencingMediaNegotiationForwarderDomains(object, builder);
    addByMediaTranscodingOptionsNameReferencingTelephonyStacks(object, builder);
    addByMediaTranscodingOptionsNameReferencingTelephonyForwardingStack(object, builder);
    addByMediaTranscodingOptionsNameReferencingMediaFileRecorders(object, builder);
  }

  /**
   * Visits the record once and goes no further: no referenced records are followed, and the
   * visitor's return value is ignored. The name enters the visited set before the visit, so a
   * repeat traverse of the same record in one pass returns early without visiting again.
   */
  @Override
  public void traverse(MediaTranscodingOptions object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
    HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    if (visitedObjects.contains(object.getName()))
    {
      return;
    }

    visitedObjects.add(object.getName());
    visitor.visit(parent, object);
  }

  @Override
  Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder)
  {
    // Copies this table's records into a builder bound to the given table builder.
    return Builder.copyOf(tableBuilder, this);
  }

  /**
   * Bound to a shared table builder, through which it reaches sibling tables to create and fix up
   * references.
   */
  public static final class Builder extends ConfigStatusSortObjectTable.Builder<MediaTranscodingOptions>
  {
    static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder)
    {
      return new Builder(tableBuilder);
    }

    static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, MediaTranscodingOptionsTable source)
    {
      return new Builder(tableBuilder, source);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder)
    {
      super(tableBuilder);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder, MediaTranscodingOptionsTable source)
    {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort()
    {
      return MediaTranscodingOptionsTable.SORT;
    }

    @Override
    public MediaTranscodingOptions createGraph(ObjectGraphOptions options)
    {
      // Uses the default options instance as the record's configuration.
      return createGraph(options, MediaTranscodingOptionsOptions.getDefaultInstance());
    }

    /**
     * Builds a record from the graph options (comment, visibility, enabled flag and generator
     * metadata) plus the given config, under a new UUID name. The record is added to this builder
     * and returned. options must be non-null, while mediaPumpOptions goes to the record builder
     * without a check here.
     */
    public MediaTranscodingOptions createGraph(ObjectGraphOptions options, MediaTranscodingOptionsOptions mediaPumpOptions)
    {
      PbArguments.checkNotNull(options, "options");
      MediaTranscodingOptions object = MediaTranscodingOptions.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData(MediaTranscodingOptionsAnynodefeMetaData.Builder.newInstance()
          .setGeneratedBy(options.getGeneratedBy())
          .build())
        .setConfig(mediaPumpOptions)
        .build();
      this.add(object);
      return object;
    }

    @Override
    public MediaTranscodingOptions createDetached(String comment, boolean visible, boolean enabled)
    {
      // Sets only comment and flags, with no metadata or config. The record is added to this
      // builder, but nothing else is created or linked.
      PbArguments.checkNotNull(comment, "comment");
      MediaTranscodingOptions object = MediaTranscodingOptions.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build();
      this.add(object);
      return object;
    }

    @Override
    public void removeReferences(CsObjectRecordName name)
    {
      // Clears the removed name wherever conditions use it as operand A or B of plain or
      // hysteresis ruleset rules. It is then cleared from forwarder domains, from telephony
      // stacks' media-source options and from file recorders' media pump domain name.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      tableBuilder.mediaNegotiationForwarderDomains().removeMediaTranscodingOptionsName(name);
      tableBuilder.telephonyStacks().removeTelephonyMediaSourcesOptionsMediaTranscodingOptionsName(name);
      tableBuilder.mediaFileRecorders().removeMediaPumpDomainName(name);
    }

    @Override
    public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
    {
      // Both names are wrapped as present optionals because the sibling replace methods compare
      // and store optional names. The same pair feeds all seven updates.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.mediaNegotiationForwarderDomains().replaceMediaTranscodingOptionsName(optOldName, optNewName);
      tableBuilder.telephonyStacks().replaceTelephonyMediaSourcesOptionsMediaTranscodingOptionsName(optOldName, optNewName);
      tableBuilder.mediaFileRecorders().replaceMediaPumpDomainName(optOldName, optNewName);
    }

    @Override
    MediaTranscodingOptionsTable build(ConfigStatusObjectTable table)
    {
      return new MediaTranscodingOptionsTable(table, this);
    }
  }
}
