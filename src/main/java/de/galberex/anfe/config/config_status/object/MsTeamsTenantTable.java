/*
 * Keeps the MsTeamsTenant records of a config status object table and ties them to the records
 * around them. A lookup over the enclosing table finds the telephony stacks whose backend stack
 * name points at a tenant. traverse walks from a tenant to its connectivity, its media negotiation
 * extension and the stack of each proxy site, and a shared visited set stops repeats. The nested
 * Builder creates tenants, and can also create the connectivity they need. It rewrites
 * connectivity, media extension and proxy-site node names on rename or removal, and passes a
 * tenant's own rename or removal on to conditions and telephony stacks.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantAnynodefeMetaData;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantSite;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantSiteList;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MsTeamsTenantTable extends ConfigStatusSortObjectTable<MsTeamsTenant> {

  public static final PbSort SORT = MsTeamsTenant.SORT;

  @Override
  public PbSort getSort() {
    return SORT;
  }

  private MsTeamsTenantTable(ConfigStatusObjectTable table,
              Builder builder) {
    super(table, builder);
  }

  /**
   * Adds all telephony stacks in the table which reference the specified object by their
   * backend stack name.
   *
   * @param object The object.
   * @param builder The builder receiving the records.
   */
  public void addByBackendNameReferencingTelephonyStacks(MsTeamsTenant object,
              ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Scans every telephony stack in the enclosing table. A stack with an empty backend stack name
    // never matches.
    for (TelephonyStack referencingObject : table.telephonyStacks()) {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.telephonyStacks().add(referencingObject);
      }
    }
  }

  /**
   * Returns all telephony stacks in the table which reference the specified object by their
   * backend stack name.
   *
   * @param object The object.
   * @return The records.
   */
  public ConfigStatusObjectTable
    getByBackendNameReferencingTelephonyStacks(MsTeamsTenant object) {
    // A fresh builder is used so that the result holds only the matching stacks.
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByBackendNameReferencingTelephonyStacks(object, builder);
    return builder.build();
  }

  @Override
  public void addReferencingObjects(MsTeamsTenant object, ConfigStatusObjectTable.Builder builder) {
    super.addReferencingObjects(object, builder);
    // Whatever the base class collects is added first, then the stacks that use this tenant as
    // their backend.
    addByBackendNameReferencingTelephonyStacks(object, builder);
  }

  @Override
  public void traverse(MsTeamsTenant object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
          HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // The name is marked before the visitor runs, so a cycle such as tenant, then stack, then back
    // to the tenant ends here. A tenant the visitor declines also stays marked.
    if (visitedObjects.contains(object.getName())) {
      return;
    }

    visitedObjects.add(object.getName());

    if (!visitor.visit(parent, object)) {
      return;
    }

    // The connectivity is traversed through its table, whose traverse checks the same visited set.
    // A connectivity shared by several tenants is therefore visited only once per walk.
    PbOptional<MsTeamsConnectivity> connectivity =
      table.msTeamsConnectivitys().get(object.getConfig().getConnectivityName());
    if (connectivity.isPresent()) {
      table.msTeamsConnectivitys().traverse(connectivity.get(), PbOptional.of(object), visitedObjects,
        visitor);
    }

    PbOptional<MediaNegotiationMsTeamsExt> mpoMediaNegoatiationMsTeamsExt =
      table.mediaNegotiationMsTeamsExts().get(object.getConfig().getMpoMediaNegoatiationMsTeamsExtName());
    if (mpoMediaNegoatiationMsTeamsExt.isPresent()) {
      table.mediaNegotiationMsTeamsExts().traverse(mpoMediaNegoatiationMsTeamsExt.get(), PbOptional.of(object),
        visitedObjects, visitor);
    }

    // Each proxy site is resolved to a telephony stack by node name. Sites whose name is unset or
    // unknown are skipped. A second site naming the same stack is stopped by the visited set.
    for (MsTeamsTenantSite proxySite : object.getConfig().getProxySites()) {
      PbOptional<TelephonyStack> node =
        table.telephonyStacks().get(proxySite.getNodeName());
      if (node.isPresent()) {
        node.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
      }
    }
  }

  @Override
  MsTeamsTenantTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
    return Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends ConfigStatusSortObjectTable.Builder<MsTeamsTenant> {

    static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
      return new Builder(tableBuilder);
    }

    static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, MsTeamsTenantTable source) {
      return new Builder(tableBuilder, source);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder, MsTeamsTenantTable source) {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort() {
      return SORT;
    }

    @Override
    public MsTeamsTenant createGraph(ObjectGraphOptions options) {
      return createGraph(options, PbDefaultable.getDefault());
    }

    /**
     * With the default, a connectivity is created through the connectivity builder's default
     * createGraph, which in turn creates a SIP stack. One call can therefore add three records: a
     * stack, a connectivity and this tenant. An explicit value is used as given, and an empty one
     * leaves the tenant with no connectivity and creates nothing else.
     */
    public MsTeamsTenant createGraph(ObjectGraphOptions options,
                  PbDefaultable<PbOptional<CsObjectRecordName>> msTeamsConnectivityName) {
      PbArguments.checkNotNull(options, "options");

      MsTeamsTenantOptions.Builder configBuilder = MsTeamsTenantOptions.Builder.newInstance();

      if (msTeamsConnectivityName.isDefault()) {
        MsTeamsConnectivity msTeamsConnectivity = tableBuilder.msTeamsConnectivitys().createGraph(options);
        configBuilder.setConnectivityName(msTeamsConnectivity.getName());
      } else {
        configBuilder.setConnectivityName(msTeamsConnectivityName.get());
      }

      // The tenant gets a newly generated name, its generatedBy metadata comes from the options,
      // and only the connectivity name is set in its config.
      MsTeamsTenant object =
        MsTeamsTenant.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData(MsTeamsTenantAnynodefeMetaData.Builder.newInstance()
                  .setGeneratedBy(options.getGeneratedBy())
                  .build())
        .setConfig(configBuilder.build())
        .build();

      add(object);

      return object;
    }

    @Override
    public MsTeamsTenant createDetached(String comment, boolean visible, boolean enabled) {
      PbArguments.checkNotNull(comment, "comment");

      // No config or metadata is set, so the tenant has no connectivity, media extension or proxy
      // sites until they are set later.
      MsTeamsTenant object =
        MsTeamsTenant.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build();

      add(object);

      return object;
    }

    public void replaceConnectivityName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // Equal names would leave every record unchanged, so the scan is skipped.
      if (newName.equals(oldName)) {
        return;
      }

      // Matching compares optionals, so an empty oldName selects tenants without a connectivity. A
      // matching tenant is rebuilt with the new name and swapped in with replace.
      for (MsTeamsTenant object : this) {
        if (object.getConfig().getConnectivityName().equals(oldName)) {
          MsTeamsTenantOptions options =
            object.getConfig().newBuilder()
            .setConnectivityName(newName)
            .build();

          object = object.newBuilder()
            .setConfig(options)
            .build();

          replace(object);
        }
      }
    }

    public void removeConnectivityName(CsObjectRecordName name) {
      replaceConnectivityName(PbOptional.of(name), PbOptional.empty());
    }

    public void replaceMpoMediaNegoatiationMsTeamsExtName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) {
        return;
      }

      // Same match-and-rebuild, applied to the media negotiation extension name.
      for (MsTeamsTenant object : this) {
        if (object.getConfig().getMpoMediaNegoatiationMsTeamsExtName().equals(oldName)) {
          MsTeamsTenantOptions options =
            object.getConfig().newBuilder()
            .setMpoMediaNegoatiationMsTeamsExtName(newName)
            .build();

          object = object.newBuilder()
            .setConfig(options)
            .build();

          replace(object);
        }
      }
    }

    public void removeMpoMediaNegoatiationMsTeamsExtName(CsObjectRecordName name) {
      replaceMpoMediaNegoatiationMsTeamsExtName(PbOptional.of(name), PbOptional.empty());
    }

    public void replaceProxySitesNodeName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) {
        return;
      }

      for (MsTeamsTenant object : this) {

        // The site list builder is created only on the first matching site. Tenants with no
        // matching site are therefore neither rebuilt nor replaced.
        MsTeamsTenantSiteList.Builder proxySitesBuilder = null;

        for (int i = 0; i < object.getConfig().getProxySites().size(); ++i) {
          MsTeamsTenantSite proxySite = object.getConfig().getProxySites().get(i);

          if (proxySite.getNodeName().equals(oldName)) {

            if (proxySitesBuilder == null) {
              proxySitesBuilder = object.getConfig().getProxySites().newBuilder();
            }

            // set(i) keeps each site at its index, and every matching site is rewritten. Example:
            // sites named [A, B, A] with oldName A and newName C become [C, B, C], and the tenant
            // is replaced once.
            proxySitesBuilder.set(i, proxySite.newBuilder().setNodeName(newName).build());
          }
        }

        if (proxySitesBuilder != null) {
          MsTeamsTenantOptions options =
            object.getConfig().newBuilder()
            .setProxySites(proxySitesBuilder.build())
            .build();

          object = object.newBuilder()
            .setConfig(options)
            .build();

          replace(object);
        }
      }
    }

    public void removeProxySitesNodeName(CsObjectRecordName name) {
      replaceProxySitesNodeName(PbOptional.of(name), PbOptional.empty());
    }

    @Override
    public void removeReferences(CsObjectRecordName name) {
      // Clears the references held by other sorts when a tenant is deleted: operand A and operand
      // B object names in plain and hysteresis condition rulesets, and the backend stack name of
      // telephony stacks.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

      tableBuilder.telephonyStacks().removeBackendStackName(name);
    }

    @Override
    public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
      // Both names are wrapped as present optionals to fit the optional-based rewrite methods, so
      // unset fields are never matched by a rename.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName,
        optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName,
        optNewName);

      tableBuilder.telephonyStacks().replaceBackendStackName(optOldName, optNewName);
    }

    @Override
    MsTeamsTenantTable build(ConfigStatusObjectTable table) {
      // The finished enclosing table is passed in so that the new tenant table can resolve
      // connectivities, media extensions and stacks.
      return new MsTeamsTenantTable(table, this);
    }
  }
}
