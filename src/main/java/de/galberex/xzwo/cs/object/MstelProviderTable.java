package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ms.MsOptions;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.mstel.MstelOptions;
import de.galberex.xzwo.mstel.MstelProvider;
import de.galberex.xzwo.tel.TelStack;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A {@link CsSortObjectTable} for {@link MstelProvider} objects.
 *
 */
public final class MstelProviderTable extends CsSortObjectTable<MstelProvider> {

	/**
	 * The name of this sorted set of objects.
	 */
	public static final PbSort SORT = MstelProvider.SORT;

	// constructors -----------------------------------------------------------

	private MstelProviderTable(final CsObjectTable table,
			final MstelProviderTable.Builder builder) {
		// The builder passed here already holds the objects of this sort; the table keeps the
		// enclosing table so the lookup methods can reach other sorts.
		super(table, builder);
	}

	// MstelProviderTable -----------------------------------------------------

	@Override
	public final PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds the {@link MsProvider}s referencing the specified {@link MstelProvider} by its backend provider name to the builder.
	 * @param object the {@link MstelProvider}
	 * @param builder the {@link CsObjectTable.Builder}
	 * @throws NullPointerException if the object or the builder are {@code null}
	 */
	public final void addByBackendProviderNameReferencingMsProvider(final MstelProvider object,
			final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// A linear scan over every MsProvider; the reference is stored only on the referencing
		// side, so there is no reverse index to consult.
		for (final MsProvider referencingObject : table.msProviders()) {
			// An MsProvider without a backend provider name is skipped by the isPresent check, so
			// an empty name never matches.
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendProviderName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.msProviders().add(referencingObject);
			}
		}
	}

	/**
	 * Returns the {@link MsProvider}s referencing the specified {@link MstelProvider} by its backend provider name in a new {@link CsObjectTable}.
	 * @param object the {@link MstelProvider}
	 * @throws NullPointerException if the object is {@code null}
	 */
	public final CsObjectTable getByBackendProviderNameReferencingMsProvider(final MstelProvider object) {
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		// The result table holds only the matching MsProviders; an object nobody references gives
		// an empty table, not an error.
		addByBackendProviderNameReferencingMsProvider(object, builder);
		return builder.build();
	}

	/**
	 * Adds the objects that are referencing the specified object or that are backend/config objects of the specified object.
	 * @param object the object
	 * @param builder the {@link CsObjectTable.Builder}
	 * @throws NullPointerException if the object or the builder are {@code null}
	 */
	@Override
	public final void addReferencingObjects(final MstelProvider object, final CsObjectTable.Builder builder) {
		// The generic referencing objects are collected first, then the MsProviders that name this
		// object as backend provider are added to the same builder.
		super.addReferencingObjects(object, builder);
		addByBackendProviderNameReferencingMsProvider(object, builder);
	}

	@Override
	public final void traverse(final MstelProvider object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			if (visitor.visit(parent, object)) {
				final PbOptional<TelStack> telStack = table.telStacks().get(object.getConfig().getTelStackName());
				if (telStack.isPresent()) {
					table.telStacks().traverse(telStack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	final MstelProviderTable.Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return MstelProviderTable.Builder.copyOf(tableBuilder, this);
	}

	/**
	 * A {@link CsSortObjectTable.Builder} for {@link MstelProvider} objects.
	 *
	 */
	public static final class Builder extends CsSortObjectTable.Builder<MstelProvider> {

		// constructors -------------------------------------------------------

		static final MstelProviderTable.Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new MstelProviderTable.Builder(tableBuilder);
		}

		static final MstelProviderTable.Builder copyOf(final CsObjectTable.Builder tableBuilder,
				final MstelProviderTable source) {
			return new MstelProviderTable.Builder(tableBuilder, source);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final MstelProviderTable source) {
			super(tableBuilder, source);
		}

		// CsSortObjectTable.Builder ------------------------------------------

		@Override
		public final PbSort getSort() {
			return MstelProviderTable.SORT;
		}

		// MstelProviderTable.Builder -----------------------------------------

		/**
		 * Replaces the telstack name in all {@link MstelProvider}s.
		 * <p>
		 * The {@code oldName} has to be set in any {@link MstelProvider}.<br>
		 * Otherwise the behavior of this method is undefined.
		 * @param oldName the old {@link CsObjectRecordName}, not optional
		 * @param newName the new {@link CsObjectRecordName}, optional
		 * @throws NullPointerException if the old or the new name are {@code null}
		 */
		public final void replaceTelStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal old and new names need no rewrite, so the scan over all objects is skipped.
			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<MstelProvider> iterator = iterator();
			while (iterator.hasNext()) {
				MstelProvider object = iterator.next();
				// Comparing whole optionals means an empty oldName matches objects with no
				// telstack name set.
				if (object.getConfig().getTelStackName().equals(oldName)) {
					final MstelOptions config = object.getConfig().newBuilder()
							.setTelStackName(newName)
							.build();
					// Objects are immutable: the changed config is built into a new object, which
					// then takes the old one's place by name.
					object = object.newBuilder()
							.setConfig(config)
							.build();
					// The replacement happens while the iterator is still running, so replace has
					// to keep the iteration going over the builder's contents.
					replace(object);
				}
			}
		}

		/**
		 * Removes the telstack name in all {@link MstelProvider}s.
		 * @param name the old name
		 * @throws NullPointerException if the name is {@code null}
		 * @see #replaceTelStackName(PbOptional, PbOptional)
		 */
		public final void removeTelStackName(final CsObjectRecordName name) {
			// Removal is a replace with an empty name, which leaves the telstack name unset in
			// each matching object.
			replaceTelStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		// CsSortObjectTable.Builder ------------------------------------------

		@Override
		public final void removeReferences(final CsObjectRecordName name) {
			// Conditions may name this object as operand A or B, in both plain and hysteresis
			// rules, so all four kinds are cleared.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

			// MsProviders point at this sort through their backend stack name, which is cleared
			// along with the condition operands.
			tableBuilder.msProviders().removeBackendStackName(name);
		}

		@Override
		public final void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// The names are wrapped as present optionals, so a rename can never clear a reference.
			final PbOptional<CsObjectRecordName> oldOptName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> newOptName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(oldOptName, newOptName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(oldOptName, newOptName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(oldOptName, newOptName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(oldOptName, newOptName);

			// This keeps MsProviders pointing at the renamed object; leaving it out would leave
			// them with a dangling name.
			tableBuilder.msProviders().replaceBackendStackName(oldOptName, newOptName);
		}

		@Override
		final MstelProviderTable build(final CsObjectTable table) {
			return new MstelProviderTable(table, this);
		}
	}
}
