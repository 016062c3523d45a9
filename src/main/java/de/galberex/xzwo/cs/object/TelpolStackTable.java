package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telpol.TelpolOptions;
import de.galberex.xzwo.telpol.TelpolStack;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The table for TELPOL stacks.
 */
public final class TelpolStackTable extends CsSortObjectTable<TelpolStack>
{
	// -------------------------------------------------------------------------
	// CONSTANTS
	// -------------------------------------------------------------------------

	/**
	 * The object type used by this table.
	 */
	public final static PbSort SORT = TelpolStack.SORT;

	// -------------------------------------------------------------------------
	// PRIVATE METHODS
	// -------------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param	table
	 *         	The encompassing object table.
	 * @param builder
	 *         	The builder for this object.
	 */
	private TelpolStackTable(CsObjectTable table, TelpolStackTable.Builder builder)
	{
		super(table, builder);
	}

	// -------------------------------------------------------------------------
	// MANDATORY METHODS
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	// -------------------------------------------------------------------------
	// PUBLIC METHODS
	// -------------------------------------------------------------------------

	/**
	 * Adds all the TEL stacks that reference the given object.
	 *
	 * @param  object
	 *         The given object.
	 * @param  builder
	 *         The builder to be used for the result.
	 */
	public void addByBackendStackNameReferencingTelStacks(TelpolStack object,
			CsObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelStack referencingObject : table.telStacks())
		{
			PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig().getBackendStackName();

			// A TEL stack with an empty backend stack name is skipped; only an exact name match
			// counts as a reference.
			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.telStacks().add(referencingObject);
			}
		}
	}

	/**
	 * @return The objects that reference the given object directly.
	 *
	 * @param  object
	 *         The given object.
	 */
	public CsObjectTable getByBackendStackNameReferencingTelStacks(
			TelpolStack object)
	{
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		addByBackendStackNameReferencingTelStacks(object, builder);
		return builder.build();
	}

	// -------------------------------------------------------------------------
	// OVERRIDDEN METHODS
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addReferencingObjects(TelpolStack object,
			CsObjectTable.Builder builder)
	{
		// The superclass's referencing objects are collected first, then TEL stacks naming this
		// stack as backend.
		super.addReferencingObjects(object, builder);
		addByBackendStackNameReferencingTelStacks(object, builder);
	}	
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void traverse(TelpolStack object,
			PbOptional<CsObjectRecord<?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			CsObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		
		// The name is marked visited before the visitor is called, so cycles through TEL stacks
		// end here.
		if (!visitedObjects.contains(object.getName()))
		{
			visitedObjects.add(object.getName());
			
			// A false return from the visitor stops descent into the referenced TEL stack.
			if (visitor.visit(parent, object))
			{
				PbOptional<TelStack> telStack =
						table.telStacks().get(object.getConfig().getTelStackName());
				
				// A missing or unresolved TEL stack name is skipped, not reported as an error.
				if (telStack.isPresent())
				{
					table.telStacks().traverse(
							telStack.get(), PbOptional.of(object),
							visitedObjects, visitor);
				}
			}
		}
	}
	
	/**
	 * Returns a new table builder.
	 */
	TelpolStackTable.Builder newBuilder(CsObjectTable.Builder tableBuilder)
	{
		return TelpolStackTable.Builder.copyOf(tableBuilder, this);
	}

	// -------------------------------------------------------------------------
	// SUBCLASSES
	// -------------------------------------------------------------------------

	/**
	 * The builder for TELPOL stacks.
	 */
	public static final class Builder
		extends CsSortObjectTable.Builder<TelpolStack>
	{
		// ---------------------------------------------------------------------
		// CONSTRUCTION METHODS
		// ---------------------------------------------------------------------

		/**
		 * @return a new instance of this class.
		 */
		static TelpolStackTable.Builder newInstance(CsObjectTable.Builder tableBuilder)	
		{
			return new TelpolStackTable.Builder(tableBuilder);
		}

		/**
		 * @param object The given object to be copied
		 * @return a new instance of this class.
		 */
		static TelpolStackTable.Builder copyOf(CsObjectTable.Builder tableBuilder,
				TelpolStackTable object)
		{
			return new TelpolStackTable.Builder(tableBuilder, object);
		}

		/**
		 * Constructor.
		 *
		 * @param	tableBuilder
		 *         	The builder for the encompassing object table.
		 */
		private Builder(CsObjectTable.Builder tableBuilder)
		{
			super(tableBuilder);
		}

		/**
		 * Constructor.
		 *
		 * @param  object
		 *         The table being copied from.
		 * @param	tableBuilder
		 *         	The builder for the encompassing object table.
		 */
		private Builder(CsObjectTable.Builder tableBuilder,
				TelpolStackTable object)
		{
			super(tableBuilder, object);
		}

		// ---------------------------------------------------------------------
		// MANDATORY METHODS
		// ---------------------------------------------------------------------
		
		/**
		 * The object type used by this table.
		 */
		@Override
		public PbSort getSort()
		{
			return SORT;
		}

		// ---------------------------------------------------------------------
		// PUBLIC METHODS
		// ---------------------------------------------------------------------

		/**
		 * Replaces all occurrences of a certain TEL stack name with another.
		 *
		 * @param oldName The old name.
		 * @param newName The new name.
		 */
		public void replaceTelStackName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			// Identical old and new optionals, including both empty, skip the loop. Otherwise
			// every stack whose TEL stack name equals oldName is rebuilt and replaced.
			if (!newName.equals(oldName))
			{
				for (Iterator<TelpolStack> iterator = iterator(); iterator.hasNext(); )
				{
					TelpolStack object = iterator.next();
					
					// An empty oldName matches stacks with no TEL stack, so newName would be
					// assigned to all of them.
					if (object.getConfig().getTelStackName().equals(oldName))
					{
						TelpolOptions options =
								object.getConfig().newBuilder().setTelStackName(newName).build();
						
						object = object.newBuilder().setConfig(options).build();
						replace(object);
					}
				}
			}
		}

		/**
		 * Removes all occurrences of a certain TEL stack name.
		 *
		 * The referencing objects are not removed!
		 *
		 * @param name The name to be removed.
		 */
		public void removeTelStackName(CsObjectRecordName name)
		{
			// Only the reference is cleared; both the TEL stack and this stack stay in their
			// tables.
			replaceTelStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void removeReferences(CsObjectRecordName name)
		{
			// Removal clears this name from both operands of ruleset and hysteresis ruleset rules,
			// and from TEL stack backend references. Rules and TEL stacks are kept.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

			tableBuilder.telStacks().removeBackendStackName(name);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName,
				CsObjectRecordName newName)
		{
			// Present optionals on both sides mean only references holding oldName are rewritten
			// to newName.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

			tableBuilder.telStacks().replaceBackendStackName(optOldName, optNewName);
		}

		/**
		 * Returns a new table.
		 */
		@Override
		TelpolStackTable build(CsObjectTable table)
		{
			return new TelpolStackTable(table, this);
		}
	}
}
