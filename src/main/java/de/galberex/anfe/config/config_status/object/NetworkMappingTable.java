/*
 * Holds the network mapping records of a config status snapshot and answers which other records
 * point at a given mapping by its name: SDP media negotiation stacks through their network
 * options, Teams extension media negotiations through their optional internal network options, and
 * SIP stacks through their transport options. Each reverse lookup has an add form that appends to
 * a caller's builder and a get form that returns a fresh table, and addReferencingObjects chains
 * all three after the superclass. Traversal descends from a mapping into its backend static
 * mapping. The nested Builder creates mappings, rewrites backend stack names, and carries a
 * mapping's rename or removal into conditions and the three referencing kinds.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_mapping.NetworkMappingAnynodefeMetaData;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class NetworkMappingTable
    extends
    ConfigStatusSortObjectTable<NetworkMapping> {
  /**
   * Shared with NetworkMapping and returned by both the table's and the builder's getSort.
   */
  public static final PbSort SORT = NetworkMapping.SORT;

  @Override
  public PbSort getSort() { return SORT; }

  /**
   * Scans every SDP stack in the enclosing table and appends those whose network options name
   * equals this mapping's name. Stacks with no name set are skipped, and nothing is cleared first,
   * so several lookups can accumulate into one builder.
   */
  public void addByNetworkOptionsNetworkMappingNameReferencingMediaNegotiationViaSdpStacks(
      NetworkMapping object, ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (MediaNegotiationViaSdpStack referencingObject : table
        .mediaNegotiationViaSdpStacks()) {
      // Only the name is optional here; the network options object itself is read directly.
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
          .getNetworkOptions().getNetworkMappingName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.mediaNegotiationViaSdpStacks().add(referencingObject);
      }
    }
  }

  /**
   * Runs the SDP lookup on a fresh builder, so the result holds only matching SDP stacks, or
   * nothing when none match.
   */
  public ConfigStatusObjectTable
      getByNetworkOptionsNetworkMappingNameReferencingMediaNegotiationViaSdpStacks(
          NetworkMapping object) {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
        .newInstance();
    addByNetworkOptionsNetworkMappingNameReferencingMediaNegotiationViaSdpStacks(
        object, builder);
    return builder.build();
  }

  /**
   * Same name match as the SDP lookup, except the internal network options are optional, so a
   * Teams extension without them is skipped before its name is read.
   */
  public void addByInternalNetworkOptionsNetworkMappingNameReferencingMediaNegotiationMsTeamsExts(
      NetworkMapping object, ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (MediaNegotiationMsTeamsExt referencingObject : table
        .mediaNegotiationMsTeamsExts()) {
      PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions = referencingObject
          .getConfig().getInternalNetworkOptions();
      if (!internalNetworkOptions.isPresent()) {
        continue;
      }
      PbOptional<CsObjectRecordName> name = internalNetworkOptions.get()
          .getNetworkMappingName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.mediaNegotiationMsTeamsExts().add(referencingObject);
      }
    }
  }

  /**
   * Returns a table holding only the matching Teams extensions.
   */
  public ConfigStatusObjectTable
      getByInternalNetworkOptionsNetworkMappingNameReferencingMediaNegotiationMsTeamsExts(
          NetworkMapping object) {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
        .newInstance();
    addByInternalNetworkOptionsNetworkMappingNameReferencingMediaNegotiationMsTeamsExts(
        object, builder);
    return builder.build();
  }

  /**
   * Matches SIP stacks by the network mapping name inside their transport options; an unset name
   * never matches.
   */
  public void addByNetworkMappingNameReferencingSipStacks(
      NetworkMapping object, ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (SipStack referencingObject : table.sipStacks()) {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
          .getTransportOptions().getNetworkMappingName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.sipStacks().add(referencingObject);
      }
    }
  }

  /**
   * Returns a table holding only the matching SIP stacks.
   */
  public ConfigStatusObjectTable getByNetworkMappingNameReferencingSipStacks(
      NetworkMapping object) {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
        .newInstance();
    addByNetworkMappingNameReferencingSipStacks(object, builder);
    return builder.build();
  }

  /**
   * The superclass contributions go in first, then the three name-based lookups, all appending to
   * the same builder.
   */
  @Override
  public void addReferencingObjects(NetworkMapping object,
      ConfigStatusObjectTable.Builder builder) {
    super.addReferencingObjects(object, builder);
    addByNetworkOptionsNetworkMappingNameReferencingMediaNegotiationViaSdpStacks(
        object, builder);
    addByInternalNetworkOptionsNetworkMappingNameReferencingMediaNegotiationMsTeamsExts(
        object, builder);
    addByNetworkMappingNameReferencingSipStacks(object, builder);
  }

  /**
   * The name is marked visited before the visitor runs, so a path that leads back to this mapping
   * stops at the check above. The visitor's return value decides whether to descend. The backend
   * name is resolved in the static mapping table, and this mapping is passed as the parent. When
   * the name resolves to nothing, traversal ends here.
   */
  @Override
  public void traverse(NetworkMapping object,
      PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");
    if (visitedObjects.contains(object.getName())) {
      return;
    }
    visitedObjects.add(object.getName());
    if (visitor.visit(parent, object)) {
      PbOptional<NetworkStaticMapping> backendStack = table
          .networkStaticMappings().get(object.getConfig().getBackendStackName());
      if (backendStack.isPresent()) {
        table.networkStaticMappings().traverse(backendStack.get(),
            PbOptional.of(object), visitedObjects, visitor);
      }
    }
  }

  /**
   * Private; instances come only from Builder.build.
   */
  private NetworkMappingTable(ConfigStatusObjectTable table,
      NetworkMappingTable.Builder builder) {
    super(table, builder);
  }

  /**
   * Seeds a builder tied to the given table builder with this table's entries.
   */
  @Override
  Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
    return Builder.copyOf(tableBuilder, this);
  }

  public final static class Builder
      extends
      ConfigStatusSortObjectTable.Builder<NetworkMapping> {
    static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
      return new Builder(tableBuilder);
    }

    static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder,
        NetworkMappingTable source) {
      return new Builder(tableBuilder, source);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder,
        NetworkMappingTable source) {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort() { return SORT; }

    /**
     * The default marker makes the overload below create a new static mapping to serve as the
     * backend.
     */
    @Override
    public NetworkMapping createGraph(ObjectGraphOptions options) {
      return createGraph(options, PbDefaultable.getDefault());
    }

    /**
     * With the default marker, a new NetworkStaticMapping is created in the same table builder and
     * its name becomes the backend. Otherwise the given optional is used as is, so passing an
     * empty optional leaves the mapping without a backend. The record gets a fresh UUID name,
     * takes comment, visibility, enabled flag and generatedBy from the options, and is added to
     * this builder before being returned.
     */
    public NetworkMapping createGraph(ObjectGraphOptions options,
        PbDefaultable<PbOptional<CsObjectRecordName>> backendStackName) {
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(backendStackName, "backendStackName");

      NetworkMappingOptions.Builder configBuilder = NetworkMappingOptions.Builder
          .newInstance();

      if (backendStackName.isDefault()) {
        NetworkStaticMapping backendStack = tableBuilder
            .networkStaticMappings().createGraph(options);
        configBuilder.setBackendStackName(backendStack.getName());
      } else {
        configBuilder.setBackendStackName(backendStackName.get());
      }

      NetworkMapping object = NetworkMapping.Builder
          .newInstance(CsObjectRecordName.newUuidInstance())
          .setComment(options.getComment()).setVisible(options.isVisible())
          .setEnabled(options.isEnabled())
          .setAnynodefeMetaData(NetworkMappingAnynodefeMetaData.Builder
              .newInstance().setGeneratedBy(options.getGeneratedBy()).build())
          .setConfig(configBuilder.build()).build();
      add(object);
      return object;
    }

    /**
     * Unlike createGraph, sets no config and no metadata and creates no backend static mapping.
     */
    @Override
    public NetworkMapping createDetached(String comment, boolean visible,
        boolean enabled) {
      PbArguments.checkNotNull(comment, "comment");

      NetworkMapping object = NetworkMapping.Builder
          .newInstance(CsObjectRecordName.newUuidInstance()).setComment(comment)
          .setVisible(visible).setEnabled(enabled).build();
      add(object);
      return object;
    }

    /**
     * Does nothing when both names are equal. Otherwise each mapping whose backend equals oldName
     * is rebuilt with newName and replaced. For example, oldName of(a) with newName empty detaches
     * every mapping pointing at a, while an empty oldName gives every mapping that has no backend
     * the new name.
     */
    public void replaceBackendStackName(PbOptional<CsObjectRecordName> oldName,
        PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName)) {
        return;
      }
      for (NetworkMapping object : this) {
        if (object.getConfig().getBackendStackName().equals(oldName)) {
          // The config is immutable, so both the options and the record are rebuilt rather than
          // edited.
          NetworkMappingOptions options = object.getConfig().newBuilder()
              .setBackendStackName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    /**
     * Removal is a replacement with an empty name, so the affected mappings keep existing without
     * a backend.
     */
    public void removeBackendStackName(CsObjectRecordName name) {
      replaceBackendStackName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Clears the name from condition ruleset operands A and B, in both plain and hysteresis
     * rulesets, and from the same three referencing kinds that the lookups above search.
     */
    @Override
    public void removeReferences(CsObjectRecordName name) {
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions()
          .removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions()
          .removeHysteresisRulesetRulesOperandBObjectName(name);
      tableBuilder.mediaNegotiationViaSdpStacks()
          .removeNetworkOptionsNetworkMappingName(name);
      tableBuilder.mediaNegotiationMsTeamsExts()
          .removeInternalNetworkOptionsNetworkMappingName(name);
      tableBuilder.sipStacks().removeTransportOptionsNetworkMappingName(name);
    }

    @Override
    public void replaceReferences(CsObjectRecordName oldName,
        CsObjectRecordName newName) {
      // The replace methods take optionals, so both names are wrapped; the places touched match
      // removeReferences.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(
          optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(
          optOldName, optNewName);
      tableBuilder.conditions()
          .replaceHysteresisRulesetRulesOperandAObjectName(optOldName,
              optNewName);
      tableBuilder.conditions()
          .replaceHysteresisRulesetRulesOperandBObjectName(optOldName,
              optNewName);
      tableBuilder.mediaNegotiationViaSdpStacks()
          .replaceNetworkOptionsNetworkMappingName(optOldName, optNewName);
      tableBuilder.mediaNegotiationMsTeamsExts()
          .replaceInternalNetworkOptionsNetworkMappingName(optOldName,
              optNewName);
      tableBuilder.sipStacks()
          .replaceTransportOptionsNetworkMappingName(optOldName, optNewName);
    }

    /**
     * Called with the finished enclosing table, which the new instance reads through its table
     * field.
     */
    @Override
    NetworkMappingTable build(ConfigStatusObjectTable table) {
      return new NetworkMappingTable(table, this);
    }
  }
}
