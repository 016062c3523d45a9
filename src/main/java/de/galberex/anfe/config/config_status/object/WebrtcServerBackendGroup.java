/*
 * Groups the record sorts that can act as a WebRTC server backend, here only the websocket stack
 * table, so code can treat backends without naming their concrete sort. The builder forwards
 * replacement to the websocket stack builder. It keeps references to a backend consistent when the
 * backend is removed or renamed.
 */
package de.galberex.anfe.config.config_status.object;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbSortSet;

public final class WebrtcServerBackendGroup extends ConfigStatusObjectTableGroup<WebrtcServerBackend<?, ?>> {

	WebrtcServerBackendGroup(final ConfigStatusObjectTable table) {
		super(table, table.websocketStacks());
	}

	/**
	 * Lists websocket stack as the only backend sort, matching the single table passed to both
	 * constructors.
	 */
	public static PbSortSet SORTS = PbSortSet.of(WebsocketStack.SORT);

	public static final class Builder extends ConfigStatusObjectTableGroup.Builder<WebrtcServerBackend<?, ?>> {

		Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder, tableBuilder.websocketStacks());
		}

		@Override
		public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(final CsObjectRecordName oldName,
				final WebrtcServerBackend<?, ?> newObject, final boolean replaceReferences) {

			checkNotNull(newObject, "newObject");

			// Websocket stacks are the only backend type handled; any other subtype reaches the
			// error.
			if (newObject instanceof WebsocketStack) {
				return tableBuilder.websocketStacks()
						.replace(oldName, (WebsocketStack) newObject, replaceReferences);
			} else {
				throw new PbUnreachableCodeError();
			}

		}

		/**
		 * Removing a backend clears its name from condition ruleset operands and from WebRTC
		 * server stacks that use it as their backend.
		 */
		@Override
		public void removeReferences(final CsObjectRecordName name) {
			tableBuilder.conditions()
					.removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions()
					.removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions()
					.removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.webrtcServerStacks()
					.removeBackendName(name);
		}

		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// On rename, the same five places are rewritten from the old name to the new one,
			// wrapped as optionals for the replace methods.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions()
					.replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions()
					.replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions()
					.replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions()
					.replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.webrtcServerStacks()
					.replaceBackendName(optOldName, optNewName);
		}
	}

}
