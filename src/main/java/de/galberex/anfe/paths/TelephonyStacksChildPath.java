package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The object path to the child objects of a telephony stack list configuration option or telephony stack object table.
 *
 * @param <RE> root object type
 * @param <PE> parent object type
 */
public interface TelephonyStacksChildPath<RE, PE>
		extends ObjectSortChildPath<RE, PE, TelephonyStack> {

	/**
	 * Path to one telephony stack addressed by name within an object table parent.
	 */
	@SuppressWarnings("squid:S1192")
	public final static class TelephonyStackPathImpl<RE>
			extends BaseTelephonyStackPathImpl<RE, ConfigStatusObjectTable> {

		TelephonyStackPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
							   CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(
				ConfigStatusConfiguration configuration) {
			PbArguments.checkNotNull(configuration, "configuration");
			// The parent path's element is itself the object table, so the stack is looked up in
			// it directly.
			return parentPath.getElement(configuration);
		}

		@Override
		public TelephonyStackPathImpl<RE> relocate(
				CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// The parent stays the same and only the record name changes; the configuration is not
			// needed for this.
			return new TelephonyStackPathImpl<>(parentPath, baseObjectName);
		}

	}


	@Override
	public BaseTelephonyStackPath<RE, ConfigStatusObjectTable> objectPath(
			CsObjectRecordName baseObjectName);
}
