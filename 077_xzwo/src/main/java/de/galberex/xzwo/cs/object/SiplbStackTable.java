package de.galberex.xzwo.cs.object;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_siplb.AnSiplbOptions;
import de.galberex.xzwo.an_siplb.AnSiplbStack;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.siplb.SiplbOptions;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.siprt.SiprtOptions;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.telsip.TelsipRoute;
import de.galberex.xzwo.telsip.TelsipStack;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The immutable sip load balancer stack table. An {@link CsObjectTable} part that contains {@link SiplbStack}
 * objects.
 */
public final class SiplbStackTable
        extends CsSortObjectTable<SiplbStack>
{
   /**
    * The table object sort.
    */
   public static final PbSort SORT = SiplbStack.SORT;

   /**
    * Creates the "by [AnSiplbOptions].siplbStackName referencing [AnSiplbStack]" index.
    *
    * @param object
    * A object.
    * @param builder
    * A table builder.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    * @throws IllegalArgumentException
    * If the specified builder is null.
    */
   public void addBySiplbStackNameReferencingAnSiplbStacks(SiplbStack object,
                                                              CsObjectTable.Builder builder)
   {
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");

      // Scans every load balancer stack of that other kind in the table; those with no stack name
      // never match.
      for (AnSiplbStack referencingObject : table.anSiplbStacks())
      {
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSiplbStackName();

         if (name.isPresent() && object.getName().equals(name.get()))
         {
            builder.anSiplbStacks().add(referencingObject);
         }
      }
   }

   /**
    * Returns the "by [AnSiplbOptions].siplbStackName referencing [AnSiplbStack]" index.
    *
    * @param object
    * A object.
    *
    * @return The "by [AnSiplbOptions].siplbStackName referencing [AnSiplbStack]" index.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    */
   public CsObjectTable getBySiplbStackNameReferencingAnSiplbStacks(SiplbStack object)
   {
      CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
      addBySiplbStackNameReferencingAnSiplbStacks(object, builder);
      return builder.build();
   }


   /**
    * Creates the "by [TelsipRoute].siprtRouteName referencing [TelsipStack]" index.
    *
    * @param object
    * A object.
    * @param builder
    * A table builder.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    * @throws IllegalArgumentException
    * If the specified builder is null.
    */
   public void addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(SiplbStack object,
                                                                       CsObjectTable.Builder builder)
   {
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");

      // A telsip stack is added at most once, however many of its base routes name this object.
      for (TelsipStack referencingObject : table.telsipStacks())
      {

         // Base routes are checked in order and the scan stops at the first match because of the
         // break below.
         for (TelsipRoute baseRoute : referencingObject.getConfig().getBaseRoutes())
         {
            PbOptional<CsObjectRecordName> name = baseRoute.getSiprtRouteName();

            if (name.isPresent() && object.getName().equals(name.get()))
            {
               builder.telsipStacks().add(referencingObject);
               // Without this break the same telsip stack could be added once per matching route.
               break;
            }
         }
      }
   }

   /**
    * Returns the "by [TelsipRoute].siprtRouteName referencing [TelsipStack]" index.
    *
    * @param object
    * A object.
    *
    * @return The "by [TelsipRoute].siprtRouteName referencing [TelsipStack]" index.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    */
   public CsObjectTable getByBaseRoutesSiprtRouteNameReferencingTelsipStacks(SiplbStack object)
   {
      CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
      addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(object, builder);
      return builder.build();
   }


   /**
    * Creates the "by [SipuaRegistrationOptions].siprtRouteName referencing [SipuaRegistration]" index.
    *
    * @param object
    * A object.
    * @param builder
    * A table builder.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    * @throws IllegalArgumentException
    * If the specified builder is null.
    */
   public void addBySiprtRouteNameReferencingSipuaRegistrations(SiplbStack object,
                                                                   CsObjectTable.Builder builder)
   {
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");

      for (SipuaRegistration referencingObject : table.sipuaRegistrations())
      {
         // Registrations with no route name are passed over.
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSiprtRouteName();

         if (name.isPresent() && object.getName().equals(name.get()))
         {
            builder.sipuaRegistrations().add(referencingObject);
         }
      }
   }

   /**
    * Returns the "by [SipuaRegistrationOptions].siprtRouteName referencing [SipuaRegistration]" index.
    *
    * @param object
    * A object.
    *
    * @return The "by [SipuaRegistrationOptions].siprtRouteName referencing [SipuaRegistration]" index.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    */
   public CsObjectTable getBySiprtRouteNameReferencingSipuaRegistrations(SiplbStack object)
   {
      CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
      addBySiprtRouteNameReferencingSipuaRegistrations(object, builder);
      return builder.build();
   }


   /**
    * Creates the "by [SiplbTarget].routeName referencing [SiplbStack]" index.
    *
    * @param object
    * A object.
    * @param builder
    * A table builder.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    * @throws IllegalArgumentException
    * If the specified builder is null.
    */
   public void addByTargetsRouteNameReferencingSiplbStacks(SiplbStack object,
                                                              CsObjectTable.Builder builder)
   {
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");

      // This index is self-referencing: load balancer stacks that target this stack by route name,
      // which can include the stack itself.
      for (SiplbStack referencingObject : table.siplbStacks())
      {
         // As with base routes, a stack is added once and the rest of its targets are skipped
         // after the first match.
         for (SiplbTarget target : referencingObject.getConfig().getTargets())
         {
            PbOptional<CsObjectRecordName> name = target.getRouteName();

            if (name.isPresent() && object.getName().equals(name.get()))
            {
               builder.siplbStacks().add(referencingObject);
               break;
            }
         }
      }
   }

   /**
    * Returns the "by [SiplbTarget].routeName referencing [SiplbStack]" index.
    *
    * @param object
    * A object.
    *
    * @return The "by [SiplbTarget].routeName referencing [SiplbStack]" index.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    */
   public CsObjectTable getByTargetsRouteNameReferencingSiplbStacks(SiplbStack object)
   {
      CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
      addByTargetsRouteNameReferencingSiplbStacks(object, builder);
      return builder.build();
   }


   /**
    * Creates the "by [SiprtOptions].backendRouteName referencing [SiprtRoute]" index.
    *
    * @param object
    * A object.
    * @param builder
    * A table builder.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    * @throws IllegalArgumentException
    * If the specified builder is null.
    */
   public void addByBackendRouteNameReferencingSiprtRoutes(SiplbStack object,
                                                              CsObjectTable.Builder builder)
   {
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");

      for (SiprtRoute referencingObject : table.siprtRoutes())
      {
         // Routes whose backend route name is empty are passed over.
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendRouteName();

         if (name.isPresent() && object.getName().equals(name.get()))
         {
            builder.siprtRoutes().add(referencingObject);
         }
      }
   }

   /**
    * Returns the "by [SiprtOptions].backendRouteName referencing [SiprtRoute]" index.
    *
    * @param object
    * A object.
    *
    * @return The "by [SiprtOptions].backendRouteName referencing [SiprtRoute]" index.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    */
   public CsObjectTable getByBackendRouteNameReferencingSiprtRoutes(SiplbStack object)
   {
      CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
      addByBackendRouteNameReferencingSiprtRoutes(object, builder);
      return builder.build();
   }


   /*
    * Overridden methods.
    */

   /**
    * {@inheritDoc}.
    */
   @Override
   public PbSort getSort()
   {
      return SORT;
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   public void addReferencingObjects(SiplbStack object, CsObjectTable.Builder builder)
   {
      // The five indexes below together with the inherited ones make up every kind of object that
      // can point at a load balancer stack.
      super.addReferencingObjects(object, builder);
      addBySiplbStackNameReferencingAnSiplbStacks(object, builder);
      addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(object, builder);
      addBySiprtRouteNameReferencingSipuaRegistrations(object, builder);
      addByTargetsRouteNameReferencingSiplbStacks(object, builder);
      addByBackendRouteNameReferencingSiprtRoutes(object, builder);

   }

   /**
    * {@inheritDoc}.
    */
   @Override
   public void traverse(SiplbStack object,
                        PbOptional<CsObjectRecord<?>> parent,
                        HashSet<CsObjectRecordName> visitedObjects,
                        CsObjectRecordVisitor visitor)
   {
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(parent, "parent");
      PbArguments.checkNotNull(visitedObjects, "visitedObjects");
      PbArguments.checkNotNull(visitor, "visitor");

      // The name is marked visited before the visitor runs, so target routes that lead back to
      // this stack do not loop.
      if (!visitedObjects.contains(object.getName()))
      {
         visitedObjects.add(object.getName());

         // A false result from the visitor stops the walk below this stack, so the redirect stack,
         // the condition and the targets are not visited.
         if (visitor.visit(parent, object))
         {
            // The lookup takes the optional name directly; an empty name or one that resolves to
            // nothing gives an empty result and the step is skipped.
            PbOptional<SipstStack> redirectSipStack = table.sipstStacks().get(object.getConfig().getRedirectSipstStackName());
            if (redirectSipStack.isPresent())
            {
               table.sipstStacks().traverse(redirectSipStack.get(),
                                            PbOptional.of(object),
                                            visitedObjects,
                                            visitor);
            }
            PbOptional<CsCondition> redirectCsCondition = table.csConditions().get(object.getConfig().getRedirectCsConditionName());
            if (redirectCsCondition.isPresent())
            {
               table.csConditions().traverse(redirectCsCondition.get(),
                                            PbOptional.of(object),
                                            visitedObjects,
                                            visitor);
            }
            // Each target route is followed in list order. Targets already reached along another
            // path are stopped by the visited set.
            for (SiplbTarget target: object.getConfig().getTargets())
            {
               // The wildcard type lets the route lookup return a subtype of route.
               PbOptional<? extends SiprtRoute>
                       sipRoutesRoute = table.siprtRoutes().get(target.getRouteName());
               if (sipRoutesRoute.isPresent())
               {
                  table.siprtRoutes().traverse(sipRoutesRoute.get(),
                                               PbOptional.of(object),
                                               visitedObjects,
                                               visitor);
               }
            }

         }
      }
   }

   SiplbStackTable.Builder newBuilder(CsObjectTable.Builder tableBuilder)
   {
      // The copy is bound to the given table builder, so later changes go into that builder and
      // not into this immutable table.
      return SiplbStackTable.Builder.copyOf(tableBuilder, this);
   }

   /*
    * Constructors.
    */

   /**
    * Creates the immutable sip load balancer stack table.
    *
    * @param table
    * The table.
    * @param builder
    * The table builder.
    */
   private SiplbStackTable(CsObjectTable table, SiplbStackTable.Builder builder)
   {
      super(table, builder);
   }


   /*
    * The table builder.
    */

   /**
    * The stack table builder. The builder itself is directly "bound" to the containing
    * {@link CsObjectTable.Builder}.
    */
   public static final class Builder
           extends CsSortObjectTable.Builder<SiplbStack>
   {
      /**
       * Creates a new, empty builder for the sip load balancer stack table.
       *
       * @param tableBuilder
       * A table builder.
       *
       * @return The new, empty builder.
       *
       * @throws IllegalArgumentException
       * If the specified table builder is null.
       */
      static SiplbStackTable.Builder newInstance(CsObjectTable.Builder tableBuilder)
      {
         return new SiplbStackTable.Builder(tableBuilder);
      }

      /**
       * Creates a mutable builder and initializes the builder with the objects specified by the given
       * source table.
       *
       * @param tableBuilder
       * A table builder.
       * @param source
       * The source table.
       *
       * @return The new stack table builder.
       *
       * @throws IllegalArgumentException
       * If the specified table builder is null.
       * @throws IllegalArgumentException
       * If the specified source table is null.
       */
      static SiplbStackTable.Builder copyOf(CsObjectTable.Builder tableBuilder, SiplbStackTable source)
      {
         return new SiplbStackTable.Builder(tableBuilder, source);
      }


      /*
       * Overridden methods.
       */

      /**
       * {@inheritDoc}
       */
      @Override
      SiplbStackTable build(CsObjectTable table)
      {
         return new SiplbStackTable(table, this);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public PbSort getSort()
      {
         return SiplbStackTable.SORT;
      }

      /**
       * Replaces all references to the specified redirect sipst stack by a reference to the other stack.
       *
       * @param oldName
       * The old stack name.
       * @param newName
       * The replacement stack name.
       *
       * @throws IllegalArgumentException
       * If the specified old or new stack name are null.
       */
      public void replaceRedirectSipstStackName(PbOptional<CsObjectRecordName> oldName,
                                                PbOptional<CsObjectRecordName> newName)
      {
         PbArguments.checkNotNull(oldName, "oldName");
         PbArguments.checkNotNull(newName, "newName");

         // Nothing to do if the names are equal.
         if (newName.equals(oldName))
         {
            return;
         }

         for (Iterator<SiplbStack> iterator = iterator(); iterator.hasNext(); )
         {
            SiplbStack object = iterator.next();

            // Optional equality: an empty old name matches every stack that has no redirect stack.
            if (object.getConfig().getRedirectSipstStackName().equals(oldName))
            {
               SiplbOptions options =
                       object.getConfig().newBuilder()
                               .setRedirectSipstStackName(newName)
                               .build();
               // Stacks are immutable, so a new stack with the new options is built and replaces
               // the old one by name.
               object =
                       object.newBuilder()
                               .setConfig(options)
                               .build();
               replace(object);
            }
         }
      }

      /**
       * Removes the reference to the specified redirect sipst stack. This method just calls the
       * previously defined
       * {@link #replaceRedirectSipstStackName(PbOptional, PbOptional)} method with an empty new
       * stack name.
       *
       * @param name
       * The stack name.
       *
       * @throws IllegalArgumentException
       * If the specified stack name is null.
       */
      public void removeRedirectSipstStackName(CsObjectRecordName name)
      {
         replaceRedirectSipstStackName(PbOptional.of(name), PbOptional.empty());
      }


      /**
       * Replaces all references to the specified redirect condition by a reference to the other condition.
       *
       * @param oldName
       * The old condition name.
       * @param newName
       * The replacement condition name.
       *
       * @throws IllegalArgumentException
       * If the specified old or new condition name are null.
       */
      public void replaceRedirectCsConditionName(PbOptional<CsObjectRecordName> oldName,
                                                 PbOptional<CsObjectRecordName> newName)
      {
         PbArguments.checkNotNull(oldName, "oldName");
         PbArguments.checkNotNull(newName, "newName");

         // Nothing to do if the names are equal.
         if (newName.equals(oldName))
         {
            return;
         }

         for (Iterator<SiplbStack> iterator = iterator(); iterator.hasNext(); )
         {
            SiplbStack object = iterator.next();

            // As for the redirect stack, an empty old name matches stacks without a redirect
            // condition.
            if (object.getConfig().getRedirectCsConditionName().equals(oldName))
            {
               SiplbOptions options =
                       object.getConfig().newBuilder()
                               .setRedirectCsConditionName(newName)
                               .build();
               object =
                       object.newBuilder()
                               .setConfig(options)
                               .build();
               replace(object);
            }
         }
      }

      /**
       * Removes the reference to the specified redirect condition. This method just calls the
       * previously defined
       * {@link #replaceRedirectCsConditionName(PbOptional, PbOptional)} method with an empty new
       * condition name.
       *
       * @param name
       * The condition name.
       *
       * @throws IllegalArgumentException
       * If the specified condition name is null.
       */
      public void removeRedirectCsConditionName(CsObjectRecordName name)
      {
         replaceRedirectCsConditionName(PbOptional.of(name), PbOptional.empty());
      }


      /**
       * Replaces all target route references to the specified routing object by a reference to
       * the other.
       *
       * @param oldName
       * The old routing object name.
       * @param newName
       * The new routing object name.
       *
       * @throws IllegalArgumentException
       * If the specified old or new key is null.
       */
      public void replaceTragetsRouteName(PbOptional<CsObjectRecordName> oldName,
                                          PbOptional<CsObjectRecordName> newName)
      {
         PbArguments.checkNotNull(oldName, "oldName");
         PbArguments.checkNotNull(newName, "newName");

         // Nothing to do if the names are equal.
         if (newName.equals(oldName))
         {
            return;
         }

         for (Iterator<SiplbStack> iterator = iterator(); iterator.hasNext(); )
         {
            SiplbStack object = iterator.next();
            SiplbTargetList targets = object.getConfig().getTargets();
            // Stays null until the first matching target, so stacks without a match are not
            // rebuilt or replaced.
            SiplbTargetList.Builder newTargetsBuilder = null;
            for (int i = 0; i < targets.size(); i++)
            {
               SiplbTarget target = targets.get(i);
               // Every matching target in the list is rewritten, not only the first one, and each
               // keeps its position.
               if (target.getRouteName().equals(oldName))
               {
                  if (newTargetsBuilder == null)
                  {
                     // The builder starts as a copy of the whole list, so targets that do not
                     // match are carried over unchanged.
                     newTargetsBuilder = targets.newBuilder();
                  }

                  // With an empty new name the target stays in the list and only its route name is
                  // cleared.
                  newTargetsBuilder.set(i, target.newBuilder().setRouteName(newName).build());
               }
            }
            // Only stacks with at least one rewritten target are replaced.
            if (newTargetsBuilder != null)
            {
               SiplbOptions options =
                       object.getConfig().newBuilder()
                               .setTargets(newTargetsBuilder.build())
                               .build();
               object =
                       object.newBuilder()
                               .setConfig(options)
                               .build();
               replace(object);
            }
         }
      }

      /**
       * Removes the target route reference to the specified routing object. This method just calls the
       * previously defined {@link #replaceTragetsRouteName(PbOptional, PbOptional)} method with an
       * empty new routing object name.
       *
       * @param name
       * The routing object name.
       *
       * @throws IllegalArgumentException
       * If the specified routing object name is null.
       */
      public void removeTragetsRouteName(CsObjectRecordName name)
      {
         replaceTragetsRouteName(PbOptional.of(name), PbOptional.empty());
      }


      /*
       * The base table part methods.
       */

      /**
       * {@inheritDoc}
       */
      @Override
      public void removeReferences(CsObjectRecordName name)
      {
         // Removing a load balancer stack clears condition operands that name it, the stack name
         // in the other load balancer stacks, the backend route name in routes and the route names
         // in telsip base routes, registrations and load balancer targets.
         tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
         tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
         tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
         tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
         // These stacks keep existing; only their reference to the removed stack is cleared.
         tableBuilder.anSiplbStacks().removeSiplbStackName(name);
         tableBuilder.siprtRoutes().removeBackendRouteName(name);
         tableBuilder.telsipStacks().removeBaseRoutesSiprtRouteName(name);
         tableBuilder.sipuaRegistrations().removeSiprtRouteName(name);
         tableBuilder.siplbStacks().removeTragetsRouteName(name);
      }

      /**
       * {@inheritDoc}
       */
      @SuppressWarnings("Duplicates")
      @Override
      public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
      {
         // Both names are wrapped because the referencing builders compare optionals; neither is
         // empty here.
         PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
         PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

         tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
         tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
         tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
         tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
         // Each referencing table must be updated here as well, or its objects would still name
         // the old stack after the rename.
         tableBuilder.anSiplbStacks().replaceSiplbStackName(optOldName, optNewName);
         tableBuilder.siprtRoutes().replaceBackendRouteName(optOldName, optNewName);
         tableBuilder.telsipStacks().replaceBaseRoutesSiprtRouteName(optOldName, optNewName);
         tableBuilder.sipuaRegistrations().replaceSiprtRouteName(optOldName, optNewName);
         tableBuilder.siplbStacks().replaceTragetsRouteName(optOldName, optNewName);
      }


      /*
       * Constructors.
       */

      /**
       * Creates a new, empty builder for the sip load balancer stack table.
       *
       * @param tableBuilder
       * A table builder.
       *
       * @throws IllegalArgumentException
       * If the specified table builder is null.
       */
      private Builder(CsObjectTable.Builder tableBuilder)
      {
         super(tableBuilder);
      }

      /**
       * Creates a mutable builder and initializes the builder with the objects specified by the given
       * source table.
       *
       * @param tableBuilder
       * A table builder.
       * @param source
       * The source table.
       *
       * @throws IllegalArgumentException
       * If the specified table builder is null.
       * @throws IllegalArgumentException
       * If the specified source table is null.
       */
      private Builder(CsObjectTable.Builder tableBuilder, SiplbStackTable source)
      {
         super(tableBuilder, source);
      }
   }
}
