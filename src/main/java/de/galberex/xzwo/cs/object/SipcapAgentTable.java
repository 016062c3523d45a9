package de.galberex.xzwo.cs.object;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ev.smtp.EvSmtp;
import de.galberex.xzwo.ev.smtp.EvSmtpOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.sipcap.SipcapAgent;
import de.galberex.xzwo.sipcap.SipcapHepOptions;
import de.galberex.xzwo.sipcap.SipcapOptions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The immutable sip capture agent table. An {@link CsObjectTable} part that contains {@link SipcapAgent}
 * objects.
 */
public final class SipcapAgentTable
        extends CsSortObjectTable<SipcapAgent>
{
   /**
    * The table object sort.
    */
   public static final PbSort SORT = SipcapAgent.SORT;

   /**
    * Creates the "by [EvSmtpOptions].smtpClientName referencing [EvSmtp]" index.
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
   public void addByEvSmtpOptionsSmtpClientNameReferencingEvSmtpClient(SipcapAgent object,
                                                                          CsObjectTable.Builder builder)
   {
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");

      // Scans every SMTP transport in the whole table, so the cost grows with the transport count
      // for each agent looked up. Transports with no client name never match.
      for (EvSmtp referencingObject : table.evSmtpTransports())
      {
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSmtpClientName();

         // The presence check comes first because get() on an empty optional is not used here;
         // only an exact name match adds the transport.
         if (name.isPresent() && object.getName().equals(name.get()))
         {
            builder.evSmtpTransports().add(referencingObject);
         }
      }
   }

   /**
    * Returns the "by [EvSmtpOptions].smtpClientName referencing [EvSmtp]" index.
    *
    * @param object
    * A object.
    *
    * @return The "by [EvSmtpOptions].smtpClientName referencing [EvSmtp]" index.
    *
    * @throws IllegalArgumentException
    * If the specified object is null.
    */
   public CsObjectTable getByEvSmtpOptionsSmtpClientNameReferencingEvSmtpClient(SipcapAgent object)
   {
      // Uses a fresh, independent table builder so the returned index holds only the matching
      // transports and nothing from the caller's state.
      CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
      addByEvSmtpOptionsSmtpClientNameReferencingEvSmtpClient(object, builder);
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
   public void addReferencingObjects(SipcapAgent object, CsObjectTable.Builder builder)
   {
      // The inherited references are collected first, then the SMTP transports that name this
      // agent are added to the same builder.
      super.addReferencingObjects(object, builder);
      addByEvSmtpOptionsSmtpClientNameReferencingEvSmtpClient(object, builder);
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   public void traverse(SipcapAgent object,
                        PbOptional<CsObjectRecord<?>> parent,
                        HashSet<CsObjectRecordName> visitedObjects,
                        CsObjectRecordVisitor visitor)
   {
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(parent, "parent");
      PbArguments.checkNotNull(visitedObjects, "visitedObjects");
      PbArguments.checkNotNull(visitor, "visitor");

      // The visited set stops cycles and repeated visits. The name is recorded before the visitor
      // runs, so a path that leads back to this agent ends here.
      if (!visitedObjects.contains(object.getName()))
      {
         visitedObjects.add(object.getName());

         // A false result from the visitor prunes the walk: the HEP stacks of this agent are then
         // not visited.
         if (visitor.visit(parent, object))
         {
            // Agents without HEP options have no outgoing stack links, so the walk stops at them.
            PbOptional<SipcapHepOptions> hepOptions = object.getConfig().getHepOptions();
            if (hepOptions.isPresent())
            {
               // A stack name that does not resolve in the table is skipped, not reported; the
               // in-stack and ins-stack lookups are independent of each other.
               PbOptional<InStack> inStack = table.inStacks().get(hepOptions.get().getInStackName());
               if (inStack.isPresent())
               {
                  // This agent is passed as the parent so the visitor can see which object led to
                  // the stack.
                  table.inStacks().traverse(inStack.get(),
                                            PbOptional.of(object),
                                            visitedObjects,
                                            visitor);
               }
               PbOptional<InsStack> insStack = table.insStacks().get(hepOptions.get().getInsStackName());
               if (insStack.isPresent())
               {
                  table.insStacks().traverse(insStack.get(),
                                            PbOptional.of(object),
                                            visitedObjects,
                                            visitor);
               }
            }

         }
      }
   }

   SipcapAgentTable.Builder newBuilder(CsObjectTable.Builder tableBuilder)
   {
      // The new builder starts from this table's objects and is bound to the given table builder.
      return SipcapAgentTable.Builder.copyOf(tableBuilder, this);
   }


   /*
    * Constructors.
    */

   /**
    * Creates the immutable sip capture agent table.
    *
    * @param table
    * The table.
    * @param builder
    * The table builder.
    */
   private SipcapAgentTable(CsObjectTable table, SipcapAgentTable.Builder builder)
   {
      // The builder's objects are taken over by the base class; the table is immutable from here
      // on.
      super(table, builder);
   }


   /*
    * The table builder.
    */

   /**
    * The agent table builder. The builder itself is directly "bound" to the containing
    * {@link CsObjectTable.Builder}.
    */
   public static final class Builder
           extends CsSortObjectTable.Builder<SipcapAgent>
   {
      /**
       * Creates a new, empty builder for the sip capture agent table.
       *
       * @param tableBuilder
       * A table builder.
       *
       * @return The new, empty builder.
       *
       * @throws IllegalArgumentException
       * If the specified table builder is null.
       */
      static SipcapAgentTable.Builder newInstance(CsObjectTable.Builder tableBuilder)
      {
         return new SipcapAgentTable.Builder(tableBuilder);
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
       * @return The new agent table builder.
       *
       * @throws IllegalArgumentException
       * If the specified table builder is null.
       * @throws IllegalArgumentException
       * If the specified source table is null.
       */
      static SipcapAgentTable.Builder copyOf(CsObjectTable.Builder tableBuilder, SipcapAgentTable source)
      {
         return new SipcapAgentTable.Builder(tableBuilder, source);
      }


      /*
       * Overridden methods.
       */

      /**
       * {@inheritDoc}
       */
      @Override
      public PbSort getSort()
      {
         return SipcapAgentTable.SORT;
      }


      /*
       * The agent table part reference methods.
       */

      /**
       * Replaces all HEP in-stack references to the specified stack by a reference to the other stack.
       *
       * @param oldName
       * The old stack name.
       * @param newName
       * The replacement stack name.
       *
       * @throws IllegalArgumentException
       * If the specified old or new stack name are null.
       */
      public void replaceInStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
      {
         PbArguments.checkNotNull(oldName, "oldName");
         PbArguments.checkNotNull(newName, "newName");

         // Nothing to do if the names are equal.
         if (newName.equals(oldName))
         {
            return;
         }

         for (Iterator<SipcapAgent> iterator = iterator(); iterator.hasNext(); )
         {
            SipcapAgent object = iterator.next();
            PbOptional<SipcapHepOptions> hepOptions = object.getConfig().getHepOptions();

            // The comparison is between optionals, so an empty old name matches every agent whose
            // HEP options have no in-stack name.
            if (hepOptions.isPresent()
                && object.getConfig().getHepOptions().get().getInStackName().equals(oldName))
            {
               // Options and agent are immutable; the change is rebuilt from the HEP options up
               // and the whole agent is swapped in by name.
               hepOptions = PbOptional.of(hepOptions.get().newBuilder().setInStackName(newName).build());
               SipcapOptions options =
                       object.getConfig().newBuilder()
                               .setHepOptions(hepOptions)
                               .build();
               object =
                       object.newBuilder()
                               .setConfig(options)
                               .build();
               // The replaced agent takes the place of the one with the same name while the
               // iteration goes on.
               replace(object);
            }
         }
      }

      /**
       * Removes the HEP in-stack reference to the specified stack. This method just calls the previously
       * defined {@link #replaceInStackName(PbOptional, PbOptional)} method with an empty new stack name.
       *
       * @param name
       * The stack name.
       *
       * @throws IllegalArgumentException
       * If the specified stack name is null.
       */
      public void removeInStackName(CsObjectRecordName name)
      {
         // An empty new name clears the reference and keeps the rest of the HEP options as they
         // are.
         replaceInStackName(PbOptional.of(name), PbOptional.empty());
      }


      /**
       * Replaces all HEP ins-stack references to the specified stack by a reference to the other stack.
       *
       * @param oldName
       * The old stack name.
       * @param newName
       * The replacement stack name.
       *
       * @throws IllegalArgumentException
       * If the specified old or new stack name are null.
       */
      public void replaceInsStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
      {
         PbArguments.checkNotNull(oldName, "oldName");
         PbArguments.checkNotNull(newName, "newName");

         // Nothing to do if the names are equal.
         if (newName.equals(oldName))
         {
            return;
         }

         for (Iterator<SipcapAgent> iterator = iterator(); iterator.hasNext(); )
         {
            SipcapAgent object = iterator.next();
            PbOptional<SipcapHepOptions> hepOptions = object.getConfig().getHepOptions();

            // Same rule as for in-stacks: an empty old name matches agents whose HEP options carry
            // no ins-stack name.
            if (hepOptions.isPresent()
                && object.getConfig().getHepOptions().get().getInsStackName().equals(oldName))
            {
               // Only the ins-stack name changes; the in-stack name and other HEP settings are
               // carried over by the builder.
               hepOptions = PbOptional.of(hepOptions.get().newBuilder().setInsStackName(newName).build());
               SipcapOptions options =
                       object.getConfig().newBuilder()
                               .setHepOptions(hepOptions)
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
       * Removes the HEP ins-stack reference to the specified stack. This method just calls the previously
       * defined {@link #replaceInsStackName(PbOptional, PbOptional)} method with an empty new stack name.
       *
       * @param name
       * The stack name.
       *
       * @throws IllegalArgumentException
       * If the specified stack name is null.
       */
      public void removeInsStackName(CsObjectRecordName name)
      {
         // Clears the ins-stack name of every agent pointing to this stack without removing the
         // agent.
         replaceInsStackName(PbOptional.of(name), PbOptional.empty());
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
         // When an agent is removed, every condition rule operand that names it is cleared, in
         // both the plain and the hysteresis rulesets and for both operands.
         tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
         tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
         tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
         tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      }

      /**
       * {@inheritDoc}
       */
      @SuppressWarnings("Duplicates")
      @Override
      public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
      {
         // The condition builders take optional names, so both names are wrapped here; neither is
         // empty.
         PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
         PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

         // All four operand kinds must be renamed together, or a rule would keep pointing at the
         // old agent name.
         tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
         tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
         tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
         tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      }


      /*
       * Overridden methods.
       */

      /**
       * {@inheritDoc}
       */
      @Override
      SipcapAgentTable build(CsObjectTable table)
      {
         // Freezes this builder's contents into an immutable table attached to the given table.
         return new SipcapAgentTable(table, this);
      }


      /*
       * Constructors.
       */

      /**
       * Creates a new, empty builder for the sip capture agent table.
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
      private Builder(CsObjectTable.Builder tableBuilder, SipcapAgentTable source)
      {
         super(tableBuilder, source);
      }
   }
}
