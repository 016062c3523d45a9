/*
 * Holds the sorted set of TelephonyViaSipStack records inside a ConfigStatusObjectTable, and
 * answers two kinds of question about one stack: which other records name it, and which records it
 * names. The reverse lookups scan the telephony stack, standard transport connection and
 * MsTeamsConnectivity tables for a name field equal to the stack's name, and put the matches into
 * a caller-supplied table builder. The get variants wrap each lookup in a fresh builder and return
 * the built table. traverse walks outward from a stack through its user agent stack, condition,
 * routes, registrar, fallback telephony stack and rewrite domains, sharing one visited set so each
 * name is walked at most once. The nested Builder creates stacks under fresh UUID names and
 * rewrites name references inside stacks by rebuilding the immutable records. When a stack is
 * removed or renamed, the Builder also carries that change into the sibling builders reached
 * through tableBuilder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * An immutable table of {@link TelephonyViaSipStack} records.
 */
public final class TelephonyViaSipStackTable extends ConfigStatusSortObjectTable<TelephonyViaSipStack> {

  /**
   * The table and its Builder both report this same sort as the record type, so the three always
   * agree on which kind of object the table holds.
   */
  public static final PbSort SORT = TelephonyViaSipStack.SORT;

  /**
   * Creates a new instance.
   * @param table a {@link ConfigStatusObjectTable}
   * @param builder an instance of the nested builder to be used
   */
  private TelephonyViaSipStackTable(ConfigStatusObjectTable table, Builder builder) {
    // The enclosing table passed here is what the lookup and traverse methods later read as table
    // to reach the other sorts' tables.
    super(table, builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Lists all objects in the table that reference the specified object by its backend name reference.
   * Updates the {@code builder} passed in with the objects found.
   *
   * @param object the object
   * @param builder an instance of the nested builder to be used
   */
  public void addByBackendNameReferencingTelephonyStacks(TelephonyViaSipStack object,
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // A linear scan over every telephony stack, so the cost grows with that table's size. A
    // telephony stack whose backend name is an empty optional can never match.
    for (TelephonyStack referencingObject : table.telephonyStacks()) {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();

      // isPresent is checked first so that get is only called on a filled optional. For example, a
      // stack named N is matched by every telephony stack whose backend name is N, and each match
      // is added to the builder.
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.telephonyStacks().add(referencingObject);
      }
    }
  }

  /**
   * Returns all objects in the table that reference the specified object by its backend name reference.
   *
   * @param object the object
   *
   * @return the resulting table
   */
  public ConfigStatusObjectTable getByBackendNameReferencingTelephonyStacks(TelephonyViaSipStack object) {
    // A new builder is used so that the returned table holds only the matches of this one lookup
    // and nothing the caller collected elsewhere.
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByBackendNameReferencingTelephonyStacks(object, builder);
    return builder.build();
  }

  /**
   * Lists all objects in the table that reference the specified object by its TelephonyViaSipStack name reference.
   * Updates the {@code builder} passed in with the objects found.
   *
   * @param object the object
   * @param builder an instance of the nested builder to be used
   */
  public void addByTelephonyViaSipStackNameReferencingStandardTransportConnections(TelephonyViaSipStack object,
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Same scan pattern as for telephony stacks, but over standard transport connections and their
    // TelephonyViaSipStack name field.
    for (StandardTransportConnection referencingObject : table.standardTransportConnections()) {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTelephonyViaSipStackName();

      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.standardTransportConnections().add(referencingObject);
      }
    }
  }

  /**
   * Returns all objects in the table that reference the specified object by its TelephonyViaSipStack name reference.
   *
   * @param object the object
   *
   * @return the resulting table
   */
  public ConfigStatusObjectTable getByTelephonyViaSipStackNameReferencingStandardTransportConnections(TelephonyViaSipStack object) {
    // Each call builds a new table from an empty builder, so calling it twice gives two separate
    // results.
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByTelephonyViaSipStackNameReferencingStandardTransportConnections(object, builder);
    return builder.build();
  }

