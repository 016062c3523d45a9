/*
 * Declares the list path over MediaNegotiationViaSdpStack records. Its per-object paths take the
 * configuration's object table as their parent element. The nested implementation is the object
 * path that the list path creates for one named stack; it finds its object table by evaluating the
 * parent path directly.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Kinder-Pfade einer Liste von {@link MediaNegotiationViaSdpStack}-Objekten.
 */
public interface MediaNegotiationViaSdpStacksChildPath<RE, PE>
	extends ObjectSortChildPath<RE, PE, MediaNegotiationViaSdpStack> {
	/**
	 * Narrowed so callers get stack-specific accessors, such as networkOptionsPath, for the chosen
	 * record name.
	 */
	@Override
	public BaseMediaNegotiationViaSdpStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	/**
	 * Implementierung des Zugriffs auf ein {@link MediaNegotiationViaSdpStack}-Objekt.
	 */
	final static class MediaNegotiationViaSdpStackPathImpl<RE>
		extends BaseMediaNegotiationViaSdpStackPathImpl<RE, ConfigStatusObjectTable> {
		/**
		 * Konstruktor erzeugt.
		 * 
		 * @param parentPath Pfad des Elternknotens.
		 * @param baseObjectName Situativer Name des aktuellen Objekts.
		 */
		MediaNegotiationViaSdpStackPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
			// The base object name picks which stack record this path refers to; the parent
			// supplies the table it is found in.
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
			// The null check runs before delegating. Because the parent's element type is
			// ConfigStatusObjectTable, the parent's element is itself the table.
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public MediaNegotiationViaSdpStackPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			// The configuration is not needed here. Only the record name changes, and the parent
			// list path stays the same.
			return new MediaNegotiationViaSdpStackPathImpl<>(parentPath, baseObjectName);
		}
	}
}
