/*
 * Describes a path to a TelephonyMediaSourcesOptions record that is reached through a sub-object
 * of a base object, along with the child paths that lead from it to the media sources provider
 * referenced by one signal type and to its media transcoding options. Each nested path resolves in
 * two steps: getName reads the referenced record name out of the parent options element, and
 * getElement looks that name up in the object table for its own kind. The three provider path
 * classes read the name the same way, through the options' signals map, and differ only in which
 * provider table they search. Relocating a child first relocates its parent and then rebuilds the
 * child from its own state.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourceSignal;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telms.TelmsSignalType;

//@formatter:off
public interface TelephonyMediaSourcesOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
extends SubObjectBasedChildPath<RE, BOE, PE, TelephonyMediaSourcesOptions>
{

    /**
     * Narrows the return type so that a relocated options path still offers the provider and
     * transcoding accessors declared here.
     */
    @Override
    TelephonyMediaSourcesOptionsPath<RE, BOE, PE> relocate(final CsObjectRecordName
            baseObjectName, final ConfigStatusConfiguration configuration);


    /**
     * Unlike the three typed accessors below, this one needs a configuration, because which kind
     * of provider a signal refers to is only known by resolving the data.
     */
    PbOptional<? extends SubMediaSourcesProviderPath<RE, BOE, TelephonyMediaSourcesOptions, ?>> mediaSourcesProviderPath(
            final ConfigStatusConfiguration configuration,
            final TelmsSignalType signalType);

    /**
     * Builds a path that treats the provider of the given signal type as an audio provider;
     * whether such a provider exists only shows when the path is resolved.
     */
    SubMediaSourcesAudioProviderPath<RE, BOE, TelephonyMediaSourcesOptions> mediaSourcesProviderAsMediaSourcesAudioProviderPath(
            final TelmsSignalType signalType);

    SubMediaSourcesFileBasedProviderPath<RE, BOE, TelephonyMediaSourcesOptions> mediaSourcesProviderAsMediaSourcesFileBasedProviderPath(
            final TelmsSignalType signalType);

    SubTelephonyBasedMediaSourcesProviderPath<RE, BOE, TelephonyMediaSourcesOptions> mediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPath(
            final TelmsSignalType signalType);

    /**
     * The options record holds a single transcoding options name, so no signal type is involved
     * here.
     */
    SubMediaTranscodingOptionsPath<RE, BOE, TelephonyMediaSourcesOptions>
    mediaTranscodingOptionsPath();


    /**
     * Path from an options record to the audio provider that one signal type points at; the signal
     * type is the only state it adds to its base, and it takes part in qualification, equality and
     * hashing.
     */
    public static final class MediaSourcesProviderAsMediaSourcesAudioProviderPathImpl
    <RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubMediaSourcesAudioProviderPathImpl<RE, BOE, TelephonyMediaSourcesOptions>
    {

        /**
         * All three provider path classes derive the same value, so the kind of provider never
         * shows in the qualification and only the appended signal type tells paths apart.
         */
        public static final String QUALIFIER= TelephonyMediaSourcesOptions.Stores.SIGNALS.getAddress().toString();


        /**
         * Key into the parent's signals map; the constructor checks it with
         * PbArguments.checkNotNull.
         */
        private final TelmsSignalType signalType;


        /**
         * Package-private, so these paths are created within this package, as the options path
         * implementation does; the parent's declared type is what getParentPath relies on.
         */
        MediaSourcesProviderAsMediaSourcesAudioProviderPathImpl(
                final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> parentPath,
                final TelmsSignalType signalType)
        {
            super(parentPath);
            PbArguments.checkNotNull(signalType, "signalType");
            this.signalType= signalType;
        }


        @Override
        public TelephonyMediaSourcesOptionsPath<RE, BOE, ?> getParentPath()
        {
            // The cast holds because the constructor accepts only an options path as parent.
            return (TelephonyMediaSourcesOptionsPath<RE, BOE, ?>) super.getParentPath();
        }


        @Override
        public PbOptional<MediaSourcesAudioProvider> getElement(final ConfigStatusConfiguration configuration)
        {
            // Searches only the audio provider table, so a name held solely in another provider
            // table gives an empty result here.
            return getObjectTable(configuration).mediaSourcesAudioProviders().get(getName(configuration));
        }


        @Override
        public String getQualification()
        {
            // Renders as the qualifier followed by the signal type in parentheses, e.g. Q(T) for
            // qualifier Q and a signal type whose string form is T.
            return new StringBuilder()
                    .append(QUALIFIER).append('(')
                    .append(this.signalType)
                    .append(')').toString();
        }


        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
        {
            // Resolves the parent options anew on every call, so the name follows the
            // configuration passed in.
            final PbOptional<TelephonyMediaSourcesOptions> parentObject= getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // A signal type with no entry in the signals map yields an empty name, the same as
                // a missing parent.
                final PbOptional<TelephonyMediaSourceSignal> signal= parentObject.get().getSignals().get(this.signalType);
                if (signal.isPresent()) {
                    return signal.get().getProviderName();
                } else {
                    return PbOptional.empty();
                }
            } else {
                return PbOptional.empty();
            }
        }


        @Override
        public MediaSourcesProviderAsMediaSourcesAudioProviderPathImpl<RE, BOE>
        relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            // Only the parent depends on the base object, so relocating it and reusing the signal
            // type addresses the same signal's provider under the new base.
            final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> newParentPath= getParentPath().relocate(baseObjectName, configuration);
            return new MediaSourcesProviderAsMediaSourcesAudioProviderPathImpl<RE, BOE>(newParentPath, this.signalType);
        }


        @Override
        public int hashCode()
        {
            // For component hashes c, p, t, s and g the result is 31^5 + 31^4*c + 31^3*p + 31^2*t
            // + 31*s + g, that is 28629151 + 923521*c + 29791*p + 961*t + 31*s + g, wrapping on
            // int overflow.
            final int prime= 31;
            int result= 1;
            result= prime * result + getClass().hashCode();
            result= prime * result + this.parentPath.hashCode();
            result= prime * result + this.controlTarget.hashCode();
            result= prime * result + this.sort.hashCode();
            result= prime * result + this.signalType.hashCode();
            return result;
        }


        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj) return true;
            if (obj == null) return false;
            // The exact class test keeps the audio, file-based and telephony-based paths for the
            // same parent and signal unequal, since they share qualifier and field layout; it
            // matches the class term in hashCode.
            if (getClass() != obj.getClass()) return false;
            final MediaSourcesProviderAsMediaSourcesAudioProviderPathImpl<?, ?> other=
                    (MediaSourcesProviderAsMediaSourcesAudioProviderPathImpl<?, ?>) obj;
            // Compares exactly the fields that hashCode combines, so equal paths hash alike.
            if (!this.parentPath.equals(other.parentPath)) return false;
            if (!this.controlTarget.equals(other.controlTarget)) return false;
            if (!this.sort.equals(other.sort)) return false;
            if (!this.signalType.equals(other.signalType)) return false;
            return true;
        }

    }


    /**
     * Counterpart of the audio provider path that looks up the same signal's provider name in the
     * file-based provider table instead.
     */
    public static final class MediaSourcesProviderAsMediaSourcesFileBasedProviderPathImpl
    <RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubMediaSourcesFileBasedProviderPathImpl<RE, BOE, TelephonyMediaSourcesOptions>
    {

        public static final String QUALIFIER= TelephonyMediaSourcesOptions.Stores.SIGNALS.getAddress().toString();


        private final TelmsSignalType signalType;


        MediaSourcesProviderAsMediaSourcesFileBasedProviderPathImpl(
                final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> parentPath,
                final TelmsSignalType signalType)
        {
            super(parentPath);
            PbArguments.checkNotNull(signalType, "signalType");
            this.signalType= signalType;
        }


        @Override
        public TelephonyMediaSourcesOptionsPath<RE, BOE, ?> getParentPath()
        {
            final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> parentPath= (TelephonyMediaSourcesOptionsPath<RE, BOE, ?>)
                    super.getParentPath();
            return parentPath;
        }


        @Override
        public PbOptional<MediaSourcesFileBasedProvider> getElement(final ConfigStatusConfiguration configuration)
        {
            // The name comes from the signal entry, just as in the audio variant; only the table
            // searched differs.
            return getObjectTable(configuration).mediaSourcesFileBasedProviders().get(getName(configuration));
        }


        @Override
        public String getQualification()
        {
            return new StringBuilder()
                    .append(QUALIFIER).append('(')
                    .append(this.signalType)
                    .append(')').toString();
        }


        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
        {
            final PbOptional<TelephonyMediaSourcesOptions> parentObject= getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                final PbOptional<TelephonyMediaSourceSignal> signal= parentObject.get().getSignals().get(this.signalType);
                if (signal.isPresent()) {
                    return signal.get().getProviderName();
                } else {
                    return PbOptional.empty();
                }
            } else {
                return PbOptional.empty();
            }
        }


        @Override
        public MediaSourcesProviderAsMediaSourcesFileBasedProviderPathImpl<RE, BOE>
        relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> newParentPath= getParentPath().relocate(baseObjectName, configuration);
            return new MediaSourcesProviderAsMediaSourcesFileBasedProviderPathImpl<RE, BOE>(newParentPath, this.signalType);
        }


        @Override
        public int hashCode()
        {
            final int prime= 31;
            int result= 1;
            result= prime * result + getClass().hashCode();
            result= prime * result + this.parentPath.hashCode();
            result= prime * result + this.controlTarget.hashCode();
            result= prime * result + this.sort.hashCode();
            result= prime * result + this.signalType.hashCode();
            return result;
        }


        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj) return true;
            if (obj == null) return false;
            // Keeps this path unequal to the audio and telephony-based paths for the same signal.
            if (getClass() != obj.getClass()) return false;
            final MediaSourcesProviderAsMediaSourcesFileBasedProviderPathImpl<?, ?> other=
                    (MediaSourcesProviderAsMediaSourcesFileBasedProviderPathImpl<?, ?>) obj;
            if (!this.parentPath.equals(other.parentPath)) return false;
            if (!this.controlTarget.equals(other.controlTarget)) return false;
            if (!this.sort.equals(other.sort)) return false;
            if (!this.signalType.equals(other.signalType)) return false;
            return true;
        }

    }


    /**
     * Counterpart of the audio provider path that looks up the signal's provider name in the
     * telephony-based provider table.
     */
    public static final class MediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPathImpl
    <RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubTelephonyBasedMediaSourcesProviderPathImpl<RE, BOE, TelephonyMediaSourcesOptions>
    {

        public static final String QUALIFIER= TelephonyMediaSourcesOptions.Stores.SIGNALS.getAddress().toString();


        private final TelmsSignalType signalType;


        MediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPathImpl(
                final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> parentPath,
                final TelmsSignalType signalType)
        {
            super(parentPath);
            PbArguments.checkNotNull(signalType, "signalType");
            this.signalType= signalType;
        }


        @Override
        public TelephonyMediaSourcesOptionsPath<RE, BOE, ?> getParentPath()
        {
            final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> parentPath= (TelephonyMediaSourcesOptionsPath<RE, BOE, ?>)
                    super.getParentPath();
            return parentPath;
        }


        @Override
        public PbOptional<TelephonyBasedMediaSourcesProvider> getElement(final ConfigStatusConfiguration configuration)
        {
            // The last table probed by the options path implementation, which tries this kind only
            // after audio and file-based.
            return getObjectTable(configuration).telephonyBasedMediaSourcesProviders().get(getName(configuration));
        }


        @Override
        public String getQualification()
        {
            return new StringBuilder()
                    .append(QUALIFIER).append('(')
                    .append(this.signalType)
                    .append(')').toString();
        }


        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
        {
            final PbOptional<TelephonyMediaSourcesOptions> parentObject= getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                final PbOptional<TelephonyMediaSourceSignal> signal= parentObject.get().getSignals().get(this.signalType);
                if (signal.isPresent()) {
                    return signal.get().getProviderName();
                } else {
                    return PbOptional.empty();
                }
            } else {
                return PbOptional.empty();
            }
        }


        @Override
        public MediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPathImpl<RE, BOE>
        relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> newParentPath= getParentPath().relocate(baseObjectName, configuration);
            return new MediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPathImpl<RE, BOE>(newParentPath, this.signalType);
        }


        @Override
        public int hashCode()
        {
            final int prime= 31;
            int result= 1;
            result= prime * result + getClass().hashCode();
            result= prime * result + this.parentPath.hashCode();
            result= prime * result + this.controlTarget.hashCode();
            result= prime * result + this.sort.hashCode();
            result= prime * result + this.signalType.hashCode();
            return result;
        }


        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj) return true;
            if (obj == null) return false;
            // Keeps this path unequal to the audio and file-based paths for the same signal.
            if (getClass() != obj.getClass()) return false;
            final MediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPathImpl<?, ?> other=
                    (MediaSourcesProviderAsTelephonyBasedMediaSourcesProviderPathImpl<?, ?>) obj;
            if (!this.parentPath.equals(other.parentPath)) return false;
            if (!this.controlTarget.equals(other.controlTarget)) return false;
            if (!this.sort.equals(other.sort)) return false;
            if (!this.signalType.equals(other.signalType)) return false;
            return true;
        }

    }


    /**
     * Path to the media transcoding options named directly by the options record; it carries no
     * signal type, so every instance under the same parent qualifies the same way.
     */
    public static final class MediaTranscodingOptionsPathImpl
    <RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubMediaTranscodingOptionsPathImpl<RE, BOE, TelephonyMediaSourcesOptions>
    {

        /**
         * Used unchanged as the qualification, since the parent refers to only one such record.
         */
        public static final String QUALIFIER= TelephonyMediaSourcesOptions.Values.MEDIA_TRANSCODING_OPTIONS_NAME.getAddress().toString();


        MediaTranscodingOptionsPathImpl(final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> parentPath)
        {
            super(parentPath);
        }


        @Override
        public TelephonyMediaSourcesOptionsPath<RE, BOE, ?> getParentPath()
        {
            return (TelephonyMediaSourcesOptionsPath<RE, BOE, ?>) super.getParentPath();
        }


        @Override
        public PbOptional<MediaTranscodingOptions> getElement(final ConfigStatusConfiguration configuration)
        {
            return getObjectTable(configuration).mediaTranscodingOptionss().get(getName(configuration));
        }


        @Override
        public String getQualification()
        {
            return QUALIFIER;
        }


        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
        {
            final PbOptional<TelephonyMediaSourcesOptions> parentObject= getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Passes the record's transcoding options name on unchanged; an absent parent
                // gives an empty name.
                return parentObject.get().getMediaTranscodingOptionsName();
            } else {
                return PbOptional.empty();
            }
        }


        @Override
        public MediaTranscodingOptionsPathImpl<RE, BOE>
        relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            // Relocates the parent and rebuilds the child, which holds no state of its own.
            final TelephonyMediaSourcesOptionsPath<RE, BOE, ?> newParentPath= getParentPath().relocate(baseObjectName, configuration);
            return new MediaTranscodingOptionsPathImpl<RE, BOE>(newParentPath);
        }

    }


}
//@formatter:on
