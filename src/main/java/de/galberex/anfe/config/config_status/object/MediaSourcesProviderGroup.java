/*
 * Groups the audio, file-based and telephony-based media-source provider tables of a config status
 * object table under their common provider type, both for a built table and for its builder. The
 * builder sends a replacement to the one table that matches the new object's runtime type. When a
 * provider is removed or renamed, the builder also clears or rewrites that provider's name in
 * conditions, telephony stacks and router-forwarder domains.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.pb.PbSortSet;

public final class MediaSourcesProviderGroup extends ConfigStatusObjectTableGroup<MediaSourcesProvider<?, ?>> {
    /**
     * One sort per member table, listed in the same order as the tables passed to both
     * constructors: audio, file-based, telephony-based.
     */
    public static PbSortSet SORTS = PbSortSet.of(new PbSort[]{
            MediaSourcesAudioProvider.SORT,
            MediaSourcesFileBasedProvider.SORT,
            TelephonyBasedMediaSourcesProvider.SORT
    });

    MediaSourcesProviderGroup(ConfigStatusObjectTable table) {
        super(table, table.mediaSourcesAudioProviders(), table.mediaSourcesFileBasedProviders(), table.telephonyBasedMediaSourcesProviders());
    }

    public static final class Builder extends ConfigStatusObjectTableGroup.Builder<MediaSourcesProvider<?, ?>> {

        Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder, tableBuilder.mediaSourcesAudioProviders(), tableBuilder.mediaSourcesFileBasedProviders(), tableBuilder.telephonyBasedMediaSourcesProviders());
        }

        @Override
        public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(CsObjectRecordName oldName, MediaSourcesProvider<?, ?> newObject, boolean replaceReferences) {
            PbArguments.checkNotNull(newObject, "newObject");

            // Dispatch is by runtime type, so a MediaSourcesFileBasedProvider goes only to the
            // file-based table, even if oldName belongs to another member table.
            if (newObject instanceof MediaSourcesAudioProvider) {
                return tableBuilder.mediaSourcesAudioProviders().replace(oldName, (MediaSourcesAudioProvider) newObject, replaceReferences);
            } else if (newObject instanceof MediaSourcesFileBasedProvider) {
                return tableBuilder.mediaSourcesFileBasedProviders().replace(oldName, (MediaSourcesFileBasedProvider) newObject, replaceReferences);
            } else if (newObject instanceof TelephonyBasedMediaSourcesProvider) {
                return tableBuilder.telephonyBasedMediaSourcesProviders().replace(oldName, (TelephonyBasedMediaSourcesProvider) newObject, replaceReferences);
            } else {
                // Reached only for a MediaSourcesProvider that is none of the three handled kinds,
                // for example a new provider type that was added without a branch here.
                throw new PbUnreachableCodeError();
            }
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // A provider name can appear in operands A and B of both plain and hysteresis ruleset
            // rules, so all four operand slots are cleared, along with the name's uses in
            // telephony stacks and router-forwarder domains.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telephonyStacks().removeTelephonyMediaSourcesOptionsSignalProviderName(name);
            tableBuilder.telephonyRouterForwarderDomains().removeMediaSourceName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Most of the target replace methods take optionals, so both names are wrapped once
            // here and reused.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // Unlike the other calls, this method takes the raw old name and only the new name
            // wrapped.
            tableBuilder.telephonyStacks().replaceTelephonyMediaSourcesOptionsSignalProviderName(oldName, optNewName);
            tableBuilder.telephonyRouterForwarderDomains().replaceMediaSourceName(optOldName, optNewName);
        }
    }
}
