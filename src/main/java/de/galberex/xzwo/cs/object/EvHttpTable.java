/*
 * Table of HTTP event records inside a CsObjectTable. The referencing lookup scans the event
 * transports whose backend name equals an HTTP record's name, and addReferencingObjects adds these
 * to whatever the superclass collects. traverse visits a record once and then descends into the
 * HTTP client named in its config, passing the same visited set along so that shared clients are
 * reached only once. The Builder clears or rewrites a removed or renamed record's name in the
 * condition ruleset operands.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ev.Ev;
import de.galberex.xzwo.ev.http.EvHttp;
import de.galberex.xzwo.http.client.HttpClient;

import java.util.HashSet;

public final class EvHttpTable extends CsSortObjectTable<EvHttp> {

	public static final PbSort SORT = EvHttp.SORT;

	private EvHttpTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds matches to the caller's builder so several lookups can fill one table; a transport
	 * matches when its backend name equals this record's name.
	 */
	public void addByEvTransportOptionsBackendNameReferencingEvTransport(EvHttp object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Transports without a backend name never match.
		for (Ev referencingObject : table.evTransports()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendName();
			if (name.isPresent()) {
				if (object.getName().equals(name.get())) {
					builder.evTransports().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Uses a fresh builder, so the resulting table holds only the matching transports.
	 */
	public CsObjectTable getByEvTransportOptionsBackendNameReferencingEvTransport(EvHttp object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByEvTransportOptionsBackendNameReferencingEvTransport(object, builder);
		return builder.build();
	}

	/**
	 * Runs the superclass's collection first and then adds the transports that name this record as
	 * their backend.
	 */
	@Override
	public void addReferencingObjects(EvHttp object, CsObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);

		addByEvTransportOptionsBackendNameReferencingEvTransport(object, builder);
	}

	@Override
	public void traverse(EvHttp object, PbOptional<CsObjectRecord<?>> parent,
			HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// Names already in the visited set are skipped, which stops repeats and cycles across
		// tables sharing the set.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// The visitor's result decides whether this record's HTTP client is followed.
			if (visitor.visit(parent, object)) {

				// If the config names a client that is not in the table, traversal stops at this
				// record without error.
				PbOptional<HttpClient> httpClient =
						table.httpClients().get(object.getConfig().getHttpClientName());
				if (httpClient.isPresent()) {
					// This record becomes the client's parent, and the shared visited set keeps a
					// client reached from several records from being visited twice.
					table.httpClients().traverse(httpClient.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<EvHttp> {

		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(CsObjectTable.Builder tableBuilder, EvHttpTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, EvHttpTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Only condition operands are cleared; transports that name this record as their backend
		 * are left as they are.
		 */
		@Override
		public void removeReferences(CsObjectRecordName name) {
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
		}

		@Override
		EvHttpTable build(CsObjectTable table) {
			return new EvHttpTable(table, this);
		}
	}
}
