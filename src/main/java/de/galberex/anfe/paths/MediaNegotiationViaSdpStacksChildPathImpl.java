/*
 * Provides the abstract list path over all MediaNegotiationViaSdpStack records: the record sort is
 * fixed in the constructor, and objectPath creates one per-object path for a given name. Each
 * object path created here uses this list path as its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementierung des Zugriffs auf {@link MediaNegotiationViaSdpStack}-Objekte
 */
public abstract class MediaNegotiationViaSdpStacksChildPathImpl<RE, PE>
	extends ObjectSortChildPathImpl<RE, PE, MediaNegotiationViaSdpStack> implements MediaNegotiationViaSdpStacksChildPath<RE, PE> {
	/**
	 * Konstruktor erzeugt eine {@code MediaNegotiationViaSdpStacksChildPathImpl}-Instanz.
	 * 
	 * @param parentPath Pfad des Elternknotens.
	 */
	MediaNegotiationViaSdpStacksChildPathImpl(Path<RE, PE> parentPath) {
		// Passing the stack's SORT constant binds this list to that kind of record, so subclasses
		// only provide the parent.
		super(parentPath, MediaNegotiationViaSdpStack.SORT);
	}

	@Override
	public final BaseMediaNegotiationViaSdpStackPath<RE, ConfigStatusObjectTable> objectPath(
		CsObjectRecordName baseObjectName) {
		// A new object path is built on each call. This list path becomes its parent, so
		// getObjectTable on that path gets the table from this path's getElement.
		return new MediaNegotiationViaSdpStackPathImpl<>(this, baseObjectName);
	}
}
