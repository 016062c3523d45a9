package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervisionAnynodefeMetaData;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervisionOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * An unmodifiable number validation route supervision table. Use the parent
 * {@linkplain ConfigStatusObjectTable} to access other tables.
 * <p>
 * If not explicitly noted, {@code null} values are not allowed. Methods,
 * structures and expressions, that use this class are null-safe by default
 * (assuming a global null-safety configuration)! Internal null-checks are only
 * needed to disable null-safety and are therefore performed at programming
 * errors!
 */
public final class NumberValidationRouteSupervisionTable
		extends ConfigStatusSortObjectTable<NumberValidationRouteSupervision> {

	/**
	 * The {@linkplain PbSort} of this number validation route supervision table. It
	 * is a shortcut for {@linkplain NumberValidationRouteSupervision#SORT}.
	 */
	public static final PbSort SORT = NumberValidationRouteSupervision.SORT;

	/**
	 * Create a table from a {@linkplain NumberValidationRouteSupervisionTable.Builder}.
	 * This is only accessible for the builder.
	 * 
	 * @param table   the parent table
	 * @param builder the builder to copy this table
	 */
	private NumberValidationRouteSupervisionTable(ConfigStatusObjectTable table,
			NumberValidationRouteSupervisionTable.Builder builder) {
		super(table, builder);
	}

	/**
	 * Get the sort of this number validation route supervision table.
	 * 
	 * @return the sort
	 */
	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds the telephony router stacks referencing the given
	 * {@linkplain NumberValidationRouteSupervision} by the supervision names of the
	 * establishment routes of their config.
	 * 
	 * @param object  the object
	 * @param builder the table builder for objects that reference the given object
	 */
	public void addByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(
			NumberValidationRouteSupervision object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Each stack is added at most once per call: the inner loop stops at the first
		// establishment route whose supervision name matches, so a stack with several matching
		// routes is not added again here.
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
				// Routes without a supervision name never match; the presence check guards the
				// get() that follows, and names are compared by equals, not identity.
				if (route.getSupervisionName().isPresent()
						&& object.getName().equals(route.getSupervisionName().get())) {
					builder.telephonyRouterStacks().add(referencingObject);
					// Leaving the route loop after the first match avoids scanning the remaining
					// routes of a stack that is already added.
					break;
				}
			}
		}
	}

	/**
	 * Gets the telephony router stacks referencing the given
	 * {@linkplain NumberValidationRouteSupervision} by the supervision names of the
	 * establishment routes of their config.
	 * 
	 * @param object the object
	 * @return the objects that reference the given object
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(
			NumberValidationRouteSupervision object) {
		// A fresh builder is used so the result holds only the stacks found for this object, never
		// objects from an earlier query.
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds the telephony router stacks referencing the given
	 * {@linkplain NumberValidationRouteSupervision} by the supervision names of the
	 * path-replacement routes of their config.
	 * 
	 * @param object  the object
	 * @param builder the table builder for objects that reference the given object
	 */
	public void addByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(
			NumberValidationRouteSupervision object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Same rule as for establishment routes, applied to the path-replacement routes; a stack
		// referencing the object in both route lists is added once by each method, so the builder
		// receives it twice when both are called.
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
				if (route.getSupervisionName().isPresent()
						&& object.getName().equals(route.getSupervisionName().get())) {
					// At most one add per stack within this call; the break below ends the route
					// scan for this stack.
					builder.telephonyRouterStacks().add(referencingObject);
					break;
				}
			}
		}
	}

	/**
	 * Gets the telephony router stacks referencing the given
	 * {@linkplain NumberValidationRouteSupervision} by the supervision names of the
	 * path-replacement routes of their config.
	 * 
	 * @param object the object
	 * @return the objects that reference the given object
	 */
	public ConfigStatusObjectTable getByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(
			NumberValidationRouteSupervision object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds objects referencing the given {@linkplain NumberValidationRouteSupervision}
	 * object.
	 * 
	 * @param object  the object referenced by other objects
	 * @param builder the table to fill
	 * @throws IllegalArgumentException if the given {@code object} is {@code null}
	 */
	@Override
	public void addReferencingObjects(NumberValidationRouteSupervision object,
			ConfigStatusObjectTable.Builder builder) {
		// The inherited references are collected first, then both kinds of telephony router stack
		// references are added to the same builder.
		super.addReferencingObjects(object, builder);
		addByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);
		addByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);
	}

	/**
	 * Travers this number validation route supervision table starting with the given
	 * object.
	 * 
	 * @param object         the object to start
	 * @param parent         the parent object
	 * @param visitedObjects the set of optional recursion checks, where objects
	 *                       have been already visited
	 * @param visitor        the visitor for each object
	 * @throws IllegalArgumentException if any argument is {@code null}
	 */
	@Override
	public void traverse(NumberValidationRouteSupervision object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is recorded before the visitor runs, so a reference cycle back to this object,
		// or a second path reaching it, stops here instead of recursing forever or visiting twice.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
	
			// A false result from the visitor prunes the walk: the referenced HTTP client and
			// rewrite domain are then not traversed, although this object stays marked as visited.
			if (visitor.visit(parent, object)) {
					
				{
					// A name that does not resolve in the parent table is skipped silently; the
					// walk continues with the rewrite domain.
					PbOptional<HttpClient> httpClient = table.httpClients()
							.get(object.getConfig().getHttpClientName());
					if (httpClient.isPresent()) {
						// This object becomes the parent of the referenced record, and the shared
						// visited set carries cycle detection into the other tables.
						httpClient.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
					}
				}
	
				{
					// Same lookup-and-skip rule for the rewrite domain query name as for the HTTP
					// client above.
					PbOptional<TelephonyRewriteDomain> rewriteDomain = table.telephonyRewriteDomains()
							.get(object.getConfig().getRewriteDomainQueryName());
					if (rewriteDomain.isPresent()) {
						rewriteDomain.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
					}
				}
			}
		}
	}

	/**
	 * Create a builder as a modifiable table for this number validation route
	 * supervision table.
	 * 
	 * @param tableBuilder the new parent builder for the child builder
	 * @return the child builder
	 */
	@Override
	Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	/**
	 * A builder for a modifiable {@link NumberValidationRouteSupervisionTable}.
	 */
	public static final class Builder extends ConfigStatusSortObjectTable.Builder<NumberValidationRouteSupervision> {

		/**
		 * Create a child builder for a modifiable {@link NumberValidationRouteSupervisionTable}.
		 * 
		 * @param tableBuilder the parent builder for the child builder
		 * @return the child builder
		 */
		static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		/**
		 * Create a child builder, initialized with a {@linkplain NumberValidationRouteSupervisionTable}.
		 * 
		 * @param tableBuilder the parent builder for the child builder
		 * @param source       the source to initialize the child builder
		 * @return the child builder
		 */
		static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, NumberValidationRouteSupervisionTable source) {
			return new Builder(tableBuilder, source);
		}

		/**
		 * Create a child builder builder for a modifiable {@link NumberValidationRouteSupervisionTable}
		 * for the given parent builder to be filled via its builder methods.
		 * 
		 * @param tableBuilder the table builder
		 */
		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		/**
		 * Create a child builder builder for a modifiable {@link NumberValidationRouteSupervisionTable}
		 * for the given parent builder, initialized with the given table.
		 * 
		 * @param tableBuilder the table builder or the parent
		 * @param source       the source object to copy
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		private Builder(ConfigStatusObjectTable.Builder tableBuilder, NumberValidationRouteSupervisionTable source) {
			super(tableBuilder, source);
		}

		/**
		 * Get the sort of this number validation route supervision table builder.
		 * 
		 * @return the sort
		 */
		@Override
		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Creates a number validation route supervision and fills it into this table and,
		 * for the objects it references, into other tables.
		 * 
		 * @param options the options
		 * @return the created number validation route supervision
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		@Override
		public NumberValidationRouteSupervision createGraph(ObjectGraphOptions options) {
			return createGraph(options, PbDefaultable.getDefault());
		}

		/**
		 * Creates a number validation route supervision and fills it into this table and,
		 * for the objects it references, into other tables.
		 * <ol>
		 * <li>Creates the HTTP client, if no HTTP client name is given
		 * <li>Creates the number validation route supervision
		 * </ol>
		 * 
		 * @param options        the options
		 * @param httpClientName the explicitly set HTTP client name or the default to
		 *                       create a new HTTP client
		 * @return the created number validation route supervision
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		public NumberValidationRouteSupervision createGraph(ObjectGraphOptions options,
				PbDefaultable<PbOptional<CsObjectRecordName>> httpClientName) {
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(httpClientName, "httpClientName");

			NumberValidationRouteSupervisionOptions.Builder config = 
					NumberValidationRouteSupervisionOptions.Builder.newInstance();
			// Only the default marker creates a new HTTP client graph in the parent builder; an
			// explicit value, even an empty Optional, is used as given, so no client is created
			// then.
			if (httpClientName.isDefault()) {
				HttpClient httpClient = tableBuilder.httpClients().createGraph(options);
				config.setHttpClientName(httpClient.getName());
			} else {
				config.setHttpClientName(httpClientName.get());
			}
			
			// Each call makes a new UUID name, so repeated calls with the same options add
			// distinct objects rather than replacing one.
			NumberValidationRouteSupervision object = NumberValidationRouteSupervision.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(NumberValidationRouteSupervisionAnynodefeMetaData.Builder.newInstance()
							.setGeneratedBy(options.getGeneratedBy())
							.build())
					.setConfig(config.build())
					.build();
			// The object is added only after its HTTP client exists in the parent builder, so the
			// name it references already resolves there.
			add(object);
			return object;
		}

		/**
		 * Creates a number validation route supervision and fills it into this table without further
		 * creating other objects, that would be necessary for a valid configuration, e. g., referenced
		 * objects. Prefer to use any other {@linkplain #createGraph(ObjectGraphOptions)} method!
		 * 
		 * @param comment the comment
		 * @param visible the visible
		 * @param enabled the enabled
		 * @return the created number validation route supervision
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		@Override
		public NumberValidationRouteSupervision createDetached(String comment, boolean visible, boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");
			// Unlike createGraph, no HTTP client is created and no config or metadata is set here;
			// the object's references stay as the object builder leaves them.
			NumberValidationRouteSupervision object = NumberValidationRouteSupervision.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment)
					.setVisible(visible)
					.setEnabled(enabled)
					.build();
			add(object);
			return object;
		}

		/**
		 * Replace the HTTP client name by the other name globally of this number validation route supervision table.
		 * 
		 * @param oldName the HTTP client name
		 * @param newName the replacement name
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		public void replaceHttpClientName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal names mean nothing to change, so the loop and the rebuild of every matching
			// object are skipped.
			if (newName.equals(oldName)) {
				return;
			}
			
			// Objects are immutable; each matching one is rebuilt with the new name and swapped in
			// through replace under the same record name.
			for (NumberValidationRouteSupervision object : this) {
				if (object.getConfig().getHttpClientName().equals(oldName)) {
					NumberValidationRouteSupervisionOptions options = object.getConfig().newBuilder()
							.setHttpClientName(newName)
							.build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Remove the HTTP client name globally of this number validation route supervision table.
		 * 
		 * @param name the HTTP client name
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		public void removeHttpClientName(CsObjectRecordName name) {
			// Removing is replacing with an empty name, so matching objects keep existing but
			// reference no HTTP client.
			replaceHttpClientName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Replace the rewrite domain query name by the other name globally of this number validation route supervision table.
		 * 
		 * @param oldName the rewrite domain name
		 * @param newName the replacement name
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		public void replaceRewriteTableName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (NumberValidationRouteSupervision object : this) {
				if (object.getConfig().getRewriteDomainQueryName().equals(oldName)) {
					NumberValidationRouteSupervisionOptions options = object.getConfig().newBuilder()
							.setRewriteDomainQueryName(newName)
							.build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Remove the rewrite domain query name globally of this number validation route supervision table.
		 * 
		 * @param name the rewrite domain name
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		public void removeRewriteTableName(CsObjectRecordName name) {
			replaceRewriteTableName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Removes the references to the given number validation route supervision name
		 * from the conditions and telephony router stacks tables.
		 * 
		 * @param name the removed name
		 */
		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Conditions may use this object's name as operand A or B in both normal and
			// hysteresis rule sets; all four places, plus both route lists of the router stacks,
			// must be cleared or dangling names stay behind.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.telephonyRouterStacks().removeEstablishmentRouteSupervisionName(name);
			tableBuilder.telephonyRouterStacks().removePathReplacementRouteSupervisionName(name);
		}
		
		/**
		 * Replaces the references to the old number validation route supervision name by
		 * the new name in the conditions and telephony router stacks tables.
		 * 
		 * @param oldName      the old name
		 * @param newName      the replacement name
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// The other tables take optional names, so both names are wrapped once and the same
			// pair is used for all six replacements.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteSupervisionName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteSupervisionName(optOldName, optNewName);
		}

		/**
		 * Create an unmodifiable {@linkplain NumberValidationRouteSupervisionTable} from
		 * this builder for the given parent.
		 * 
		 * @param table the parent
		 * @return the unmodifiable {@linkplain NumberValidationRouteSupervisionTable}
		 */
		@Override
		NumberValidationRouteSupervisionTable build(ConfigStatusObjectTable table) {
			// The parent table is passed in so lookups such as those in traverse resolve against
			// the finished sibling tables.
			return new NumberValidationRouteSupervisionTable(table, this);
		}

	}

}
