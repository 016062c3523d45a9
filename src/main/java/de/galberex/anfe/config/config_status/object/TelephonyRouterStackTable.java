package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAcceptList;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

import java.util.HashSet;

/**
 * A table of {@link TelephonyRouterStack} objects.
 */
public final class TelephonyRouterStackTable
        extends ConfigStatusSortObjectTable<TelephonyRouterStack>
{
  /**
   * The sort of the {@link TelephonyRouterStack} objects contained in this
   * table.
   */
  public static final PbSort SORT = TelephonyRouterStack.SORT;

  /**
   * Constructs a {@link TelephonyRouterStackTable}.
   *
   * @param table   the config status object table.
   * @param builder the builder from which to build the table.
   */
  private TelephonyRouterStackTable(final ConfigStatusObjectTable table,
                                    final TelephonyRouterStackTable.Builder builder)
  {
    super(table, builder);
  }

  @Override
  public PbSort getSort()
  {
    return SORT;
  }

  @Override
  public void traverse(final TelephonyRouterStack object,
                       final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                       final HashSet<CsObjectRecordName> visitedObjects,
                       final ConfigStatusObjectRecordTraverseVisitor visitor)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // The name is recorded before the visitor runs, so a cycle back to this stack through any
    // referenced object stops here instead of recursing without end; each stack is visited once
    // per traversal even when reached through several parents.
    if (!visitedObjects.contains(object.getName()))
    {
      visitedObjects.add(object.getName());

      // Referenced objects are only walked when the visitor returns true, so a visitor can prune
      // the subtree below this stack while the stack itself still counts as visited.
      if (visitor.visit(parent, object))
      {
        // Source telephony stacks
        for (final CsObjectRecordName sourceTelephonyStackName : object.getConfig().getSourceTelephonyStackNames())
        {
          // A name with no matching telephony stack in the table is skipped, so a dangling
          // reference never stops the walk.
          final PbOptional<TelephonyStack> sourceTelephonyStack = table.telephonyStacks().get(sourceTelephonyStackName);
          if (sourceTelephonyStack.isPresent())
          {
            table.telephonyStacks().traverse(sourceTelephonyStack.get(),
                PbOptional.of(object),
                visitedObjects,
                visitor
            );
          }
        }

        // Establishment routes
        for (final TelephonyRouterRoute route : object.getConfig().getEstablishmentRoutes())
        {
          // Route supervision
          final PbOptional<? extends RouteSupervision<?, ?>> routeSupervision =
              table.routeSupervisions().get(route.getSupervisionName());
          // Supervision lookup takes the route's optional name; an absent name or one with no
          // match yields nothing and the route is walked without it.
          if (routeSupervision.isPresent())
          {
            // Supervisions and directories traverse themselves against the whole table because
            // their concrete type is only known by wildcard here; the parent passed down is always
            // this stack, not the route or filter.
            routeSupervision.get().traverse(table,
                PbOptional.of(object),
                visitedObjects,
                visitor
            );
          }

          // Filters
          for (final TelephonyRouterRouteFilter filter : route.getFilters())
          {
            // Condition
            final PbOptional<Condition> condition =
                table.conditions().get(filter.getConditionName());
            // Conditions, stacks, directories and forwarder domains referenced by a filter are
            // each visited only if present; the shared visited set means the same object named by
            // several filters or routes is visited once.
            if (condition.isPresent())
            {
              table.conditions().traverse(condition.get(),
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Source telephony stacks
            for (final CsObjectRecordName sourceTelephonyStackName : filter
                .getSourceTelephonyStackNames())
            {
              final PbOptional<TelephonyStack> sourceTelephonyStack = table.telephonyStacks().get(sourceTelephonyStackName);
              if (sourceTelephonyStack.isPresent())
              {
                table.telephonyStacks().traverse(sourceTelephonyStack.get(),
                    PbOptional.of(object),
                    visitedObjects,
                    visitor
                );
              }
            }

            // Destination telephony stacks
            for (final CsObjectRecordName destinationTelephonyStackName : filter
                .getDestinationTelephonyStackNames())
            {
              final PbOptional<TelephonyStack> destinationTelephonyStack = table.telephonyStacks().get(destinationTelephonyStackName);
              if (destinationTelephonyStack.isPresent())
              {
                table.telephonyStacks().traverse(destinationTelephonyStack.get(),
                    PbOptional.of(object),
                    visitedObjects,
                    visitor
                );
              }
            }

            // Source directory
            final PbOptional<? extends Directory<?, ?>> sourceDirectory =
                table.directories().get(filter.getSourceDirectoryName());
            // The asserted directory name of a filter is not walked here, although the builder
            // below can rename and remove it.
            if (sourceDirectory.isPresent())
            {
              sourceDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Destination directory
            final PbOptional<? extends Directory<?, ?>> destinationDirectory =
                table.directories().get(filter.getDestinationDirectoryName());
            if (destinationDirectory.isPresent())
            {
              destinationDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // First redirect directory
            final PbOptional<? extends Directory<?, ?>> firstRedirectDirectory =
                table.directories().get(filter.getFirstRedirectDirectoryName());
            if (firstRedirectDirectory.isPresent())
            {
              firstRedirectDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Last redirect directory
            final PbOptional<? extends Directory<?, ?>> lastRedirectDirectory =
                table.directories().get(filter.getLastRedirectDirectoryName());
            if (lastRedirectDirectory.isPresent())
            {
              lastRedirectDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Transferrer directory
            final PbOptional<? extends Directory<?, ?>> transferrerDirectory =
                table.directories().get(filter.getTransferrerDirectoryName());
            if (transferrerDirectory.isPresent())
            {
              transferrerDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // ELIN directory
            final PbOptional<? extends Directory<?, ?>> elinDirectory =
                table.directories().get(filter.getElinDirectoryName());
            if (elinDirectory.isPresent())
            {
              elinDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }
          }

          // Establish options
          if (route.getEstablish().isPresent())
          {
            // Accept forwarder domain
            final PbOptional<TelephonyRouterForwarderDomain> acceptForwarderDomain =
                table.telephonyRouterForwarderDomains().get(route.getEstablish().get().getAcceptForwarderDomainName());
            if (acceptForwarderDomain.isPresent())
            {
              table.telephonyRouterForwarderDomains().traverse(acceptForwarderDomain.get(),
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Accept telephony stack
            final PbOptional<TelephonyStack> acceptTelephonyStack =
                table.telephonyStacks().get(route.getEstablish().get().getAcceptTelephonyStackName());
            if (acceptTelephonyStack.isPresent())
            {
              table.telephonyStacks().traverse(acceptTelephonyStack.get(),
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // The accepts of the accept list, each with its forwarder domain and telephony stack
            for (final RoutingDomainRouteEstablishAccept accept : route.getEstablish().get().getAccepts())
            {
              final PbOptional<TelephonyRouterForwarderDomain> acceptListForwarderDomain =
                  table.telephonyRouterForwarderDomains().get(accept.getForwarderDomainName());
              if (acceptListForwarderDomain.isPresent())
              {
                table.telephonyRouterForwarderDomains().traverse(acceptListForwarderDomain.get(),
                    PbOptional.of(object),
                    visitedObjects,
                    visitor
                );
              }
              final PbOptional<TelephonyStack> acceptListTelephonyStack =
                  table.telephonyStacks().get(accept.getTelephonyStackName());
              if (acceptListTelephonyStack.isPresent())
              {
                table.telephonyStacks().traverse(acceptListTelephonyStack.get(),
                    PbOptional.of(object),
                    visitedObjects,
                    visitor
                );
              }
            }
          }

          // Replace options
          if (route.getReplace().isPresent())
          {
            // Accept forwarder domain
            final PbOptional<TelephonyRouterForwarderDomain> acceptForwarderDomain =
                table.telephonyRouterForwarderDomains().get(route.getReplace().get().getAcceptForwarderDomainName());
            if (acceptForwarderDomain.isPresent())
            {
              table.telephonyRouterForwarderDomains().traverse(acceptForwarderDomain.get(),
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }
          }
        }

        // Path replacement routes
        for (final TelephonyRouterRoute route : object.getConfig().getPathReplacementRoutes())
        {
          // Route supervision
          final PbOptional<? extends RouteSupervision<?, ?>> routeSupervision =
              table.routeSupervisions().get(route.getSupervisionName());
          if (routeSupervision.isPresent())
          {
            routeSupervision.get().traverse(table,
                PbOptional.of(object),
                visitedObjects,
                visitor
            );
          }

          // Filters
          for (final TelephonyRouterRouteFilter filter : route.getFilters())
          {
            // Condition
            final PbOptional<Condition> condition =
                table.conditions().get(filter.getConditionName());
            if (condition.isPresent())
            {
              table.conditions().traverse(condition.get(),
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Source telephony stacks
            for (final CsObjectRecordName sourceTelephonyStackName : filter
                .getSourceTelephonyStackNames())
            {
              final PbOptional<TelephonyStack> sourceTelephonyStack = table.telephonyStacks().get(sourceTelephonyStackName);
              if (sourceTelephonyStack.isPresent())
              {
                table.telephonyStacks().traverse(sourceTelephonyStack.get(),
                    PbOptional.of(object),
                    visitedObjects,
                    visitor
                );
              }
            }

            // Destination telephony stacks
            for (final CsObjectRecordName destinationTelephonyStackName : filter
                .getDestinationTelephonyStackNames())
            {
              final PbOptional<TelephonyStack> destinationTelephonyStack = table.telephonyStacks().get(destinationTelephonyStackName);
              if (destinationTelephonyStack.isPresent())
              {
                table.telephonyStacks().traverse(destinationTelephonyStack.get(),
                    PbOptional.of(object),
                    visitedObjects,
                    visitor
                );
              }
            }

            // Source directory
            final PbOptional<? extends Directory<?, ?>> sourceDirectory =
                table.directories().get(filter.getSourceDirectoryName());
            if (sourceDirectory.isPresent())
            {
              sourceDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Destination directory
            final PbOptional<? extends Directory<?, ?>> destinationDirectory =
                table.directories().get(filter.getDestinationDirectoryName());
            if (destinationDirectory.isPresent())
            {
              destinationDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // First redirect directory
            final PbOptional<? extends Directory<?, ?>> firstRedirectDirectory =
                table.directories().get(filter.getFirstRedirectDirectoryName());
            if (firstRedirectDirectory.isPresent())
            {
              firstRedirectDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Last redirect directory
            final PbOptional<? extends Directory<?, ?>> lastRedirectDirectory =
                table.directories().get(filter.getLastRedirectDirectoryName());
            if (lastRedirectDirectory.isPresent())
            {
              lastRedirectDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Transferrer directory
            final PbOptional<? extends Directory<?, ?>> transferrerDirectory =
                table.directories().get(filter.getTransferrerDirectoryName());
            if (transferrerDirectory.isPresent())
            {
              transferrerDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // ELIN directory
            final PbOptional<? extends Directory<?, ?>> elinDirectory =
                table.directories().get(filter.getElinDirectoryName());
            if (elinDirectory.isPresent())
            {
              elinDirectory.get().traverse(table,
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }
          }

          // Establish options
          if (route.getEstablish().isPresent())
          {
            // Accept forwarder domain
            final PbOptional<TelephonyRouterForwarderDomain> acceptForwarderDomain =
                table.telephonyRouterForwarderDomains().get(route.getEstablish().get().getAcceptForwarderDomainName());
            if (acceptForwarderDomain.isPresent())
            {
              table.telephonyRouterForwarderDomains().traverse(acceptForwarderDomain.get(),
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // Accept telephony stack
            final PbOptional<TelephonyStack> acceptTelephonyStack =
                table.telephonyStacks().get(route.getEstablish().get().getAcceptTelephonyStackName());
            if (acceptTelephonyStack.isPresent())
            {
              table.telephonyStacks().traverse(acceptTelephonyStack.get(),
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }

            // The accepts of the accept list, each with its forwarder domain and telephony stack
            for (final RoutingDomainRouteEstablishAccept accept : route.getEstablish().get().getAccepts())
            {
              final PbOptional<TelephonyRouterForwarderDomain> acceptListForwarderDomain =
                  table.telephonyRouterForwarderDomains().get(accept.getForwarderDomainName());
              if (acceptListForwarderDomain.isPresent())
              {
                table.telephonyRouterForwarderDomains().traverse(acceptListForwarderDomain.get(),
                    PbOptional.of(object),
                    visitedObjects,
                    visitor
                );
              }
              final PbOptional<TelephonyStack> acceptListTelephonyStack =
                  table.telephonyStacks().get(accept.getTelephonyStackName());
              if (acceptListTelephonyStack.isPresent())
              {
                table.telephonyStacks().traverse(acceptListTelephonyStack.get(),
                    PbOptional.of(object),
                    visitedObjects,
                    visitor
                );
              }
            }
          }

          // Replace options
          if (route.getReplace().isPresent())
          {
            // Accept forwarder domain
            final PbOptional<TelephonyRouterForwarderDomain> acceptForwarderDomain =
                table.telephonyRouterForwarderDomains().get(route.getReplace().get().getAcceptForwarderDomainName());
            if (acceptForwarderDomain.isPresent())
            {
              table.telephonyRouterForwarderDomains().traverse(acceptForwarderDomain.get(),
                  PbOptional.of(object),
                  visitedObjects,
                  visitor
              );
            }
          }
        }
      }
    }
  }

  @Override
  TelephonyRouterStackTable.Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder)
  {
    // The new builder starts with this table's records, so edits to it leave this table unchanged.
    return TelephonyRouterStackTable.Builder.copyOf(tableBuilder, this);
  }

  /**
   * A {@link TelephonyRouterStackTable} builder.
   */
  public static final class Builder
      extends ConfigStatusSortObjectTable.Builder<TelephonyRouterStack>
  {
    /**
     * Creates a builder containing no records.
     *
     * @param tableBuilder the config status object table builder.
     * @return the created builder.
     */
    static TelephonyRouterStackTable.Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder)
    {
      return new TelephonyRouterStackTable.Builder(tableBuilder);
    }

    /**
     * Creates a builder containing the same records as the specified table.
     *
     * @param tableBuilder the config status object table builder.
     * @param source       the table whose records are added to the builder.
     * @return the created builder.
     */
    static TelephonyRouterStackTable.Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder,
                                                    final TelephonyRouterStackTable source)
    {
      return new TelephonyRouterStackTable.Builder(tableBuilder, source);
    }

    /**
     * Constructs a {@link Builder} containing no records.
     *
     * @param tableBuilder the config status object table builder.
     */
    private Builder(final ConfigStatusObjectTable.Builder tableBuilder)
    {
      super(tableBuilder);
    }

    /**
     * Constructs a {@link Builder} containing the same records as the specified
     * table.
     *
     * @param tableBuilder the config status object table builder.
     * @param source       the table whose records are added to the builder.
     */
    private Builder(final ConfigStatusObjectTable.Builder tableBuilder,
                    final TelephonyRouterStackTable source)
    {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort()
    {
      return TelephonyRouterStackTable.SORT;
    }

    @Override
    public TelephonyRouterStack createGraph(final ObjectGraphOptions options)
    {
      PbArguments.checkNotNull(options, "options");
      // Each new stack gets a fresh UUID name, so repeated calls never collide with existing
      // records or with each other.
      final TelephonyRouterStack object =
          TelephonyRouterStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
              .setComment(options.getComment())
              .setVisible(options.isVisible())
              .setEnabled(options.isEnabled())
              .setAnynodefeMetaData(TelephonyRouterStackAnynodefeMetaData.Builder.newInstance()
                  .setGeneratedBy(options.getGeneratedBy())
                  .build())
              .build();
      // The object is added to this builder before it is returned, so the caller gets a record
      // already in the table.
      add(object);
      return object;
    }

    @Override
    public TelephonyRouterStack createDetached(final String comment,
                                               final boolean visible,
                                               final boolean enabled)
    {
      // Only the comment is checked; the flags are primitives and cannot be null.
      PbArguments.checkNotNull(comment, "comment");
      final TelephonyRouterStack object =
          TelephonyRouterStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
              .setComment(comment)
              .setVisible(visible)
              .setEnabled(enabled)
              .build();
      add(object);
      return object;
    }

    /**
     * Replaces any use of the old source telephony stack name in this builder.
     * <p/>
     * If the new source telephony stack name is absent, any use of the old
     * source telephony stack name is removed. If no {@link TelephonyRouterStack}
     * of this table uses the old source telephony stack name, this method has
     * no effect.
     *
     * @param oldName the old CS name of the source telephony stack.
     * @param newName the new CS name of the source telephony stack.
     */
    public void replaceSourceTelephonyStackName(final CsObjectRecordName oldName,
                                                final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      // Renaming a name to itself returns at once; without this the name would be removed and
      // re-added for no change and every using record replaced.
      if (newName.isPresent() && newName.get().equals(oldName))
      {
        return;
      }

      // The loop variable is reassigned to the rebuilt record before replace, which relies on
      // replace matching the record by its unchanged name.
      for (TelephonyRouterStack object : this)
      {
        if (object.getConfig().getSourceTelephonyStackNames().contains(oldName))
        {
          CsObjectRecordNameSet.Builder sourceTelStackNamesBuilder =
              object.getConfig().getSourceTelephonyStackNames().newBuilder();
          // The set is rebuilt by remove then add, so if the new name was already in the set the
          // two collapse into one entry and the set shrinks by one.
          sourceTelStackNamesBuilder.remove(oldName);
          if (newName.isPresent())
          {
            sourceTelStackNamesBuilder.add(newName.get());
          }

          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setSourceTelephonyStackNames(sourceTelStackNamesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified source telephony stack name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified source
     * telephony stack name, this method has no effect.
     *
     * @param name the CS name of the source telephony stack.
     */
    public void removeSourceTelephonyStackName(final CsObjectRecordName name)
    {
      // An absent new name makes the replace call a pure removal.
      replaceSourceTelephonyStackName(name, PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route route supervision name in
     * this builder.
     * <p/>
     * If the new establishment route route supervision name is absent, any use
     * of the old establishment route route supervision name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old establishment
     * route route supervision name, this method has no effect.
     *
     * @param oldName the old CS name of the establishment route route
     *                supervision.
     * @param newName the new CS name of the establishment route route
     *                supervision.
     */
    public void replaceEstablishmentRouteSupervisionName(final PbOptional<CsObjectRecordName> oldName,
                                                         final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      // Here both names are optional, so an absent old name matches routes without a supervision;
      // replacing absent with a name fills in every route that has none. Equal optionals, both
      // absent or both the same name, are a no-op.
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        // The routes builder is made lazily on the first match, so a stack with no matching route
        // is left untouched and not replaced.
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          if (route.getSupervisionName().equals(oldName))
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            // Routes are replaced by index, keeping their order and every other field.
            routesBuilder.set(i, route.newBuilder()
                .setSupervisionName(newName)
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route supervision name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route route supervision name, this method has no effect.
     *
     * @param name the CS name of the establishment route supervision.
     */
    public void removeEstablishmentRouteSupervisionName(final CsObjectRecordName name)
    {
      // The name is wrapped in an optional so the removal matches only routes that use this exact
      // name, never routes without one.
      replaceEstablishmentRouteSupervisionName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters condition name in
     * this builder.
     * <p/>
     * If the new establishment route filters condition name is absent, any use
     * of the old establishment route filters condition name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters condition name, this method has no effect.
     *
     * @param oldName the old CS name of the establishment route filters
     *                condition.
     * @param newName the new CS name of the establishment route filters
     *                condition.
     */
    public void replaceEstablishmentRouteFiltersConditionName(final PbOptional<CsObjectRecordName> oldName,
                                                              final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          // Filters get their own lazy builder per route, so a route is rebuilt only when at least
          // one of its filters changed.
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getConditionName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setConditionName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            // The route is rebuilt with the new filter list only; its supervision, establish and
            // replace parts stay as they were.
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters condition
     * name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters condition name, this method has no effect.
     *
     * @param name the CS name of the establishment route filters condition.
     */
    public void removeEstablishmentRouteFiltersConditionName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersConditionName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters source
     * telephony stack name in this builder.
     * <p/>
     * If the new establishment route filters source telephony stack name is
     * absent, any use of the old establishment route filters source telephony
     * stack name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters source telephony stack name, this method has
     * no effect.
     *
     * @param oldName the old CS name of the establishment route filters source
     *                telephony stack.
     * @param newName the new CS name of the establishment route filters source
     *                telephony stack.
     */
    public void replaceEstablishmentRouteFiltersSourceTelephonyStackName(final CsObjectRecordName oldName,
                                                                         final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      // Telephony stack names in filters are sets, so the old name is required and must be
      // present; the check only skips the case of an equal new name.
      if (newName.isPresent() && newName.get().equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getSourceTelephonyStackNames().contains(oldName))
            {
              // Example: a set of A and B with A renamed to B becomes just B; renamed to C it
              // becomes B and C; with an absent new name it becomes B.
              CsObjectRecordNameSet.Builder sourceTelephonyStackNamessBuilder =
                  filter.getSourceTelephonyStackNames().newBuilder();
              sourceTelephonyStackNamessBuilder.remove(oldName);
              if (newName.isPresent())
              {
                sourceTelephonyStackNamessBuilder.add(newName.get());
              }

              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setSourceTelephonyStackNames(sourceTelephonyStackNamessBuilder.build())
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters source
     * telephony stack name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters source telephony stack name, this method has
     * no effect.
     *
     * @param name the CS name of the establishment route filters source
     *             telephony stack.
     */
    public void removeEstablishmentRouteFiltersSourceTelephonyStackName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersSourceTelephonyStackName(name, PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters destination
     * telephony stack name in this builder.
     * <p/>
     * If the new establishment route filters destination telephony stack name is
     * absent, any use of the old establishment route filters destination
     * telephony stack name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters destination telephony stack name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the establishment route filters
     *                destination telephony stack.
     * @param newName the new CS name of the establishment route filters
     *                destination telephony stack.
     */
    public void replaceEstablishmentRouteFiltersDestinationTelephonyStackName(final CsObjectRecordName oldName,
                                                                              final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.isPresent() && newName.get().equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getDestinationTelephonyStackNames().contains(oldName))
            {
              CsObjectRecordNameSet.Builder destinationTelStackNamesBuilder =
                  filter.getDestinationTelephonyStackNames().newBuilder();
              destinationTelStackNamesBuilder.remove(oldName);
              if (newName.isPresent())
              {
                destinationTelStackNamesBuilder.add(newName.get());
              }

              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setDestinationTelephonyStackNames(destinationTelStackNamesBuilder.build())
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters destination
     * telephony stack name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters destination telephony stack name, this method
     * has no effect.
     *
     * @param name the CS name of the establishment route filters destination
     *             telephony stack.
     */
    public void removeEstablishmentRouteFiltersDestinationTelephonyStackName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersDestinationTelephonyStackName(name, PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters source
     * directory name in this builder.
     * <p/>
     * If the new establishment route filters source directory name is
     * absent, any use of the old establishment route filters source
     * directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters source directory name, this method has
     * no effect.
     *
     * @param oldName the old CS name of the establishment route filters source
     *                directory.
     * @param newName the new CS name of the establishment route filters source
     *                directory.
     */
    public void replaceEstablishmentRouteFiltersSourceDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                    final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getSourceDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setSourceDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters source
     * directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters source directory name, this method has
     * no effect.
     *
     * @param name the CS name of the establishment route filters source
     *             directory.
     */
    public void removeEstablishmentRouteFiltersSourceDirectoryName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersSourceDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters destination
     * directory name in this builder.
     * <p/>
     * If the new establishment route filters destination directory name is
     * absent, any use of the old establishment route filters destination
     * directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters destination directory name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the establishment route filters
     *                destination directory.
     * @param newName the new CS name of the establishment route filters
     *                destination directory.
     */
    public void replaceEstablishmentRouteFiltersDestinationDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                         final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getDestinationDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setDestinationDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters destination
     * directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters destination directory name, this method
     * has no effect.
     *
     * @param name the CS name of the establishment route filters destination
     *             directory.
     */
    public void removeEstablishmentRouteFiltersDestinationDirectoryName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersDestinationDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters asserted directory
     * name in this builder.
     * <p/>
     * If the new establishment route filters asserted directory name is
     * absent, any use of the old establishment route filters asserted directory
     * name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters asserted directory name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the establishment route filters
     *                asserted directory.
     * @param newName the new CS name of the establishment route filters
     *                asserted directory.
     */
    public void replaceEstablishmentRouteFiltersAssertedDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                      final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getAssertedDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setAssertedDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters asserted
     * directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters asserted directory name, this method has
     * no effect.
     *
     * @param name the CS name of the establishment route filters asserted
     *             directory.
     */
    public void removeEstablishmentRouteFiltersAssertedDirectoryName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersAssertedDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters first redirect
     * directory name in this builder.
     * <p/>
     * If the new establishment route filters first redirect directory name is
     * absent, any use of the old establishment route filters first redirect
     * directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters first redirect directory name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the establishment route filters first
     *                redirect directory.
     * @param newName the new CS name of the establishment route filters first
     *                redirect directory.
     */
    public void replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                           final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getFirstRedirectDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setFirstRedirectDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters first
     * redirect directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters first redirect directory name, this method
     * has no effect.
     *
     * @param name the CS name of the establishment route filters first
     *             redirect directory.
     */
    public void removeEstablishmentRouteFiltersFirstRedirectDirectoryName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters last redirect
     * directory name in this builder.
     * <p/>
     * If the new establishment route filters last redirect directory name is
     * absent, any use of the old establishment route filters last redirect
     * directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters last redirect directory name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the establishment route filters last
     *                redirect directory.
     * @param newName the new CS name of the establishment route filters last
     *                redirect directory.
     */
    public void replaceEstablishmentRouteFiltersLastRedirectDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                          final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getLastRedirectDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setLastRedirectDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters last
     * redirect directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters last redirect directory name, this method
     * has no effect.
     *
     * @param name the CS name of the establishment route filters last
     *             redirect directory.
     */
    public void removeEstablishmentRouteFiltersLastRedirectDirectoryName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersLastRedirectDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters transferrer
     * directory name in this builder.
     * <p/>
     * If the new establishment route filters transferrer directory name is
     * absent, any use of the old establishment route filters transferrer
     * directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters transferrer directory name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the establishment route filters
     *                transferrer directory.
     * @param newName the new CS name of the establishment route filters
     *                transferrer directory.
     */
    public void replaceEstablishmentRouteFiltersTransferrerDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                         final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getTransferrerDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setTransferrerDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters transferrer
     * directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters transferrer directory name, this method has
     * no effect.
     *
     * @param name the CS name of the establishment route filters transferrer
     *             directory.
     */
    public void removeEstablishmentRouteFiltersTransferrerDirectoryName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersTransferrerDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route filters ELIN directory
     * name in this builder.
     * <p/>
     * If the new establishment route filters ELIN directory name is absent,
     * any use of the old establishment route filters ELIN directory name is
     * removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * establishment route filters ELIN directory name, this method has no
     * effect.
     *
     * @param oldName the old CS name of the establishment route filters ELIN
     *                directory.
     * @param newName the new CS name of the establishment route filters ELIN
     *                directory.
     */
    public void replaceEstablishmentRouteFiltersElinDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                  final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getElinDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setElinDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route filters ELIN
     * directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route filters ELIN directory name, this method has no
     * effect.
     *
     * @param name the CS name of the establishment route filters ELIN
     *             directory.
     */
    public void removeEstablishmentRouteFiltersElinDirectoryName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteFiltersElinDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route establish fork directory
     * name in this builder.
     * <p/>
     * if the new establishment route establish fork directory name is absent,
     * any use of the old establishment route establish fork directory name is
     * removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old establish
     * fork directory name, this method has no effect.
     *
     * @param oldName the old CS name of the establishment route establish fork
     *                directory.
     * @param newName the new CS name of the establishment route establish fork
     *                directory.
     */
    public void replaceEstablishmentRouteEstablishForkDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                    final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);

          // Routes without establish options are skipped, so an absent old name never matches
          // them; it matches only establish parts whose fork directory is unset.
          if (route.getEstablish().isPresent() &&
              route.getEstablish().get().getForkDirectoryName().equals(oldName))
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }

            // Only the fork directory is changed; the accept stack and accept forwarder domain of
            // the same establish part are kept.
            final TelephonyRouterRouteEstablish establish = route.getEstablish().get().newBuilder()
                .setForkDirectoryName(newName)
                .build();

            routesBuilder.set(i, route.newBuilder()
                .setEstablish(establish)
                .build());
          }
        }
        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route establish fork
     * directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route establish fork directory name, this method has no
     * effect.
     *
     * @param name the CS name of the establishment route establish fork
     *             directory.
     */
    public void removeEstablishmentRouteEstablishForkDirectoryName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteEstablishForkDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route establish accept
     * telephony stack name in this builder.
     * <p/>
     * If the new establishment route establish accept telephony stack name is
     * absent, any use of the old establishment route establish accept
     * telephony stack name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old accept
     * telephony stack name, this method has no effect.
     *
     * @param oldName the old CS name of the establishment route establish
     *                accept telephony stack.
     * @param newName the new CS name of the establishment route establish
     *                accept telephony stack.
     */
    public void replaceEstablishmentRouteEstablishAcceptTelephonyStackName(final PbOptional<CsObjectRecordName> oldName,
                                                                           final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      replaceEstablishmentRouteEstablishAcceptListName(oldName, newName, false);

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);

          if (route.getEstablish().isPresent() &&
              route.getEstablish().get().getAcceptTelephonyStackName().equals(oldName))
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }

            final TelephonyRouterRouteEstablish establish = route.getEstablish().get().newBuilder()
                .setAcceptTelephonyStackName(newName)
                .build();

            routesBuilder.set(i, route.newBuilder()
                .setEstablish(establish)
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Rewrites the telephony stack name (or, with forwarderDomain, the forwarder domain name) of
     * every accept in the establishment routes' accept lists that names oldName. An empty old name
     * matches accepts whose name is unset; accepts keep their count and order.
     */
    private void replaceEstablishmentRouteEstablishAcceptListName(final PbOptional<CsObjectRecordName> oldName,
                                                                  final PbOptional<CsObjectRecordName> newName,
                                                                  final boolean forwarderDomain)
    {
      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);
          if (!route.getEstablish().isPresent())
          {
            continue;
          }

          boolean modified = false;
          final RoutingDomainRouteEstablishAcceptList.Builder acceptsBuilder = RoutingDomainRouteEstablishAcceptList.Builder.newInstance();
          for (RoutingDomainRouteEstablishAccept accept : route.getEstablish().get().getAccepts())
          {
            if ((forwarderDomain ? accept.getForwarderDomainName() : accept.getTelephonyStackName()).equals(oldName))
            {
              modified = true;
              accept = forwarderDomain
                  ? accept.newBuilder().setForwarderDomainName(newName).build()
                  : accept.newBuilder().setTelephonyStackName(newName).build();
            }
            acceptsBuilder.add(accept);
          }

          if (modified)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }
            final TelephonyRouterRouteEstablish establish = route.getEstablish().get().newBuilder()
                .setAccepts(acceptsBuilder.build())
                .build();
            routesBuilder.set(i, route.newBuilder()
                .setEstablish(establish)
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route establish accept
     * telephony stack name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route establish accept telephony stack name, this method
     * has no effect.
     *
     * @param name the CS name of the establishment route establish accept
     *             telephony stack.
     */
    public void removeEstablishmentRouteEstablishAcceptTelephonyStackName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteEstablishAcceptTelephonyStackName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old establishment route establish accept
     * forwarder domain name in this builder.
     * <p/>
     * If the new establishment route establish accept forwarder domain name is
     * absent, any use of the old establishment route establish accept
     * forwarder domain name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old accept
     * forwarder domain name, this method has no effect.
     *
     * @param oldName the old CS name of the establishment route establish
     *                accept forwarder domain.
     * @param newName the new CS name of the establishment route establish
     *                accept forwarder domain.
     */
    public void replaceEstablishmentRouteEstablishAcceptForwarderDomainName(final PbOptional<CsObjectRecordName> oldName,
                                                                            final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      replaceEstablishmentRouteEstablishAcceptListName(oldName, newName, true);

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getEstablishmentRoutes().get(i);

          if (route.getEstablish().isPresent() &&
              route.getEstablish().get().getAcceptForwarderDomainName().equals(oldName))
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
            }

            final TelephonyRouterRouteEstablish establish = route.getEstablish().get().newBuilder()
                .setAcceptForwarderDomainName(newName)
                .build();

            routesBuilder.set(i, route.newBuilder()
                .setEstablish(establish)
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setEstablishmentRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified establishment route establish accept
     * forwarder domain name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * establishment route establish accept forwarder domain name, this method
     * has no effect.
     *
     * @param name the CS name of the establishment route establish accept
     *             forwarder domain.
     */
    public void removeEstablishmentRouteEstablishAcceptForwarderDomainName(final CsObjectRecordName name)
    {
      replaceEstablishmentRouteEstablishAcceptForwarderDomainName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route supervision name in
     * this builder.
     * <p/>
     * If the new path replacement route supervision name is absent, any use
     * of the old path replacement route supervision name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old
     * path replacement route supervision name, this method has no effect.
     *
     * @param oldName the old CS name of the path replacement route supervision.
     * @param newName the new CS name of the path replacement route supervision.
     */
    public void replacePathReplacementRouteSupervisionName(final PbOptional<CsObjectRecordName> oldName,
                                                           final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        // Path replacement methods mirror the establishment ones but read and write only the path
        // replacement route list; establishment routes that use the same name are not touched.
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          if (route.getSupervisionName().equals(oldName))
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setSupervisionName(newName)
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route supervision name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route supervision name, this method has no effect.
     *
     * @param name the CS name of the path replacement route supervision.
     */
    public void removePathReplacementRouteSupervisionName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteSupervisionName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters condition name
     * in this builder.
     * <p/>
     * If the new path replacement route filters condition name is absent, any
     * use of the old path replacement route filters condition name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters condition name, this method has no effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                condition.
     * @param newName the new CS name of the path replacement route filters
     *                condition.
     */
    public void replacePathReplacementRouteFiltersConditionName(final PbOptional<CsObjectRecordName> oldName,
                                                                final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getConditionName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setConditionName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters condition
     * name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters condition name, this method has no effect.
     *
     * @param name the CS name of the path replacement route filters condition.
     */
    public void removePathReplacementRouteFiltersConditionName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersConditionName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters source
     * telephony stack name in this builder.
     * <p/>
     * If the new path replacement route filters source telephony stack name is
     * absent, any use of the old path replacement route filters source
     * telephony stack name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters source telephony stack name, this method has no
     * effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                source telephony stack.
     * @param newName the new CS name of the path replacement route filters
     *                source telephony stack.
     */
    public void replacePathReplacementRouteFiltersSourceTelephonyStackName(final CsObjectRecordName oldName,
                                                                           final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.isPresent() && newName.get().equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getSourceTelephonyStackNames().contains(oldName))
            {
              CsObjectRecordNameSet.Builder sourceTelephonyStackNamessBuilder =
                  filter.getSourceTelephonyStackNames().newBuilder();
              sourceTelephonyStackNamessBuilder.remove(oldName);
              if (newName.isPresent())
              {
                sourceTelephonyStackNamessBuilder.add(newName.get());
              }

              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setSourceTelephonyStackNames(sourceTelephonyStackNamessBuilder.build())
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters source
     * telephony stack name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters source telephony stack name, this method
     * has no effect.
     *
     * @param name the CS name of the path replacement route filters source
     *             telephony stack.
     */
    public void removePathReplacementRouteFiltersSourceTelephonyStackName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersSourceTelephonyStackName(name, PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters destination
     * telephony stack name in this builder.
     * <p/>
     * If the new path replacement route filters destination telephony stack
     * name is absent, any use of the old path replacement route filters
     * destination telephony stack name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters destination telephony stack name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                destination telephony stack.
     * @param newName the new CS name of the path replacement route filters
     *                destination telephony stack.
     */
    public void replacePathReplacementRouteFiltersDestinationTelephonyStackName(final CsObjectRecordName oldName,
                                                                                final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.isPresent() && newName.get().equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getDestinationTelephonyStackNames().contains(oldName))
            {
              CsObjectRecordNameSet.Builder destinationTelStackNamesBuilder =
                  filter.getDestinationTelephonyStackNames().newBuilder();
              destinationTelStackNamesBuilder.remove(oldName);
              if (newName.isPresent())
              {
                destinationTelStackNamesBuilder.add(newName.get());
              }

              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setDestinationTelephonyStackNames(destinationTelStackNamesBuilder.build())
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters
     * destination telephony stack name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters destination telephony stack name, this
     * method has no effect.
     *
     * @param name the CS name of the path replacement route filters destination
     *             telephony stack.
     */
    public void removePathReplacementRouteFiltersDestinationTelephonyStackName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersDestinationTelephonyStackName(name, PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters source
     * directory name in this builder.
     * <p/>
     * If the new path replacement route filters source directory
     * name is absent, any use of the old path replacement route filters source
     * directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters source directory name, this method has
     * no effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                source directory.
     * @param newName the new CS name of the path replacement route filters
     *                source directory.
     */
    public void replacePathReplacementRouteFiltersSourceDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                      final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getSourceDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setSourceDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters source
     * directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters source directory name, this method has
     * no effect.
     *
     * @param name the CS name of the path replacement route filters source
     *             directory.
     */
    public void removePathReplacementRouteFiltersSourceDirectoryName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersSourceDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters destination
     * directory name in this builder.
     * <p/>
     * If the new path replacement route filters destination directory
     * name is absent, any use of the old path replacement route filters
     * destination directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters destination directory name, this method has
     * no effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                destination directory.
     * @param newName the new CS name of the path replacement route filters
     *                destination directory.
     */
    public void replacePathReplacementRouteFiltersDestinationDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                           final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getDestinationDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setDestinationDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters
     * destination directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters destination directory name, this method
     * has no effect.
     *
     * @param name the CS name of the path replacement route filters destination
     *             directory.
     */
    public void removePathReplacementRouteFiltersDestinationDirectoryName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersDestinationDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters asserted
     * directory name in this builder.
     * <p/>
     * If the new path replacement route filters asserted directory
     * name is absent, any use of the old path replacement route filters
     * asserted directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters asserted directory name, this method has
     * no effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                asserted directory.
     * @param newName the new CS name of the path replacement route filters
     *                asserted directory.
     */
    public void replacePathReplacementRouteFiltersAssertedDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                        final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getAssertedDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setAssertedDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters asserted
     * directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters asserted directory name, this method has
     * no effect.
     *
     * @param name the CS name of the path replacement route filters asserted
     *             directory.
     */
    public void removePathReplacementRouteFiltersAssertedDirectoryName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersAssertedDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters first
     * redirect directory name in this builder.
     * <p/>
     * If the new path replacement route filters first redirect directory
     * name is absent, any use of the old path replacement route filters first
     * redirect directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters first redirect directory name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                first redirect directory.
     * @param newName the new CS name of the path replacement route filters
     *                first redirect directory.
     */
    public void replacePathReplacementRouteFiltersFirstRedirectDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                             final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getFirstRedirectDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setFirstRedirectDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters first
     * redirect directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters first redirect directory name, this method
     * has no effect.
     *
     * @param name the CS name of the path replacement route filters first
     *             redirect directory.
     */
    public void removePathReplacementRouteFiltersFirstRedirectDirectoryName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersFirstRedirectDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters last redirect
     * directory name in this builder.
     * <p/>
     * If the new path replacement route filters last redirect directory
     * name is absent, any use of the old path replacement route filters last
     * redirect directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters last redirect directory name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                last redirect directory.
     * @param newName the new CS name of the path replacement route filters
     *                last redirect directory.
     */
    public void replacePathReplacementRouteFiltersLastRedirectDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                            final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getLastRedirectDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setLastRedirectDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters last
     * redirect directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters last redirect directory name, this method
     * has no effect.
     *
     * @param name the CS name of the path replacement route filters last
     *             redirect directory.
     */
    public void removePathReplacementRouteFiltersLastRedirectDirectoryName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersLastRedirectDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters transferrer
     * directory name in this builder.
     * <p/>
     * If the new path replacement route filters transferrer directory
     * name is absent, any use of the old path replacement route filters
     * transferrer directory name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters transferrer directory name, this method
     * has no effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                transferrer directory.
     * @param newName the new CS name of the path replacement route filters
     *                transferrer directory.
     */
    public void replacePathReplacementRouteFiltersTransferrerDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                           final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getTransferrerDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setTransferrerDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters
     * transferrer directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters transferrer directory name, this method
     * has no effect.
     *
     * @param name the CS name of the path replacement route filters
     *             transferrer directory.
     */
    public void removePathReplacementRouteFiltersTransferrerDirectoryName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersTransferrerDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route filters ELIN
     * directory name in this builder.
     * <p/>
     * If the new path replacement route filters ELIN directory name is absent,
     * any use of the old path replacement route filters ELIN directory name is
     * removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old path
     * replacement route filters ELIN directory name, this method has no
     * effect.
     *
     * @param oldName the old CS name of the path replacement route filters
     *                ELIN directory.
     * @param newName the new CS name of the path replacement route filters
     *                ELIN directory.
     */
    public void replacePathReplacementRouteFiltersElinDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                    final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          RoutingDomainRouteFilterList.Builder filtersBuilder = null;
          for (int j = 0; j < route.getFilters().size(); j++)
          {
            final TelephonyRouterRouteFilter filter = route.getFilters().get(j);
            if (filter.getElinDirectoryName().equals(oldName))
            {
              if (filtersBuilder == null)
              {
                filtersBuilder = route.getFilters().newBuilder();
              }
              filtersBuilder.set(j, filter.newBuilder()
                  .setElinDirectoryName(newName)
                  .build());
            }
          }

          if (filtersBuilder != null)
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            routesBuilder.set(i, route.newBuilder()
                .setFilters(filtersBuilder.build())
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route filters ELIN
     * directory name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route filters ELIN directory name, this method has no
     * effect.
     *
     * @param name the CS name of the path replacement route filters ELIN
     *             directory.
     */
    public void removePathReplacementRouteFiltersElinDirectoryName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteFiltersElinDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route establish fork
     * directory name in this builder; an absent new name removes it.
     *
     * @param oldName the old CS name of the path replacement route establish
     *                fork directory.
     * @param newName the new CS name of the path replacement route establish
     *                fork directory.
     */
    public void replacePathReplacementRouteEstablishForkDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                                                      final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);
          if (route.getEstablish().isPresent() &&
              route.getEstablish().get().getForkDirectoryName().equals(oldName))
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }
            final TelephonyRouterRouteEstablish establish = route.getEstablish().get().newBuilder()
                .setForkDirectoryName(newName)
                .build();
            routesBuilder.set(i, route.newBuilder()
                .setEstablish(establish)
                .build());
          }
        }
        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route establish fork
     * directory name.
     *
     * @param name the CS name of the path replacement route establish fork
     *             directory.
     */
    public void removePathReplacementRouteEstablishForkDirectoryName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteEstablishForkDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Replaces any use of the old path replacement route replace accept
     * forwarder domain name in this builder.
     * <p/>
     * If the new path replacement route replace accept forwarder domain name is
     * absent, any use of the old path replacement route replace accept
     * forwarder domain name is removed.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the old accept
     * forwarder domain name, this method has no effect.
     *
     * @param oldName the old CS name of the path replacement route replace
     *                accept forwarder domain.
     * @param newName the new CS name of the path replacement route replace
     *                accept forwarder domain.
     */
    public void replacePathReplacementRouteReplaceAcceptForwarderDomainName(final PbOptional<CsObjectRecordName> oldName,
                                                                            final PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }

      for (TelephonyRouterStack object : this)
      {
        RoutingDomainRouteList.Builder routesBuilder = null;
        for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++)
        {
          final TelephonyRouterRoute route = object.getConfig().getPathReplacementRoutes().get(i);

          // Only routes that carry replace options can match; for them the accept forwarder domain
          // is swapped and the rest of the replace part is kept.
          if (route.getReplace().isPresent() &&
              route.getReplace().get().getAcceptForwarderDomainName().equals(oldName))
          {
            if (routesBuilder == null)
            {
              routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
            }

            final TelrtRouteReplace replace = route.getReplace().get().newBuilder()
                .setAcceptForwarderDomainName(newName)
                .build();

            routesBuilder.set(i, route.newBuilder()
                .setReplace(replace)
                .build());
          }
        }

        if (routesBuilder != null)
        {
          RoutingDomainOptions options = object.getConfig().newBuilder()
              .setPathReplacementRoutes(routesBuilder.build())
              .build();
          object = object.newBuilder()
              .setConfig(options)
              .build();
          replace(object);
        }
      }
    }

    /**
     * Removes any use of the specified path replacement route replace accept
     * forwarder domain name.
     * <p/>
     * If no {@link TelephonyRouterStack} of this table uses the specified
     * path replacement route replace accept forwarder domain name, this method
     * has no effect.
     *
     * @param name the CS name of the path replacement route replace accept
     *             forwarder domain.
     */
    public void removePathReplacementRouteReplaceAcceptForwarderDomainName(final CsObjectRecordName name)
    {
      replacePathReplacementRouteReplaceAcceptForwarderDomainName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Removing a stack only clears the rule operands of conditions that name it, in both plain and
     * hysteresis rulesets, on operand A and B alike.
     */
    @Override
    public void removeReferences(final CsObjectRecordName name)
    {
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
    }

    @Override
    public void replaceReferences(final CsObjectRecordName oldName,
                                  final CsObjectRecordName newName)
    {
      // Both names are wrapped as present, so conditions with an unset operand are never matched
      // or filled.
      final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
    }

    @Override
    TelephonyRouterStackTable build(final ConfigStatusObjectTable table)
    {
      // Building hands the whole builder to the table constructor, which takes its records into
      // the finished table.
      return new TelephonyRouterStackTable(table, this);
    }
  }
}