  /**
   * Lists all objects in the table that reference the specified object by its cloud SIP node name reference.
   * Updates the {@code builder} passed in with the objects found.
   *
   * @param object the object
   * @param builder an instance of the nested builder to be used
   */
  public void addByCloudTelsipStackNameReferencingMsTeamsConnectivitys(TelephonyViaSipStack object,
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // MsTeamsConnectivity records are scanned here by their cloud SIP node name. The SBA scan
    // below walks the same records by a second field, so a record that names this stack in both
    // fields is passed to the builder's add twice when both scans write into one builder.
    for (MsTeamsConnectivity referencingObject : table.msTeamsConnectivitys()) {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getCloudSipNodeName();

      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.msTeamsConnectivitys().add(referencingObject);
      }
    }
  }

  /**
   * Returns all objects in the table that reference the specified object by its cloud SIP node name reference.
   *
   * @param object the object
   *
   * @return the resulting table
   */
  public ConfigStatusObjectTable getByCloudTelsipStackNameReferencingMsTeamsConnectivitys(TelephonyViaSipStack object) {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByCloudTelsipStackNameReferencingMsTeamsConnectivitys(object, builder);
    return builder.build();
  }

  /**
   * Lists all objects in the table that reference the specified object by its SBA SIP node name reference.
   * Updates the {@code builder} passed in with the objects found.
   *
   * @param object the object
   * @param builder an instance of the nested builder to be used
   */
  public void addBySbaTelsipStackNameReferencingMsTeamsConnectivitys(TelephonyViaSipStack object,
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Second pass over the same MsTeamsConnectivity records, this time matching on the SBA SIP
    // node name.
    for (MsTeamsConnectivity referencingObject : table.msTeamsConnectivitys()) {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSbaSipNodeName();

      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.msTeamsConnectivitys().add(referencingObject);
      }
    }
  }

  /**
   * Returns all objects in the table that reference the specified object by its SBA SIP node name reference.
   *
   * @param object the object
   *
   * @return the resulting table
   */
  public ConfigStatusObjectTable getBySbaTelsipStackNameReferencingMsTeamsConnectivitys(TelephonyViaSipStack object) {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addBySbaTelsipStackNameReferencingMsTeamsConnectivitys(object, builder);
    return builder.build();
  }


  /**
   * Collects every kind of referencer into one builder. The superclass's own references are added
   * first, then the results of the four scans defined above.
   */
  @Override
  public void addReferencingObjects(TelephonyViaSipStack object, ConfigStatusObjectTable.Builder builder) {
    super.addReferencingObjects(object, builder);
    addByBackendNameReferencingTelephonyStacks(object, builder);
    addByTelephonyViaSipStackNameReferencingStandardTransportConnections(object, builder);
    addByCloudTelsipStackNameReferencingMsTeamsConnectivitys(object, builder);
    addBySbaTelsipStackNameReferencingMsTeamsConnectivitys(object, builder);
  }

  /**
   * Visits the object once and, if the visitor asks for it, the objects it references.
   */
  @Override
  public void traverse(TelephonyViaSipStack object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
    // Arguments are checked before the visited set is touched, so a rejected call leaves
    // visitedObjects as it was.
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // The name is marked as visited before the visitor runs. A chain of references that leads back
    // to this stack therefore stops at its second arrival instead of recursing without end.
    if (!visitedObjects.contains(object.getName())) {
      visitedObjects.add(object.getName());

      // The visitor's return value decides whether to descend. When it returns false, the stack
      // still counts as visited, but none of the records it names are walked.
      if (visitor.visit(parent, object)) {
        // The name is an optional. Either an unset name or a name with no matching record yields
        // an empty result, and that branch is then skipped.
        PbOptional<SipUserAgentStack> baseSipUserAgentStack = table.sipUserAgentStacks().get(object.getConfig().getBaseSipUserAgentStackName());

        if (baseSipUserAgentStack.isPresent()) {
          table.sipUserAgentStacks().traverse(baseSipUserAgentStack.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        // The condition is followed the same way, with this stack passed as the parent of the
        // condition's visit.
        PbOptional<Condition> baseUpCsCondition = table.conditions().get(object.getConfig().getBaseUpCsConditionName());

        if (baseUpCsCondition.isPresent()) {
          table.conditions().traverse(baseUpCsCondition.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        // Routes are walked in list order. Each matching SipRoutesRoute traverses itself, given
        // the whole table, so it can go on to its own references.
        for (TelephonyViaSipRoute baseRoute : object.getConfig().getBaseRoutes()) {
          PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute = table.sipRoutesRoutes().get(baseRoute.getSipRoutesRouteName());

          if (sipRoutesRoute.isPresent()) {
            sipRoutesRoute.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
          }
        }

        // Registrar options are optional, so the registrar and the fallback telephony stack are
        // only looked up when the options are present.
        if (object.getConfig().getRegistrarOptions().isPresent()) {
          PbOptional<SipRegistrar> sipRegistrarStack = table.sipRegistrars().get(object.getConfig().getRegistrarOptions().get().getSipRegistrarName());

          if (sipRegistrarStack.isPresent()) {
            table.sipRegistrars().traverse(sipRegistrarStack.get(), PbOptional.of(object), visitedObjects, visitor);
          }

          // The fallback telephony stack is walked with this stack as its parent. If it leads back
          // here by its backend name, the visited set ends the walk.
          PbOptional<TelephonyStack> fallbackTelephonyStack = table.telephonyStacks().get(object.getConfig().getRegistrarOptions().get().getFallbackTelephonyStackName());

          if (fallbackTelephonyStack.isPresent()) {
            table.telephonyStacks().traverse(fallbackTelephonyStack.get(), PbOptional.of(object), visitedObjects, visitor);
          }
        }

        // The address map holds three rewrite domain names. If two of them name the same domain,
        // it is visited only once because of the shared visited set.
        PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainIncoming = table.telephonyRewriteDomains().get(object.getConfig().getMap().getAddress().getIncomingRewriteDomainName());

        if (telephonyRewriteDomainIncoming.isPresent()) {
          table.telephonyRewriteDomains().traverse(telephonyRewriteDomainIncoming.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainOutgoing = table.telephonyRewriteDomains().get(object.getConfig().getMap().getAddress().getOutgoingRewriteDomainName());

        if (telephonyRewriteDomainOutgoing.isPresent()) {
          table.telephonyRewriteDomains().traverse(telephonyRewriteDomainOutgoing.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainElin = table.telephonyRewriteDomains().get(object.getConfig().getMap().getAddress().getElinSipgeoIncomingRewriteDomainName());

        if (telephonyRewriteDomainElin.isPresent()) {
          table.telephonyRewriteDomains().traverse(telephonyRewriteDomainElin.get(), PbOptional.of(object), visitedObjects, visitor);
        }
      }
    }
  }

  /**
   * Copies this table's records into a new builder that is attached to the given table builder.
   * Edits made there do not change this immutable table.
   */
  @Override
  Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
    return Builder.copyOf(tableBuilder, this);
  }

  /**
   * A mutable builder for {@link TelephonyViaSipStackTable}.
   */
  public static final class Builder extends ConfigStatusSortObjectTable.Builder<TelephonyViaSipStack> {

    /**
     * Returns a new instance.
     * @param tableBuilder the {@link ConfigStatusObjectTable.Builder} this builder belongs to
     *
     * @return a new instance of the nested builder class
     */
    static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
      // Starts an empty builder attached to tableBuilder. The sibling builders that createGraph
      // and removeReferences use are reached through it.
      return new Builder(tableBuilder);
    }

    /**
     * Returns a new instance.
     * @param tableBuilder the {@link ConfigStatusObjectTable.Builder} this builder belongs to
     * @param table the {@link TelephonyViaSipStackTable} used to set the initial values
     *
     * @return a new instance of the nested builder class
     */
    static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, TelephonyViaSipStackTable table) {
      // Starts a builder that already holds the given table's records. newBuilder uses this to
      // turn a table back into something editable.
      return new Builder(tableBuilder, table);
    }

    /**
     * Creates a new instance.
     * @param tableBuilder the {@link ConfigStatusObjectTable.Builder} this builder belongs to
     */
    private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    /**
     * Creates a new instance, filling all data from the specified {@link TelephonyViaSipStackTable}.
     * @param tableBuilder the {@link ConfigStatusObjectTable.Builder} this builder belongs to
     * @param table the data to be used
     */
    private Builder(ConfigStatusObjectTable.Builder tableBuilder, TelephonyViaSipStackTable table) {
      super(tableBuilder, table);
    }

    @Override
    public PbSort getSort() {
      return TelephonyViaSipStackTable.SORT;
    }

    @Override
    public TelephonyViaSipStack createGraph(ObjectGraphOptions options) {
      // Both names are passed as defaults, so a new SipUserAgentStack is created for the stack and
      // no condition name is set.
      return createGraph(options, PbDefaultable.getDefault(), PbDefaultable.getDefault());
    }

    /**
     * Builds a complete stack and any records it needs in the sibling builders. A non-default
     * argument is used as it stands, so passing an explicit empty optional leaves that name empty.
     */
    public TelephonyViaSipStack createGraph(ObjectGraphOptions options, PbDefaultable<PbOptional<CsObjectRecordName>> baseSipUserAgentStackName, PbDefaultable<PbOptional<CsObjectRecordName>> baseUpCsConditionName) {
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(baseSipUserAgentStackName, "baseSipUserAgentStackName");
      PbArguments.checkNotNull(baseUpCsConditionName, "baseUpCsConditionName");

      TelephonyViaSipOptions.Builder config = TelephonyViaSipOptions.Builder.newInstance();

      // With the default, a new user agent stack is created through the sibling builder and the
      // new stack points at it. For example, createGraph(options) always adds two records, one
      // user agent stack and one TelephonyViaSipStack.
      if (baseSipUserAgentStackName.isDefault()) {
        SipUserAgentStack baseSipUserAgentStack = tableBuilder.sipUserAgentStacks().createGraph(options);
        config.setBaseSipUserAgentStackName(baseSipUserAgentStack.getName());
      } else {
        config.setBaseSipUserAgentStackName(baseSipUserAgentStackName.get());
      }

      // Unlike the user agent stack, no condition is ever created here. A default leaves the name
      // as the config builder sets it initially.
      if (!baseUpCsConditionName.isDefault()) {
        config.setBaseUpCsConditionName(baseUpCsConditionName.get());
      }
      // Every call draws a new UUID name, so repeated calls give distinct stacks. The options
      // supply the comment, visibility, enabled flag and generatedBy metadata.
      TelephonyViaSipStack object = TelephonyViaSipStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
          .setComment(options.getComment())
          .setVisible(options.isVisible())
          .setEnabled(options.isEnabled())
          .setAnynodefeMetaData(TelephonyViaSipStackAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy()).build())
          .setConfig(config.build())
          .build();

      // The stack is added to this builder before it is returned, so the caller gets an object
      // that is already part of the table being built.
      add(object);
      return object;
    }

    @Override
    public TelephonyViaSipStack createDetached(String comment, boolean visible, boolean enabled) {
      // Only the comment is null-checked, because visible and enabled are primitives.
      PbArguments.checkNotNull(comment, "comment");

      // No config or metadata is set, and no sibling records are created. This is the bare
      // counterpart of createGraph.
      TelephonyViaSipStack object = TelephonyViaSipStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
          .setComment(comment)
          .setVisible(visible)
          .setEnabled(enabled)
          .build();

      add(object);
      return object;
    }

    public void replaceBaseSipUserAgentStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // Equal names make the call a no-op, including empty-to-empty. This avoids rebuilding
      // records that would not change.
      if (newName.equals(oldName)) {
        return;
      }

      // Records are immutable, so each matching stack is rebuilt with the new name through its
      // config builder and then handed to replace.
      for (TelephonyViaSipStack object : this) {
        if (object.getConfig().getBaseSipUserAgentStackName().equals(oldName)) {
          TelephonyViaSipOptions options = object.getConfig().newBuilder().setBaseSipUserAgentStackName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeBaseSipUserAgentStackName(CsObjectRecordName name) {
      // Removing a reference means replacing it with an empty optional. The stacks that held the
      // name remain in the table with the field cleared.
      replaceBaseSipUserAgentStackName(PbOptional.of(name), PbOptional.empty());
    }

    public void replaceBaseUpCsConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) {
        return;
      }

      for (TelephonyViaSipStack object : this) {
        // Same rebuild-and-replace pattern as for the user agent stack name, applied to the
        // condition name.
        if (object.getConfig().getBaseUpCsConditionName().equals(oldName)) {
          TelephonyViaSipOptions options = object.getConfig().newBuilder().setBaseUpCsConditionName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeBaseUpCsConditionName(CsObjectRecordName name) {
      replaceBaseUpCsConditionName(PbOptional.of(name), PbOptional.empty());
    }

    public void replaceBaseRoutesSipRoutesRouteName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) {
        return;
      }

      for (TelephonyViaSipStack object : this) {
        // The list builder is created lazily, only once the first matching route is found, so
        // stacks without a match are left untouched.
        TelephonyViaSipRouteList.Builder routeListBuilder = null;

        for (int i = 0; i < object.getConfig().getBaseRoutes().size(); i++) {
          TelephonyViaSipRoute route = object.getConfig().getBaseRoutes().get(i);

          if (route.getSipRoutesRouteName().equals(oldName)) {
            if (routeListBuilder == null) {
              routeListBuilder = object.getConfig().getBaseRoutes().newBuilder();
            }

            // Routes are rewritten in place by index, so their order is kept. For example, with
            // routes [A, B, A] and old name A, indices 0 and 2 get the new name and the stack is
            // replaced once.
            routeListBuilder.set(i, route.newBuilder().setSipRoutesRouteName(newName).build());
          }
        }

        // A non-null list builder means at least one route matched. Only then is the config
        // rebuilt and the stack replaced.
        if (routeListBuilder != null) {
          TelephonyViaSipOptions options = object.getConfig().newBuilder().setBaseRoutes(routeListBuilder.build()).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeBaseRoutesSipRoutesRouteName(CsObjectRecordName name) {
      replaceBaseRoutesSipRoutesRouteName(PbOptional.of(name), PbOptional.empty());
    }

    public void replaceRegistrarOptionsSipRegistrarName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) {
        return;
      }

      for (TelephonyViaSipStack object : this) {
        // Stacks without registrar options are skipped, because there is no registrar name to
        // compare.
        if (object.getConfig().getRegistrarOptions().isPresent()
            && object.getConfig().getRegistrarOptions().get().getSipRegistrarName().equals(oldName)) {
          // The registrar options are rebuilt with only the registrar name changed, so the
          // fallback stack name in the same options is kept.
          TelephonyViaSipRegistrarOptions registrarOptions = object.getConfig().getRegistrarOptions().get().newBuilder().setSipRegistrarName(newName).build();
          TelephonyViaSipOptions options = object.getConfig().newBuilder().setRegistrarOptions(registrarOptions).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeRegistrarOptionsSipRegistrarName(CsObjectRecordName name) {
      replaceRegistrarOptionsSipRegistrarName(PbOptional.of(name), PbOptional.empty());
    }

    public void replaceRegistrarOptionsFallbackTelephonyStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) {
        return;
      }

      for (TelephonyViaSipStack object : this) {
        // Same test as for the registrar name, applied to the fallback telephony stack name inside
        // the registrar options.
        if (object.getConfig().getRegistrarOptions().isPresent()
            && object.getConfig().getRegistrarOptions().get().getFallbackTelephonyStackName().equals(oldName)) {
          TelephonyViaSipRegistrarOptions registrarOptions = object.getConfig().getRegistrarOptions().get().newBuilder().setFallbackTelephonyStackName(newName).build();
          TelephonyViaSipOptions options = object.getConfig().newBuilder().setRegistrarOptions(registrarOptions).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeRegistrarOptionsFallbackTelephonyStackName(CsObjectRecordName name) {
      replaceRegistrarOptionsFallbackTelephonyStackName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Covers all three rewrite domain fields of the address map in one call, which is why one
     * remove method clears each of them.
     */
    public void replaceRewriteTableName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) {
        return;
      }

      for (TelephonyViaSipStack object : this) {
        // The three checks run one after another on the reassigned object. If both incoming and
        // outgoing equal oldName, the second check sees the already rebuilt record and both
        // changes are kept. In that case replace runs up to three times for one stack.
        if (object.getConfig().getMap().getAddress().getIncomingRewriteDomainName().equals(oldName)) {
          TelephonyViaSipMapAddress mapAddress = object.getConfig().getMap().getAddress().newBuilder().setIncomingRewriteDomainName(newName).build();
          TelephonyViaSipMap map = object.getConfig().getMap().newBuilder().setAddress(mapAddress).build();
          TelephonyViaSipOptions options = object.getConfig().newBuilder().setMap(map).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }

        // Reads the address from the record as it stands after the incoming check, not from the
        // record the loop started with.
        if (object.getConfig().getMap().getAddress().getOutgoingRewriteDomainName().equals(oldName)) {
          TelephonyViaSipMapAddress mapAddress = object.getConfig().getMap().getAddress().newBuilder().setOutgoingRewriteDomainName(newName).build();
          TelephonyViaSipMap map = object.getConfig().getMap().newBuilder().setAddress(mapAddress).build();
          TelephonyViaSipOptions options = object.getConfig().newBuilder().setMap(map).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }

        // The ELIN SIP geo incoming domain is handled last, with the same rebuild steps.
        if (object.getConfig().getMap().getAddress().getElinSipgeoIncomingRewriteDomainName().equals(oldName)) {
          TelephonyViaSipMapAddress mapAddress = object.getConfig().getMap().getAddress().newBuilder().setElinSipgeoIncomingRewriteDomainName(newName).build();
          TelephonyViaSipMap map = object.getConfig().getMap().newBuilder().setAddress(mapAddress).build();
          TelephonyViaSipOptions options = object.getConfig().newBuilder().setMap(map).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeRewriteTableName(CsObjectRecordName name) {
      replaceRewriteTableName(PbOptional.of(name), PbOptional.empty());
    }

    @Override
    public void removeReferences(CsObjectRecordName name) {
      // Run for a stack named name that is being removed. Condition rule operands A and B, in both
      // the plain and the hysteresis rulesets, may name the stack and are cleared.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      // The same fields that the reverse lookups above scan are cleared here: the backend name,
      // the transport connection's stack name, and both MsTeamsConnectivity node names.
      tableBuilder.telephonyStacks().removeBackendStackName(name);
      tableBuilder.standardTransportConnections().removeTelephonyViaSipStackName(name);
      tableBuilder.msTeamsConnectivitys().removeCloudSipNodeName(name);
      tableBuilder.msTeamsConnectivitys().removeSbaSipNodeName(name);
    }

    @Override
    public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
      // Both names are wrapped as filled optionals, so only fields that currently hold oldName are
      // changed.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
      // Touches the same eight fields as removeReferences, in the same order, so a rename reaches
      // every place a removal would clear.
      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.telephonyStacks().replaceBackendStackName(optOldName, optNewName);
      tableBuilder.standardTransportConnections().replaceTelephonyViaSipStackName(optOldName, optNewName);
      tableBuilder.msTeamsConnectivitys().replaceCloudSipNodeName(optOldName, optNewName);
      tableBuilder.msTeamsConnectivitys().replaceSbaSipNodeName(optOldName, optNewName);
    }

    @Override
    TelephonyViaSipStackTable build(ConfigStatusObjectTable table) {
      // The built table keeps the enclosing table and this builder's records, which are what its
      // lookup methods later read.
      return new TelephonyViaSipStackTable(table, this);
    }
  }
}
