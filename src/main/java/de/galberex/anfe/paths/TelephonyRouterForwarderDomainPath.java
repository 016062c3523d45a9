/*
 * Describes the path to one router forwarder domain and the child paths that follow the domain's
 * named references to other objects: its forwarding stack, its media recorder and its media
 * source. Each nested child resolves its target in two steps. First it reads the reference name
 * from the parent domain's config, then it looks that name up in the matching collection of the
 * object table given by getObjectTable. When the parent domain is absent, the name is empty and is
 * passed to the table's get as it is. relocate rebuilds a child by first relocating its parent
 * domain path and then wrapping the result in a new child of the same class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * @param <RE> type of root element
 * @param <BOE> type of base objects element
 * @param <PE> type of parent element
 */
public interface TelephonyRouterForwarderDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, TelephonyRouterForwarderDomain> {
	/**
	 * Narrows the return type so that nested children can relocate their parent and still get back
	 * a forwarder domain path to wrap.
	 */
	@Override
	TelephonyRouterForwarderDomainPath<RE, BOE, PE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);

	SubTelephonyForwardingStackPath<RE, BOE, TelephonyRouterForwarderDomain> telephonyForwardingStackPath();

	SubMediaRecorderPath<RE, BOE, TelephonyRouterForwarderDomain> mediaRecorderPath();

	/**
	 * The three typed accessors below give the media source reference under a fixed provider type
	 * without a configuration. This one takes a configuration and returns an optional, so its
	 * result depends on the data.
	 */
	PbOptional<? extends SubMediaSourcesProviderPath<RE, BOE, TelephonyRouterForwarderDomain, ?>> mediaSourcePath(ConfigStatusConfiguration configuration);

	/**
	 * Each of the three MediaSourceAs accessors follows the same media source name; only the
	 * collection it is looked up in differs.
	 */
	SubMediaSourcesAudioProviderPath<RE, BOE, TelephonyRouterForwarderDomain> mediaSourceAsMediaSourcesAudioProviderPath();

	SubMediaSourcesFileBasedProviderPath<RE, BOE, TelephonyRouterForwarderDomain> mediaSourceAsMediaSourcesFileBasedProviderPath();

	SubTelephonyBasedMediaSourcesProviderPath<RE, BOE, TelephonyRouterForwarderDomain> mediaSourceAsTelephonyBasedMediaSourcesProviderPath();

	/**
	 * Child path from a forwarder domain to the forwarding stack named in the domain's config.
	 */
	final class TelephonyForwardingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubTelephonyForwardingStackPathImpl<RE, BOE, TelephonyRouterForwarderDomain> {
		/**
		 * The qualification is the address of the forwarding stack name option, which is the
		 * config field this child follows; it is computed once when the class is initialised.
		 */
		public static final String QUALIFIER = TelephonyRouterForwarderOptions.Values.TELEPHONY_FORWARDING_STACK_NAME.getAddress().toString();

		TelephonyForwardingStackPathImpl(final TelephonyRouterForwarderDomainPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyRouterForwarderDomainPath<RE, BOE, ?> getParentPath() {
			// The cast holds because the constructor accepts only a forwarder domain path as the
			// parent.
			return (TelephonyRouterForwarderDomainPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyForwardingStack> getElement(final ConfigStatusConfiguration configuration) {
			// getName reads the reference from the parent domain, and that name is then looked up
			// among the table's forwarding stacks.
			return getObjectTable(configuration).telephonyForwardingStacks().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			// The parent element is read again from the given configuration on each call, so the
			// name always reflects that configuration and nothing is cached.
			final PbOptional<TelephonyRouterForwarderDomain> parentObject = getParentPath().getElement(configuration);

			// A missing parent domain means there is no reference to follow, so an empty name is
			// returned instead of an error.
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getTelephonyForwardingStackName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public TelephonyForwardingStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			// Relocation moves the whole chain: the parent domain path is moved to the new base
			// object first and this child is rebuilt on top of it, so the same reference field is
			// then read from the new domain.
			final TelephonyRouterForwarderDomainPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);

			return new TelephonyForwardingStackPathImpl<>(newParentPath);
		}
	}

	/**
	 * Child path that follows the domain's media recorder name into the table's media recorder
	 * collection, using the same two-step resolution as the forwarding stack child.
	 */
	final class MediaRecorderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubMediaRecorderPathImpl<RE, BOE, TelephonyRouterForwarderDomain> {
		/**
		 * Taken from the media recorder name option, so this qualification differs from the
		 * forwarding stack and media source ones.
		 */
		public static final String QUALIFIER = TelephonyRouterForwarderOptions.Values.MEDIA_RECORDER_NAME.getAddress().toString();

		MediaRecorderPathImpl(final TelephonyRouterForwarderDomainPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyRouterForwarderDomainPath<RE, BOE, ?> getParentPath() {
			return (TelephonyRouterForwarderDomainPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MediaRecorder> getElement(final ConfigStatusConfiguration configuration) {
			// If the parent domain is missing, getName is empty and that empty name goes straight
			// to the media recorder lookup.
			return getObjectTable(configuration).mediaRecorders().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterForwarderDomain> parentObject = getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				// Reads only the recorder reference; the parent domain's other fields play no part
				// here.
				return parentObject.get().getConfig().getMediaRecorderName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public MediaRecorderPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			// The configuration is passed on to the parent's relocate; this child adds nothing of
			// its own to the move.
			final TelephonyRouterForwarderDomainPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);

			return new MediaRecorderPathImpl<>(newParentPath);
		}
	}

	/**
	 * Follows the media source name and looks it up only among audio providers, so a name that
	 * exists only in another provider collection gives whatever that lookup returns.
	 */
	final class MediaSourceAsMediaSourcesAudioProviderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubMediaSourcesAudioProviderPathImpl<RE, BOE, TelephonyRouterForwarderDomain> {
		/**
		 * Shares the media source option address with the two other media source children, so all
		 * three report the same qualification string.
		 */
		public static final String QUALIFIER = TelephonyRouterForwarderOptions.Values.MEDIA_SOURCE_NAME.getAddress().toString();

		MediaSourceAsMediaSourcesAudioProviderPathImpl(final TelephonyRouterForwarderDomainPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyRouterForwarderDomainPath<RE, BOE, ?> getParentPath() {
			return (TelephonyRouterForwarderDomainPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MediaSourcesAudioProvider> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).mediaSourcesAudioProviders().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterForwarderDomain> parentObject = getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getMediaSourceName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public MediaSourceAsMediaSourcesAudioProviderPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final TelephonyRouterForwarderDomainPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);

			return new MediaSourceAsMediaSourcesAudioProviderPathImpl<>(newParentPath);
		}
	}

	final class MediaSourceAsMediaSourcesFileBasedProviderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubMediaSourcesFileBasedProviderPathImpl<RE, BOE, TelephonyRouterForwarderDomain> {
		public static final String QUALIFIER = TelephonyRouterForwarderOptions.Values.MEDIA_SOURCE_NAME.getAddress().toString();

		MediaSourceAsMediaSourcesFileBasedProviderPathImpl(final TelephonyRouterForwarderDomainPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyRouterForwarderDomainPath<RE, BOE, ?> getParentPath() {
			return (TelephonyRouterForwarderDomainPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MediaSourcesFileBasedProvider> getElement(final ConfigStatusConfiguration configuration) {
			// Same media source name as the audio child, but it is looked up in the file-based
			// provider collection.
			return getObjectTable(configuration).mediaSourcesFileBasedProviders().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterForwarderDomain> parentObject = getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				// The name source is identical for all three media source children; only
				// getElement tells them apart.
				return parentObject.get().getConfig().getMediaSourceName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public MediaSourceAsMediaSourcesFileBasedProviderPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final TelephonyRouterForwarderDomainPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);

			return new MediaSourceAsMediaSourcesFileBasedProviderPathImpl<>(newParentPath);
		}
	}

	/**
	 * Third reading of the media source reference, which resolves it against the telephony-based
	 * provider collection.
	 */
	final class MediaSourceAsTelephonyBasedMediaSourcesProviderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubTelephonyBasedMediaSourcesProviderPathImpl<RE, BOE, TelephonyRouterForwarderDomain> {
		public static final String QUALIFIER = TelephonyRouterForwarderOptions.Values.MEDIA_SOURCE_NAME.getAddress().toString();

		MediaSourceAsTelephonyBasedMediaSourcesProviderPathImpl(final TelephonyRouterForwarderDomainPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyRouterForwarderDomainPath<RE, BOE, ?> getParentPath() {
			return (TelephonyRouterForwarderDomainPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyBasedMediaSourcesProvider> getElement(final ConfigStatusConfiguration configuration) {
			// With an empty name, the telephony-based provider collection receives the empty
			// optional unchanged.
			return getObjectTable(configuration).telephonyBasedMediaSourcesProviders().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterForwarderDomain> parentObject = getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getMediaSourceName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public MediaSourceAsTelephonyBasedMediaSourcesProviderPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			// The child is rebuilt with the same class, so the relocated path keeps treating the
			// media source as a telephony-based provider.
			final TelephonyRouterForwarderDomainPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);

			return new MediaSourceAsTelephonyBasedMediaSourcesProviderPathImpl<>(newParentPath);
		}
	}
}
