package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.numvalrt.Numvalrt;
import de.galberex.xzwo.numvalrt.NumvalrtOptions;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.telrt.route.TelrtRouteSvOptions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A {@link CsSortObjectTable} for {@link Numvalrt} objects.
 *
 */
public final class NumvalrtTable extends CsSortObjectTable<Numvalrt> {

	/**
	 * The name of this sorted set of objects.
	 */
	public static final PbSort SORT = Numvalrt.SORT;

	// constructors -----------------------------------------------------------

	private NumvalrtTable(final CsObjectTable table,
			final NumvalrtTable.Builder builder) {
		// The builder passed here already holds the objects of this sort; the table keeps the
		// enclosing table so the lookup methods can reach other sorts.
		super(table, builder);
	}

	// NumvalrtTable ------------------------------------------------------

	@Override
	public final PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds the {@link TelrtRouteSv}s referencing the specified {@link Numvalrt} by its backend name to the builder.
	 * @param object the {@link Numvalrt}
	 * @param builder the {@link CsObjectTable.Builder}
	 * @throws NullPointerException if the object or the builder are {@code null}
	 */
	public final void addByBackendNameReferencingTelrtRouteSv(final Numvalrt object, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// A linear scan over every TelrtRouteSv, because the backend name is stored only on the
		// referencing route.
		for (final TelrtRouteSv referencingObject : table.telrtRouteSvs()) {
			// A route without a backend name is skipped by the isPresent check and is never
			// counted as a reference.
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telrtRouteSvs().add(referencingObject);
			}
		}
	}

	/**
	 * Returns the {@link TelrtRouteSv}s referencing the specified {@link Numvalrt} by its backend name in a new {@link CsObjectTable}.
	 * @param object the {@link Numvalrt}
	 * @throws NullPointerException if the object is {@code null}
	 */
	public final CsObjectTable getByBackendNameReferencingTelrtRouteSv(final Numvalrt object) {
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		// A Numvalrt that no route references gives an empty table.
		addByBackendNameReferencingTelrtRouteSv(object, builder);
		return builder.build();
	}

	/**
	 * Adds the objects that are referencing the specified object or that are backend/config objects of the specified object.
	 * @param object the object
	 * @param builder the {@link CsObjectTable.Builder}
	 * @throws NullPointerException if the object or the builder are {@code null}
	 */
	@Override
	public final void addReferencingObjects(final Numvalrt object, final CsObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		// The generic referencing objects are added first, then the routes that use this Numvalrt
		// as backend.
		addByBackendNameReferencingTelrtRouteSv(object, builder);
	}

	@Override
	public final void traverse(final Numvalrt object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is recorded before the visitor runs, so a cycle that leads back here stops at
		// once instead of recursing without end.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// A false result from the visitor stops the descent below this object; the object
			// stays marked as visited anyway.
			if (visitor.visit(parent, object)) {
				// A missing or unknown http client name gives an absent optional and is skipped,
				// not treated as an error.
				final PbOptional<HttpClient> httpClient = table.httpClients().get(object.getConfig().getHttpClientName());
				if (httpClient.isPresent()) {
					// This object becomes the parent of the http client, so the visitor sees which
					// Numvalrt led to it.
					table.httpClients().traverse(httpClient.get(), PbOptional.of(object), visitedObjects, visitor);
				}
				// The rewrite domain is visited after the http client; an object already reached
				// through the client is not visited a second time.
				final PbOptional<TelRewriteDomain> rewriteDomain = table.telRewriteDomains().get(object.getConfig().getRewriteDomainQueryName());
				if (rewriteDomain.isPresent()) {
					table.telRewriteDomains().traverse(rewriteDomain.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	final NumvalrtTable.Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return NumvalrtTable.Builder.copyOf(tableBuilder, this);
	}

	/**
	 * A {@link CsSortObjectTable.Builder} for {@link Numvalrt} objects.
	 *
	 */
	public static final class Builder extends CsSortObjectTable.Builder<Numvalrt> {

		// constructors -------------------------------------------------------

		static final NumvalrtTable.Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new NumvalrtTable.Builder(tableBuilder);
		}

		static final NumvalrtTable.Builder copyOf(final CsObjectTable.Builder tableBuilder,
				final NumvalrtTable source) {
			return new NumvalrtTable.Builder(tableBuilder, source);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final NumvalrtTable source) {
			super(tableBuilder, source);
		}

		// CsSortObjectTable.Builder ------------------------------------------

		@Override
		public final PbSort getSort() {
			return NumvalrtTable.SORT;
		}

		// NumvalrtTable.Builder -----------------------------------------------

		/**
		 * Replaces the http client name in all {@link Numvalrt}s.
		 * <p>
		 * The {@code oldName} has to be set in any {@link Numvalrt}.<br>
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

			final Iterator<Numvalrt> iterator = iterator();
			while (iterator.hasNext()) {
				Numvalrt object = iterator.next();
				// Comparing whole optionals means an empty oldName matches objects with no http
				// client name set.
				if (object.getConfig().getHttpClientName().equals(oldName)) {
					final NumvalrtOptions config = object.getConfig().newBuilder().setHttpClientName(newName).build();
					// Objects are immutable: a new object with the changed config takes the old
					// one's place by name.
					object = object.newBuilder().setConfig(config).build();
					replace(object);
				}
			}
		}

		/**
		 * Removes the http client name in all {@link Numvalrt}s.
		 * @param name the old name
		 * @throws NullPointerException if the name is {@code null}
		 * @see #replaceHttpClientName(PbOptional, PbOptional)
		 */
		public final void removeHttpClientName(final CsObjectRecordName name) {
			// Removal is a replace with an empty name, which leaves the http client name unset in
			// each matching object.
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

			// Routes that use this Numvalrt as backend lose their backend name along with the
			// condition operands.
			tableBuilder.telrtRouteSvs().removeBackendName(name);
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

			// Routes are renamed too; without this they would keep pointing at the old name.
			tableBuilder.telrtRouteSvs().replaceBackendName(oldOptName, newOptName);
		}

		@Override
		final NumvalrtTable build(final CsObjectTable table) {
			return new NumvalrtTable(table, this);
		}
	}
}
