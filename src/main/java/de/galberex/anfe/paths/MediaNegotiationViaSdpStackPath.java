/*
 * Describes a path to a MediaNegotiationViaSdpStack object and exposes its network options as a
 * child path. The nested NetworkOptionsPathField is the concrete subclass of
 * MediaNegotiationNetworkOptionsPathImpl that connects the generic options path to a stack.
 * Through it, the options' referenced profiles, controllers and the like can be reached.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Zugriff auf eine bestimmte Konfiguration {@link MediaNegotiationViaSdpStack}.
 */
public interface MediaNegotiationViaSdpStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends ObjectChildPath<RE, BOE, PE, MediaNegotiationViaSdpStack> {
	@Override
	public MediaNegotiationViaSdpStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		ConfigStatusConfiguration configuration);

	/**
	 * The result's parent element type is the stack, which the nested field class relies on when
	 * it casts its parent.
	 */
	public MediaNegotiationNetworkOptionsPath<RE, BOE, MediaNegotiationViaSdpStack> networkOptionsPath();

	/**
	 * Kind-Pfad auf das Feld {@link MediaNegotiationViaSdpOptions.Stores#NETWORK_OPTIONS}.
	 */
	public final static class NetworkOptionsPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends MediaNegotiationNetworkOptionsPathImpl<RE, BOE, MediaNegotiationViaSdpStack> {
		/**
		 * The address comes from MediaNegotiationViaSdpOptions and not from the stack type,
		 * because the options are read from the stack's config object.
		 */
		public final static String QUALIFIER = MediaNegotiationViaSdpOptions.Stores.NETWORK_OPTIONS.getAddress().toString();

		/**
		 * Konstruktor erzeugt.
		 * 
		 * @param parentPath {@link MediaNegotiationViaSdpStackPath}.
		 */
		NetworkOptionsPathField(MediaNegotiationViaSdpStackPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaNegotiationViaSdpStackPath<RE, BOE, ?> getParentPath() {
			// The cast holds because the constructor accepts only a stack path as parent.
			return (MediaNegotiationViaSdpStackPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MediaNegotiationNetworkOptions> getElement(ConfigStatusConfiguration configuration) {
			PbOptional<MediaNegotiationViaSdpStack> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				// When the stack exists, the options are always reported as present: the value
				// from its config is wrapped with of. By contrast, ICE options are passed through
				// as an optional.
				return PbOptional.of(parentObject.get().getConfig().getNetworkOptions());
			}
			else {
				return PbOptional.empty();
			}
		}

		/**
		 * @return {@value #QUALIFIER}
		 */
		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public NetworkOptionsPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			MediaNegotiationViaSdpStackPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			// Relocates the stack path and wraps it again, so the options and every field path
			// below them follow the new base object.
			return new NetworkOptionsPathField<>(newParentPath);
		}
	}
}
