/*
 * Keeps the MsTeamsConnectivity records of a config status object table and ties them to the
 * records they point at and the records that point at them. Lookups over the enclosing table find
 * the tenants that name a connectivity. traverse walks from a connectivity to its cloud and SBA
 * explicit routes and SIP stacks, and a visited set shared across the walk stops repeats. The
 * nested Builder creates records, rewrites each name field when a referenced object is renamed or
 * removed, and passes a connectivity's own rename or removal on to conditions and tenants through
 * the shared table builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityAnynodefeMetaData;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MsTeamsConnectivityTable extends ConfigStatusSortObjectTable<MsTeamsConnectivity> {

  public static final PbSort SORT = MsTeamsConnectivity.SORT;

  @Override
  public PbSort getSort() {
    return SORT;
  }

  private MsTeamsConnectivityTable(ConfigStatusObjectTable table, Builder builder) {
    super(table, builder);
  }

  /**
   * Adds all tenants in the table which reference the specified object by their
   * connectivity name.
   *
   * @param object The object.
   * @param builder The builder receiving the records.
   */
  public void addByConnectivityNameReferencingMsTeamsTenants(MsTeamsConnectivity object,
              ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Scans every tenant in the enclosing table. A tenant whose connectivity name is empty is
    // skipped, so an unset reference never counts as pointing at this object.
    for (MsTeamsTenant referencingObject : table.msTeamsTenants()) {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getConnectivityName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.msTeamsTenants().add(referencingObject);
      }
    }
  }

  /**
   * Returns all tenants in the table which reference the specified object by their
   * connectivity name.
   *
   * @param object The object.
   * @return The records.
   */
  public ConfigStatusObjectTable getByConnectivityNameReferencingMsTeamsTenants(MsTeamsConnectivity object) {
    // A fresh builder is used so that the returned table holds only the matching tenants.
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByConnectivityNameReferencingMsTeamsTenants(object, builder);
    return builder.build();
  }

  @Override
  public void addReferencingObjects(MsTeamsConnectivity object, ConfigStatusObjectTable.Builder builder) {
    // Whatever the base class collects is added first, then the tenants that name this
    // connectivity.
    super.addReferencingObjects(object, builder);
    addByConnectivityNameReferencingMsTeamsTenants(object, builder);
  }

  @Override
  public void traverse(MsTeamsConnectivity object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
          HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // The name is checked and marked before the visitor runs. A route or stack that leads back to
    // this connectivity therefore ends here instead of recursing without end. A connectivity the
    // visitor declines also stays marked, so no later path offers it again.
    if (visitedObjects.contains(object.getName())) {
      return;
    }

    visitedObjects.add(object.getName());

    // A false result from the visitor prunes the walk, so none of the routes or stacks below are
    // visited.
    if (!visitor.visit(parent, object)) {
      return;
    }

    // Children are visited in a fixed order: cloud route, cloud SIP stack, SBA route, SBA SIP
    // stack. A name that is unset or matches no record yields an empty result and is skipped.
    // Routes traverse themselves and are given the table, while stacks are traversed through their
    // own table.
    PbOptional<? extends SipRoutesRoute<?, ?>> cloudExplicitRoute =
      table.sipRoutesRoutes().get(object.getConfig().getCloudExplicitRouteName());
    if (cloudExplicitRoute.isPresent()) {
      cloudExplicitRoute.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
    }

    PbOptional<TelephonyViaSipStack> cloudTelsipStack =
      table.telephonyViaSipStacks().get(object.getConfig().getCloudSipNodeName());
    if (cloudTelsipStack.isPresent()) {
      table.telephonyViaSipStacks().traverse(cloudTelsipStack.get(), PbOptional.of(object),
        visitedObjects, visitor);
    }

    PbOptional<? extends SipRoutesRoute<?, ?>> sbaExplicitRoute =
      table.sipRoutesRoutes().get(object.getConfig().getSbaExplicitRouteName());
    if (sbaExplicitRoute.isPresent()) {
      sbaExplicitRoute.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
    }

    PbOptional<TelephonyViaSipStack> sbaTelsipStack =
      table.telephonyViaSipStacks().get(object.getConfig().getSbaSipNodeName());
    if (sbaTelsipStack.isPresent()) {
      table.telephonyViaSipStacks().traverse(sbaTelsipStack.get(), PbOptional.of(object),
        visitedObjects, visitor);
    }
  }

  @Override
  MsTeamsConnectivityTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
    // The new builder starts with this table's records, so edits apply to a copy and this table
    // stays as it is.
    return Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends ConfigStatusSortObjectTable.Builder<MsTeamsConnectivity> {

    static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
      return new Builder(tableBuilder);
    }

    static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, MsTeamsConnectivityTable source) {
      return new Builder(tableBuilder, source);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder, MsTeamsConnectivityTable source) {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort() {
      return SORT;
    }

    @Override
    public MsTeamsConnectivity createGraph(ObjectGraphOptions options) {
      // The default marker tells the two-argument overload to create a new SIP stack rather than
      // use a given name.
      return createGraph(options, PbDefaultable.getDefault());
    }

    /**
     * Example: with the default, a TelephonyViaSipStack is created in the shared table builder
     * from the same options, and its name becomes the cloud SIP node name. With an explicit value
     * that value is used unchanged, so PbOptional.empty() leaves the cloud node unset and creates
     * no stack. Only the cloud SIP node is filled in here. The SBA node and both routes keep their
     * builder defaults.
     */
    public MsTeamsConnectivity createGraph(ObjectGraphOptions options,
                  PbDefaultable<PbOptional<CsObjectRecordName>> sipNodeName) {
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(sipNodeName, "sipNodeName");

      MsTeamsConnectivityOptions.Builder configBuilder = MsTeamsConnectivityOptions.Builder.newInstance();

      if (sipNodeName.isDefault()) {
        TelephonyViaSipStack sipNode = tableBuilder.telephonyViaSipStacks().createGraph(options);
        configBuilder.setCloudSipNodeName(sipNode.getName());
      } else {
        configBuilder.setCloudSipNodeName(sipNodeName.get());
      }

      // Each call builds a record under a newly generated name. Its metadata records the
      // generatedBy value from the options.
      MsTeamsConnectivity object =
        MsTeamsConnectivity.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData(MsTeamsConnectivityAnynodefeMetaData.Builder.newInstance()
                  .setGeneratedBy(options.getGeneratedBy())
                  .build())
        .setConfig(configBuilder.build())
        .build();

      // The connectivity is added to this builder. A stack created above was added to the stack
      // builder, so both land in the same table build.
      add(object);

      return object;
    }

    @Override
    public MsTeamsConnectivity createDetached(String comment, boolean visible, boolean enabled) {
      PbArguments.checkNotNull(comment, "comment");

      MsTeamsConnectivity object =
        MsTeamsConnectivity.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build();

      add(object);

      return object;
    }

    public void replaceCloudSipNodeName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // Equal names would produce identical records, so the scan is skipped.
      if (newName.equals(oldName)) {
        return;
      }

      // Records are immutable. A matching record gets a copy with the new name, and replace swaps
      // that copy in. Matching compares whole optionals, so an empty oldName matches records whose
      // cloud SIP node is unset. Example: oldName = of(A) with newName = empty clears the field on
      // every record that named A.
      for (MsTeamsConnectivity object : this) {
        if (object.getConfig().getCloudSipNodeName().equals(oldName)) {
          MsTeamsConnectivityOptions options =
            object.getConfig().newBuilder()
            .setCloudSipNodeName(newName)
            .build();

          object = object.newBuilder()
            .setConfig(options)
            .build();

          replace(object);
        }
      }
    }

    public void removeCloudSipNodeName(CsObjectRecordName name) {
      // Removal is a rewrite to an empty name, which leaves the field unset on every matching
      // record.
      replaceCloudSipNodeName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Same match-and-rebuild as for the cloud SIP node, applied to the cloud explicit route name.
     */
    public void replaceCloudExplicitRouteName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) {
        return;
      }

      for (MsTeamsConnectivity object : this) {
        if (object.getConfig().getCloudExplicitRouteName().equals(oldName)) {
          MsTeamsConnectivityOptions options =
            object.getConfig().newBuilder()
            .setCloudExplicitRouteName(newName)
            .build();

          object = object.newBuilder()
            .setConfig(options)
            .build();

          replace(object);
        }
      }
    }

    public void removeCloudExplicitRouteName(CsObjectRecordName name) {
      replaceCloudExplicitRouteName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Same match-and-rebuild, applied to the SBA explicit route name.
     */
    public void replaceSbaExplicitRouteName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) {
        return;
      }

      for (MsTeamsConnectivity object : this) {
        if (object.getConfig().getSbaExplicitRouteName().equals(oldName)) {
          MsTeamsConnectivityOptions options =
            object.getConfig().newBuilder()
            .setSbaExplicitRouteName(newName)
            .build();

          object = object.newBuilder()
            .setConfig(options)
            .build();

          replace(object);
        }
      }
    }

    public void removeSbaExplicitRouteName(CsObjectRecordName name) {
      replaceSbaExplicitRouteName(PbOptional.of(name), PbOptional.empty());
    }

    public void replaceSbaSipNodeName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // Same rewrite as for the cloud SIP node name, applied to the SBA SIP node name.
      if (newName.equals(oldName)) {
        return;
      }

      for (MsTeamsConnectivity object : this) {
        if (object.getConfig().getSbaSipNodeName().equals(oldName)) {
          MsTeamsConnectivityOptions options =
            object.getConfig().newBuilder()
            .setSbaSipNodeName(newName)
            .build();

          object = object.newBuilder()
            .setConfig(options)
            .build();

          replace(object);
        }
      }
    }

    public void removeSbaSipNodeName(CsObjectRecordName name) {
      replaceSbaSipNodeName(PbOptional.of(name), PbOptional.empty());
    }

    @Override
    public void removeReferences(CsObjectRecordName name) {
      // Clears the references held by other sorts when a connectivity is deleted: operand A and
      // operand B object names in both plain and hysteresis condition rulesets, and the tenants'
      // connectivity name.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

      tableBuilder.msTeamsTenants().removeConnectivityName(name);
    }

    @Override
    public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
      // Both names are wrapped as present optionals because the per-field rewrite methods compare
      // optionals. A rename therefore never touches fields that are unset.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName,
        optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName,
        optNewName);

      tableBuilder.msTeamsTenants().replaceConnectivityName(optOldName, optNewName);
    }

    @Override
    MsTeamsConnectivityTable build(ConfigStatusObjectTable table) {
      // The finished enclosing table is passed in along with this builder, so the new table's
      // lookups and traversals can reach the other sorts.
      return new MsTeamsConnectivityTable(table, this);
    }
  }
}
