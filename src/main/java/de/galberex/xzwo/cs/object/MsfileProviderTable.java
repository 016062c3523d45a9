package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ms.MsOptions;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.msfile.MsfileProvider;

import java.util.HashSet;

/**
 * An immutable table containing MsfileProvider objects and their relations to other objects.
 *
 * <p>
 * Incoming links: MsProviders refer to an MsfileProvider by their backend provider name,
 * and conditions by their operand object names.
 * </p>
 */
public final class MsfileProviderTable extends CsSortObjectTable<MsfileProvider>
{
	public static final PbSort SORT = MsfileProvider.SORT;

	private MsfileProviderTable(CsObjectTable table, MsfileProviderTable.Builder builder)
	{
		super(table, builder);
	}

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	/**
	 * The method adds all MsProviders referencing the object by their backend
	 * provider name to the builder.
	 *
	 * @see #getByBackendProviderNameReferencingMsProvider(MsfileProvider)
	 *
	 * @param object the msfileProvider
	 * @param builder the destination table builder
	 */
	public void addByBackendProviderNameReferencingMsProvider(MsfileProvider object,
		CsObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Only MsProviders can point at a file provider, through their backend provider name.
		for (MsProvider referencingObject : this.table.msProviders()) {
			MsOptions msProviderOptions = referencingObject.getConfig();
			//Match object reference as constraints
			PbOptional<CsObjectRecordName> nameUnchecked = msProviderOptions
				.getBackendProviderName();
			// Providers with an unset backend name never match.
			if (!nameUnchecked.isPresent()) {
				continue;
			}

			// The same backend name may also resolve to an audio or tel provider; this method
			// checks only the name and not which table MsProvider traversal would pick.
			if (object.getName().equals(nameUnchecked.get())) {
				builder.msProviders().add(referencingObject);
			}
		}
	}

	/**
	 * The method returns all MsProviders referencing the object by their backend
	 * provider name.
	 *
	 * @see #addByBackendProviderNameReferencingMsProvider(MsfileProvider, CsObjectTable.Builder)
	 *
	 *<p>
	 * NOTE: this method builds a new object instance.
	 *</p>
	 * @param object the msfileProvider
	 * @return the referencing objects
	 */
	public CsObjectTable getByBackendProviderNameReferencingMsProvider(MsfileProvider object)
	{
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		this.addByBackendProviderNameReferencingMsProvider(object, builder);

		return builder.build();
	}

	/**
	 * The method adds all objects referencing the object to the builder.
	 *
	 * @param object the msfileProvider
	 * @param builder the destination table builder
	 */
	@Override
	public void addReferencingObjects(MsfileProvider object, CsObjectTable.Builder builder)
	{
		super.addReferencingObjects(object, builder);

		// The base call collects the shared incoming links such as conditions; this adds the
		// MsProviders that name this file provider as backend.
		this.addByBackendProviderNameReferencingMsProvider(object, builder);
	}

	@Override
	public void traverse(MsfileProvider object, PbOptional<CsObjectRecord<?>> parent,
		HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			visitor.visit(parent, object);
		}
	}

	MsfileProviderTable.Builder newBuilder(CsObjectTable.Builder tableBuilder)
	{
		return MsfileProviderTable.Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<MsfileProvider>
	{
		static MsfileProviderTable.Builder newInstance(CsObjectTable.Builder tableBuilder)
		{
			return new MsfileProviderTable.Builder(tableBuilder);
		}

		static MsfileProviderTable.Builder copyOf(CsObjectTable.Builder tableBuilder, MsfileProviderTable source)
		{
			return new MsfileProviderTable.Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder)
		{
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, MsfileProviderTable source)
		{
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort()
		{
			return MsfileProviderTable.SORT;
		}

		//CHECKSTYLE:OFF ExecutableStatementCount
		@Override
		public void removeReferences(CsObjectRecordName name)
		{
			// Operand A and B of both plain and hysteresis condition rules may name this provider,
			// so each one is cleared.
			this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

			// Referencing MsProviders keep existing with an empty backend provider name rather
			// than being removed.
			this.tableBuilder.msProviders().removeBackendStackName(name);
		}
		//CHECKSTYLE:ON ExecutableStatementCount

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
		{
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

			// Renaming rewrites the backend provider name in every MsProvider that used the old
			// name.
			this.tableBuilder.msProviders().replaceBackendStackName(optOldName, optNewName);
		}

		@Override
		MsfileProviderTable build(CsObjectTable table)
		{
			return new MsfileProviderTable(table, this);
		}
	}
}
