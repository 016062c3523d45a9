package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.server.HttpServer;
import de.galberex.xzwo.provisioning.server.ProvisioningServer;
import de.galberex.xzwo.provisioning.server.ProvisioningServerOptions;
import de.galberex.xzwo.sipreg.SipregStack;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A {@link CsSortObjectTable} for {@link ProvisioningServer} objects.
 *
 */
public final class ProvisioningServerTable extends CsSortObjectTable<ProvisioningServer> {

	/**
	 * The name of this sorted set of objects.
	 */
	public static final PbSort SORT = ProvisioningServer.SORT;

	// constructors -----------------------------------------------------------

	private ProvisioningServerTable(final CsObjectTable table,
			final ProvisioningServerTable.Builder builder) {
		// The builder passed here already holds the objects of this sort; the table keeps the
		// enclosing table so the lookup methods can reach other sorts.
		super(table, builder);
	}

	// ProvisioningServerTable -----------------------------------------------------

	@Override
	public final PbSort getSort() {
		return SORT;
	}

	/**
	 * No addReferencingObjects override exists here, so only the inherited referencing objects are
	 * collected for this sort.
	 */
	@Override
	public final void traverse(final ProvisioningServer object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is recorded before the visitor runs, so cycles end here and each name is
		// visited at most once per walk.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// A false result from the visitor stops the descent to both the sipreg stack and the
			// http server.
			if (visitor.visit(parent, object)) {
				// The sipreg stack is visited before the http server; anything reached through the
				// stack is marked visited, so the server's walk skips it.
				final PbOptional<SipregStack> sipregStack = table.sipregStacks().get(object.getConfig().getSipregStackName());
				if (sipregStack.isPresent()) {
					table.sipregStacks().traverse(sipregStack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
				// A missing or unknown http server name gives an absent optional and is skipped.
				final PbOptional<HttpServer> httpServer = table.httpServers().get(object.getConfig().getHttpServerName());
				if (httpServer.isPresent()) {
					table.httpServers().traverse(httpServer.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	final ProvisioningServerTable.Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return ProvisioningServerTable.Builder.copyOf(tableBuilder, this);
	}

	/**
	 * A {@link CsSortObjectTable.Builder} for {@link ProvisioningServer} objects.
	 *
	 */
	public static final class Builder extends CsSortObjectTable.Builder<ProvisioningServer> {

		// constructors -------------------------------------------------------

		static final ProvisioningServerTable.Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new ProvisioningServerTable.Builder(tableBuilder);
		}

		static final ProvisioningServerTable.Builder copyOf(final CsObjectTable.Builder tableBuilder,
				final ProvisioningServerTable source) {
			return new ProvisioningServerTable.Builder(tableBuilder, source);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final ProvisioningServerTable source) {
			super(tableBuilder, source);
		}

		// CsSortObjectTable.Builder ------------------------------------------

		@Override
		public final PbSort getSort() {
			return ProvisioningServerTable.SORT;
		}

		// ProvisioningServerTable.Builder -----------------------------------------------------

		/**
		 * Replaces the sipreg name in all {@link ProvisioningServer}s.
		 * <p>
		 * The {@code oldName} has to be set in any {@link ProvisioningServer}.<br>
		 * Otherwise the behavior of this method is undefined.
		 * @param oldName the old {@link CsObjectRecordName}, not optional
		 * @param newName the new {@link CsObjectRecordName}, optional
		 * @throws NullPointerException if the old or the new name are {@code null}
		 */
		public final void replaceSipregStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal old and new names need no rewrite, so the scan over all objects is skipped.
			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<ProvisioningServer> iterator = iterator();
			while (iterator.hasNext()) {
				ProvisioningServer object = iterator.next();
				// Comparing whole optionals means an empty oldName matches servers with no sipreg
				// stack name set.
				if (object.getConfig().getSipregStackName().equals(oldName)) {
					final ProvisioningServerOptions config = object.getConfig().newBuilder()
							.setSipregStackName(newName)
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
		 * Removes the sipreg name in all {@link ProvisioningServer}s.
		 * @param name the old name
		 * @throws NullPointerException if the name is {@code null}
		 * @see #replaceSipregStackName(PbOptional, PbOptional)
		 */
		public final void removeSipregStackName(final CsObjectRecordName name) {
			// Removal is a replace with an empty name, which leaves the sipreg stack name unset.
			replaceSipregStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * Replaces the http server name in all {@link ProvisioningServer}s.
		 * <p>
		 * The {@code oldName} has to be set in any {@link ProvisioningServer}.<br>
		 * Otherwise the behavior of this method is undefined.
		 * @param oldName the old {@link CsObjectRecordName}, not optional
		 * @param newName the new {@link CsObjectRecordName}, optional
		 * @throws NullPointerException if the old or the new name are {@code null}
		 */
		public final void replaceHttpServerName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal old and new names need no rewrite, so the scan over all objects is skipped.
			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<ProvisioningServer> iterator = iterator();
			while (iterator.hasNext()) {
				ProvisioningServer object = iterator.next();
				// Only the http server name changes here; the sipreg stack name of each server
				// keeps its value.
				if (object.getConfig().getHttpServerName().equals(oldName)) {
					final ProvisioningServerOptions config = object.getConfig().newBuilder()
							.setHttpServerName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(config)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Removes the http server name in all {@link ProvisioningServer}s.
		 * @param name the old name
		 * @throws NullPointerException if the name is {@code null}
		 * @see #replaceHttpServerName(PbOptional, PbOptional)
		 */
		public final void removeHttpServerName(final CsObjectRecordName name) {
			// Removal is a replace with an empty name, which leaves the http server name unset.
			replaceHttpServerName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		// CsSortObjectTable.Builder ------------------------------------------

		@Override
		public final void removeReferences(final CsObjectRecordName name) {
			// Only condition operands are cleared here; no other sort's reference to a
			// provisioning server is updated by this method.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
		}

		@Override
		public final void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// The names are wrapped as present optionals, so a rename always keeps the reference
			// set.
			final PbOptional<CsObjectRecordName> oldOptName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> newOptName = PbOptional.of(newName);

			// Only conditions are renamed; as in removeReferences, no other sort is touched by
			// this method.
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(oldOptName, newOptName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(oldOptName, newOptName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(oldOptName, newOptName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(oldOptName, newOptName);
		}

		@Override
		final ProvisioningServerTable build(final CsObjectTable table) {
			// Runs when the enclosing table builds, so the new table gets the finished
			// CsObjectTable.
			return new ProvisioningServerTable(table, this);
		}
	}
}
