package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.msgraph.client.MsgraphClient;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;
import de.galberex.xzwo.oauth.client.OauthClient;
import de.galberex.xzwo.oauth.client.OauthClientOptions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A {@link CsSortObjectTable} for {@link OauthClient} objects.
 *
 */
public final class OauthClientTable extends CsSortObjectTable<OauthClient> {

	/**
	 * The name of this sorted set of objects.
	 */
	public static final PbSort SORT = OauthClient.SORT;

	// constructors -----------------------------------------------------------

	private OauthClientTable(final CsObjectTable table,
			final OauthClientTable.Builder builder) {
		// The builder passed here already holds the objects of this sort; the table keeps the
		// enclosing table so the lookup methods can reach other sorts.
		super(table, builder);
	}

	// OauthClientTable ------------------------------------------------------

	@Override
	public final PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds the {@link MsgraphClient}s referencing the specified {@link OauthClient} by its oauth client name to the builder.
	 * @param object the {@link OauthClient}
	 * @param builder the {@link CsObjectTable.Builder}
	 * @throws NullPointerException if the object or the builder are {@code null}
	 */
	public final void addByOauthClientNameReferencingMsgraphClients(final OauthClient object, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// A linear scan over every MsgraphClient, because the oauth client name is stored only on
		// the referencing client.
		for (final MsgraphClient referencingObject : table.msgraphClients()) {
			// A MsgraphClient without an oauth client name is skipped by the isPresent check.
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getOauthClientName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.msgraphClients().add(referencingObject);
			}
		}
	}

	/**
	 * Returns the {@link MsgraphClient}s referencing the specified {@link OauthClient} by its oauth client name in a new {@link CsObjectTable}.
	 * @param object the {@link OauthClient}
	 * @throws NullPointerException if the object is {@code null}
	 */
	public final CsObjectTable getByOauthClientNameReferencingMsgraphClients(final OauthClient object) {
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		// An OauthClient that no MsgraphClient references gives an empty table.
		addByOauthClientNameReferencingMsgraphClients(object, builder);
		return builder.build();
	}

	/**
	 * Adds the objects that are referencing the specified object or that are backend/config objects of the specified object.
	 * @param object the object
	 * @param builder the {@link CsObjectTable.Builder}
	 * @throws NullPointerException if the object or the builder are {@code null}
	 */
	@Override
	public final void addReferencingObjects(final OauthClient object, final CsObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		// The generic referencing objects are added first, then the MsgraphClients that name this
		// OauthClient.
		addByOauthClientNameReferencingMsgraphClients(object, builder);
	}

	@Override
	public final void traverse(final OauthClient object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is recorded before the visitor runs, so cycles end here and each name is
		// visited at most once per walk.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// A false result from the visitor stops the descent; the object stays marked as
			// visited.
			if (visitor.visit(parent, object)) {
				// A missing or unknown http client name gives an absent optional and ends the walk
				// below this object.
				final PbOptional<HttpClient> httpClient = table.httpClients().get(object.getConfig().getHttpClientName());
				if (httpClient.isPresent()) {
					table.httpClients().traverse(httpClient.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	final OauthClientTable.Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return OauthClientTable.Builder.copyOf(tableBuilder, this);
	}

	/**
	 * A {@link CsSortObjectTable.Builder} for {@link OauthClient} objects.
	 *
	 */
	public static final class Builder extends CsSortObjectTable.Builder<OauthClient> {

		// constructors -------------------------------------------------------

		static final OauthClientTable.Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new OauthClientTable.Builder(tableBuilder);
		}

		static final OauthClientTable.Builder copyOf(final CsObjectTable.Builder tableBuilder,
				final OauthClientTable source) {
			return new OauthClientTable.Builder(tableBuilder, source);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final OauthClientTable source) {
			super(tableBuilder, source);
		}

		// CsSortObjectTable.Builder ------------------------------------------

		@Override
		public final PbSort getSort() {
			return OauthClientTable.SORT;
		}

		// OauthClientTable.Builder -----------------------------------------------------

		/**
		 * Replaces the http client name in all {@link OauthClient}s.
		 * <p>
		 * The {@code oldName} has to be set in any {@link OauthClient}.<br>
		 * Otherwise the behavior of this method is undefined.
		 * @param oldName the old {@link CsObjectRecordName}, not optional
		 * @param newName the new {@link CsObjectRecordName}, optional
		 * @throws NullPointerException if the old or the new name are {@code null}
		 */
		public final void replaceHttpClientName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal old and new names need no rewrite, so the scan over all objects is skipped.
			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<OauthClient> iterator = iterator();
			while (iterator.hasNext()) {
				OauthClient object = iterator.next();
				// Comparing whole optionals means an empty oldName matches clients with no http
				// client name set.
				if (object.getConfig().getHttpClientName().equals(oldName)) {
					final OauthClientOptions config = object.getConfig().newBuilder()
							.setHttpClientName(newName)
							.build();
					// Objects are immutable: a new object with the changed config takes the old
					// one's place by name.
					object = object.newBuilder()
							.setConfig(config)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Removes the http client name in all {@link OauthClient}s.
		 * @param name the old name
		 * @throws NullPointerException if the name is {@code null}
		 * @see #replaceHttpClientName(PbOptional, PbOptional)
		 */
		public final void removeHttpClientName(final CsObjectRecordName name) {
			// Removal is a replace with an empty name, which leaves the http client name unset in
			// each matching client.
			replaceHttpClientName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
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

			// MsgraphClients that name this OauthClient lose that reference too.
			tableBuilder.msgraphClients().removeOauthClientName(name);
		}

		@Override
		public final void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// The names are wrapped as present optionals, so a rename always keeps the reference
			// set.
			final PbOptional<CsObjectRecordName> oldOptName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> newOptName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(oldOptName, newOptName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(oldOptName, newOptName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(oldOptName, newOptName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(oldOptName, newOptName);

			// MsgraphClients are renamed too, so they keep pointing at the renamed OauthClient.
			tableBuilder.msgraphClients().replaceOauthClientName(oldOptName, newOptName);
		}

		@Override
		final OauthClientTable build(final CsObjectTable table) {
			return new OauthClientTable(table, this);
		}
	}
}
