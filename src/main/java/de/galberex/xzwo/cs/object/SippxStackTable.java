/*
 * Keeps the SippxStack objects of a larger CsObjectTable, walks the objects that each stack refers
 * to, and, through its Builder, rewrites or clears the names stacks use for those references.
 * traverse marks a stack as visited and passes it to the visitor. If the visitor returns true, it
 * descends through the table into the stack's condition, then its primary side stack and routes,
 * then its secondary side stack and routes, giving the stack as parent each time. A Builder is
 * created empty by newInstance or seeded from an existing table by newBuilder/copyOf, changed
 * through its replace and remove methods, and turned into a new table by build. removeReferences
 * and replaceReferences update the condition rules that name a stack, not the stacks themselves.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.sippx.SippxOptions;
import de.galberex.xzwo.sippx.SippxSideOptions;
import de.galberex.xzwo.sippx.SippxSideRoute;
import de.galberex.xzwo.sippx.SippxSideRouteList;
import de.galberex.xzwo.sippx.SippxStack;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.sipst.SipstStack;

import java.util.HashSet;
import java.util.Iterator;

public final class SippxStackTable extends CsSortObjectTable<SippxStack> {

	/**
	 * The same sort as SippxStack; both getSort methods return it.
	 */
	public static final PbSort SORT = SippxStack.SORT;

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds nothing beyond what the superclass adds for this sort.
	 */
	@Override
	public void addReferencingObjects(final SippxStack object, final CsObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
	}

	/**
	 * Depth-first walk, with visitedObjects shared across the whole walk.
	 */
	@Override
	public void traverse(final SippxStack object, final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is recorded before the visitor runs, so a chain of references that leads back
		// to this stack ends here instead of looping.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());

			// A false answer prunes the walk: no referenced object below this stack is visited,
			// but the stack stays marked in visitedObjects.
			if (!visitor.visit(parent, object)) {
				return;
			}

			// A reference that resolves to nothing is skipped rather than reported, so dangling
			// names do not stop the walk.
			final PbOptional<CsCondition> redirectCsCondition =
					table.csConditions().get(object.getConfig().getCsConditionName());
			if (redirectCsCondition.isPresent()) {
				table.csConditions().traverse(redirectCsCondition.get(), PbOptional.of(object), visitedObjects, visitor);
			}

			// Primary side comes before secondary, so the visitor sees condition, primary stack,
			// primary routes, secondary stack, secondary routes in that order.
			final PbOptional<SipstStack> primarySipstStack =
					table.sipstStacks().get(object.getConfig().getPrimarySideOptions().getSipstStackName());
			if (primarySipstStack.isPresent()) {
				table.sipstStacks().traverse(primarySipstStack.get(), PbOptional.of(object), visitedObjects, visitor);
			}
			// Each route entry is resolved by its own name; unresolved entries are skipped one by
			// one.
			for (final SippxSideRoute route : object.getConfig().getPrimarySideOptions().getRoutes()) {
				final PbOptional<SiprtRoute> primarySiprtRoute = table.siprtRoutes().get(route.getSiprtRouteName());
				if (primarySiprtRoute.isPresent()) {
					table.siprtRoutes().traverse(primarySiprtRoute.get(), PbOptional.of(object), visitedObjects,
							visitor);
				}
			}

			final PbOptional<SipstStack> secondarySipstStack =
					table.sipstStacks().get(object.getConfig().getSecondarySideOptions().getSipstStackName());
			if (secondarySipstStack.isPresent()) {
				table.sipstStacks().traverse(secondarySipstStack.get(), PbOptional.of(object), visitedObjects, visitor);
			}
			for (final SippxSideRoute route : object.getConfig().getSecondarySideOptions().getRoutes()) {
				final PbOptional<SiprtRoute> secondarySiprtRoute = table.siprtRoutes().get(route.getSiprtRouteName());
				if (secondarySiprtRoute.isPresent()) {
					table.siprtRoutes().traverse(secondarySiprtRoute.get(), PbOptional.of(object), visitedObjects,
							visitor);
				}
			}
		}
	}

	/**
	 * Private, so new tables come only from Builder.build.
	 */
	private SippxStackTable(final CsObjectTable table, final Builder builder) {
		super(table, builder);
	}

	/**
	 * Returns a builder seeded with this table's stacks and bound to the given table builder.
	 */
	Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<SippxStack> {

		static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(final CsObjectTable.Builder tableBuilder, final SippxStackTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final SippxStackTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Rebuilds every stack whose condition name equals oldName. Both arguments are optionals,
		 * so an empty oldName matches stacks with no condition. Equal arguments return early with
		 * nothing changed.
		 */
		public void replaceCsConditionName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			// A matching stack is rebuilt in three steps: new options with the new name, a new
			// stack holding those options, then replace to store it in this builder.
			for (final Iterator<SippxStack> iterator = iterator(); iterator.hasNext(); /* nothing here */) {
				SippxStack object = iterator.next();

				if (object.getConfig().getCsConditionName().equals(oldName)) {
					final SippxOptions options = object.getConfig().newBuilder().setCsConditionName(newName).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Removal is a replace with empty, so stacks that named this condition end up with no
		 * condition name.
		 */
		public void removeCsConditionName(final CsObjectRecordName name) {
			replaceCsConditionName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Same pattern as the condition rename, applied only to the primary side's stack name; all
		 * other options of a stack are carried over.
		 */
		public void replacePrimarySideSipstStackNameName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (final Iterator<SippxStack> iterator = iterator(); iterator.hasNext(); /* nothing here */) {
				SippxStack object = iterator.next();

				if (object.getConfig().getPrimarySideOptions().getSipstStackName().equals(oldName)) {
					final SippxSideOptions sideOptions = object.getConfig().getPrimarySideOptions().newBuilder()
							.setSipstStackName(newName).build();
					final SippxOptions options =
							object.getConfig().newBuilder().setPrimarySideOptions(sideOptions).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Clears the primary side's stack name wherever it equals name.
		 */
		public void removePrimarySideSipstStackNameName(final CsObjectRecordName name) {
			replacePrimarySideSipstStackNameName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Rewrites every primary side route entry whose name equals oldName, keeping list order
		 * and leaving other entries as they were. For example, routes A, B, A with oldName A and
		 * newName C become C, B, C.
		 */
		public void replacePrimarySideSiprtRouteNameName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (final Iterator<SippxStack> iterator = iterator(); iterator.hasNext(); /* nothing here */) {
				SippxStack object = iterator.next();

				// A new route list is built for each stack, but replace is only called if at least
				// one entry changed.
				boolean modified = false;
				final SippxSideRouteList.Builder routesBuilder = SippxSideRouteList.Builder.newInstance();
				for (final SippxSideRoute route : object.getConfig().getPrimarySideOptions().getRoutes()) {
					if (route.getSiprtRouteName().equals(oldName)) {
						routesBuilder.add(route.newBuilder().setSiprtRouteName(newName).build());
						modified = true;
					} else {
						routesBuilder.add(route);
					}
				}

				if (modified) {
					final SippxOptions options = object.getConfig().newBuilder().setPrimarySideOptions(
							object.getConfig().getPrimarySideOptions().newBuilder().setRoutes(routesBuilder.build())
									.build()).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * The route entries stay in the list with an empty name; they are not dropped.
		 */
		public void removePrimarySideSiprtRouteNameName(final CsObjectRecordName name) {
			replacePrimarySideSiprtRouteNameName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Mirror of the primary side stack rename, applied to the secondary side.
		 */
		public void replaceSecondarySideSipstStackNameName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (final Iterator<SippxStack> iterator = iterator(); iterator.hasNext(); /* nothing here */) {
				SippxStack object = iterator.next();

				if (object.getConfig().getSecondarySideOptions().getSipstStackName().equals(oldName)) {
					final SippxSideOptions sideOptions = object.getConfig().getSecondarySideOptions().newBuilder()
							.setSipstStackName(newName).build();
					final SippxOptions options =
							object.getConfig().newBuilder().setSecondarySideOptions(sideOptions).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeSecondarySideSipstStackNameName(final CsObjectRecordName name) {
			replaceSecondarySideSipstStackNameName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Mirror of the primary side route rename, applied to the secondary side.
		 */
		public void replaceSecondarySideSiprtRouteNameName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (final Iterator<SippxStack> iterator = iterator(); iterator.hasNext(); /* nothing here */) {
				SippxStack object = iterator.next();

				boolean modified = false;
				final SippxSideRouteList.Builder routesBuilder = SippxSideRouteList.Builder.newInstance();
				for (final SippxSideRoute route : object.getConfig().getSecondarySideOptions().getRoutes()) {
					if (route.getSiprtRouteName().equals(oldName)) {
						routesBuilder.add(route.newBuilder().setSiprtRouteName(newName).build());
						modified = true;
					} else {
						routesBuilder.add(route);
					}
				}

				if (modified) {
					final SippxOptions options = object.getConfig().newBuilder().setSecondarySideOptions(
							object.getConfig().getSecondarySideOptions().newBuilder().setRoutes(routesBuilder.build())
									.build()).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * As on the primary side, matching route entries stay with an empty name.
		 */
		public void removeSecondarySideSiprtRouteNameName(final CsObjectRecordName name) {
			replaceSecondarySideSiprtRouteNameName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * When a stack named name is removed, clears that name from operand A and operand B of
		 * both the plain and the hysteresis ruleset rules in the conditions; this builder's own
		 * stacks are not touched.
		 */
		@Override
		public void removeReferences(final CsObjectRecordName name) {
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
		}

		/**
		 * Wraps both names in optionals so the optional-based replacers of the conditions can be
		 * reused for all four operand slots.
		 */
		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
		}

		/**
		 * Creates the table from this builder's current content, bound to the given table.
		 */
		@Override
		SippxStackTable build(final CsObjectTable table) {
			return new SippxStackTable(table, this);
		}
	}
}
