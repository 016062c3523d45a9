package de.galberex.anfe.config.config_status.translation;

import com.google.common.collect.ImmutableList;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectoryOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.db_directory.DbDirectoryOptions;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.ldap_directory.LdapDirectoryOptions;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectoryOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.object.CsSortObjectTable;
import de.galberex.xzwo.ms.MsOptions;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.siprt.SiprtOptions;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.telrt.route.TelrtRouteSvOptions;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrOptions;
import de.galberex.xzwo.usragg.UsraggDirectory;
import de.galberex.xzwo.usragg.UsraggOptions;
import de.galberex.xzwo.usrdb.UsrdbDirectory;
import de.galberex.xzwo.usrdb.UsrdbOptions;
import de.galberex.xzwo.usrldap.UsrldapDirectory;
import de.galberex.xzwo.usrldap.UsrldapOptions;
import de.galberex.xzwo.usrt.UsrtDirectory;
import de.galberex.xzwo.usrt.UsrtOptions;
import de.galberex.xzwo.usrtel.UsrtelDirectory;
import de.galberex.xzwo.usrtel.UsrtelOptions;

// Converts user directory objects of several kinds into their config status
// counterparts and extracts objects that reference a given object name from object tables.
public final class ConfigStatusConfigurationTranslator {

	/**
	 * Converts the given {@link UsraggDirectory XZWO UsraggDirectory} instance to a
	 * {@link AggregateDirectory AggregateDirectory} instance.
	 *
	 * @param usraggDirectory The {@link UsraggDirectory XZWO UsraggDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsraggDirectory UsraggDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link AggregateDirectory AggregateDirectory} instance will be added to.
	 * @return The converted {@link AggregateDirectory AggregateDirectory} instance.
	 */
	private static AggregateDirectory fromXzwo(UsraggDirectory usraggDirectory,
	                                              ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                              ConfigStatusObjectTable.Builder objectTableBuilder) {

		// The arguments are checked before any use, so a null fails with the given label before
		// the builder is touched.
		Arguments.checkNotNull(usraggDirectory, "object");
		Arguments.checkNotNull(referencingUsrDirectories, "referencingUsrDirectories");
		Arguments.checkNotNull(objectTableBuilder, "builder");

		final UsraggOptions sourceConfig = usraggDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final Optional<CsObjectRecordName> suggestedUsrDirectoryName;
		// An empty list is allowed and yields an empty suggestion rather than an error. With two
		// referencing directories, only the name of element 0 is passed on.
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = Optional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = Optional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the AggregateDirectory instance.
		final AggregateDirectoryOptions options = AggregateDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the AggregateDirectory instance.
		final AggregateDirectory aggregateDirectory = AggregateDirectory.fromXzwoObject(usraggDirectory, options);

		// Add the created AggregateDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.aggregateDirectorys().add(aggregateDirectory);

		// The caller receives the same instance that was put into the builder, so changes made
		// through either reference affect the one object.
		return aggregateDirectory;
	}

	/**
	 * Converts the given {@link UsrdbDirectory XZWO UsrdbDirectory} instance to a
	 * {@link DbDirectory DbDirectory} instance.
	 *
	 * @param usrdbDirectory The {@link UsrdbDirectory XZWO UsrdbDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsrdbDirectory UsrdbDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link DbDirectory DbDirectory} instance will be added to.
	 * @return The converted {@link DbDirectory DbDirectory} instance.
	 */
	private static DbDirectory fromXzwo(UsrdbDirectory usrdbDirectory,
	                                         ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                         ConfigStatusObjectTable.Builder objectTableBuilder) {

		// All three arguments are checked before the builder is modified, so a failed check leaves
		// the builder unchanged.
		Arguments.checkNotNull(usrdbDirectory, "object");
		Arguments.checkNotNull(referencingUsrDirectories, "referencingUsrDirectories");
		Arguments.checkNotNull(objectTableBuilder, "builder");

		final UsrdbOptions sourceConfig = usrdbDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final Optional<CsObjectRecordName> suggestedUsrDirectoryName;
		// With no referencing directory the options get an empty suggestion. Otherwise only the
		// first directory's name is used, so list order matters.
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = Optional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = Optional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the DbDirectory instance.
		final DbDirectoryOptions options = DbDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the DbDirectory instance.
		final DbDirectory dbDirectory = DbDirectory.fromXzwoObject(usrdbDirectory, options);

		// Add the created DbDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.dbDirectories().add(dbDirectory);

		// The returned instance is the one already added to the builder; callers must not add it a
		// second time.
		return dbDirectory;
	}

	/**
	 * Converts the given {@link UsrldapDirectory XZWO UsrldapDirectory} instance to a
	 * {@link LdapDirectory LdapDirectory} instance.
	 *
	 * @param usrldapDirectory The {@link UsrldapDirectory XZWO UsrldapDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsrldapDirectory UsrldapDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link LdapDirectory LdapDirectory} instance will be added to.
	 * @return The converted {@link LdapDirectory LdapDirectory} instance.
	 */
	private static LdapDirectory fromXzwo(UsrldapDirectory usrldapDirectory,
	                                           ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                           ConfigStatusObjectTable.Builder objectTableBuilder) {

		// The checks run first, so a null argument never leaves a partly added directory in the
		// builder.
		Arguments.checkNotNull(usrldapDirectory, "object");
		Arguments.checkNotNull(referencingUsrDirectories, "referencingUsrDirectories");
		Arguments.checkNotNull(objectTableBuilder, "builder");

		final UsrldapOptions sourceConfig = usrldapDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final Optional<CsObjectRecordName> suggestedUsrDirectoryName;
		// The list may be empty; then no directory name is suggested. The element at index 0 is
		// the only one consulted.
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = Optional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = Optional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the LdapDirectory instance.
		final LdapDirectoryOptions options = LdapDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the LdapDirectory instance.
		final LdapDirectory ldapDirectory = LdapDirectory.fromXzwoObject(usrldapDirectory, options);

		// Add the created LdapDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.ldapDirectories().add(ldapDirectory);

		// The instance returned here has already been registered in the builder.
		return ldapDirectory;
	}

	/**
	 * Converts the given {@link UsrtDirectory XZWO UsrtDirectory} instance to a
	 * {@link StaticUserDirectory StaticUserDirectory} instance.
	 *
	 * @param usrtDirectory The {@link UsrtDirectory XZWO UsrtDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsrtDirectory UsrtDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link StaticUserDirectory StaticUserDirectory} instance will be added to.
	 * @return The converted {@link StaticUserDirectory StaticUserDirectory} instance.
	 */
	private static StaticUserDirectory fromXzwo(UsrtDirectory usrtDirectory,
	                                           ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                           ConfigStatusObjectTable.Builder objectTableBuilder) {

		// Only the object and the builder are checked here.
		Arguments.checkNotNull(usrtDirectory, "object");
		Arguments.checkNotNull(objectTableBuilder, "builder");

		final UsrtOptions sourceConfig = usrtDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final Optional<CsObjectRecordName> suggestedUsrDirectoryName;
		// Unlike the sibling methods, the list is not checked for null above. A null list here
		// fails at this call instead of in the argument check.
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = Optional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = Optional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the StaticUserDirectory instance.
		final StaticUserDirectoryOptions options = StaticUserDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the StaticUserDirectory instance.
		final StaticUserDirectory staticUserDirectory = StaticUserDirectory.fromXzwoObject(usrtDirectory, options);

		// Add the created StaticUserDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.staticUserDirectories().add(staticUserDirectory);

		// The result is already in the builder when returned.
		return staticUserDirectory;
	}

	/**
	 * Converts the given {@link UsrtelDirectory XZWO UsrtelDirectory} instance to a
	 * {@link StaticDialStringDirectory StaticDialStringDirectory} instance.
	 *
	 * @param usrtelDirectory The {@link UsrtelDirectory XZWO UsrtelDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsrtelDirectory UsrtelDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link StaticDialStringDirectory StaticDialStringDirectory} instance will be added to.
	 * @return The converted {@link StaticDialStringDirectory StaticDialStringDirectory} instance.
	 */
	private static StaticDialStringDirectory fromXzwo(UsrtelDirectory usrtelDirectory,
	                                                        ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                                        ConfigStatusObjectTable.Builder objectTableBuilder) {

		// Null checks precede every read and the addition to the builder.
		Arguments.checkNotNull(usrtelDirectory, "object");
		Arguments.checkNotNull(referencingUsrDirectories, "referencingUsrDirectories");
		Arguments.checkNotNull(objectTableBuilder, "builder");

		final UsrtelOptions sourceConfig = usrtelDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final Optional<CsObjectRecordName> suggestedUsrDirectoryName;
		// An empty list gives an empty suggestion, and the element at index 0 decides the name
		// otherwise.
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = Optional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = Optional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the StaticDialStringDirectory instance.
		final StaticDialStringDirectoryOptions options = StaticDialStringDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the StaticDialStringDirectory instance.
		final StaticDialStringDirectory dialStringDirectory = StaticDialStringDirectory
				.fromXzwoObject(usrtelDirectory, options);

		// Add the created StaticDialStringDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.staticDialStringDirectories().add(dialStringDirectory);

		// The directory returned is the same object already held by the builder.
		return dialStringDirectory;
	}

	/**
	 * Extracts all {@link MsProvider objects} that reference the given
	 * {@link CsObjectRecordName object name} from the given {@link CsObjectTable object table builder}.
	 *
	 * @param objectName The {@link CsObjectRecordName object name} to look for.
	 * @param objectTableBuilder The {@link CsObjectTable.Builder} instance to extract the referencing instances from.
	 * @param removeExtractedInstances Whether to remove the extracted instances from the given
	 *                                 {@link CsObjectTable.Builder}.
	 * @return An {@link ImmutableList} containing all referencing {@link MsProvider} instances.
	 */
	private static ImmutableList<MsProvider> extractReferencingMsProviders(
			CsObjectRecordName objectName,
			CsObjectTable.Builder objectTableBuilder,
			boolean removeExtractedInstances) {

		// Both checks run before iteration starts, so a null argument never causes partial removal
		// from the builder.
		Arguments.checkNotNull(objectName, "objectName");
		Arguments.checkNotNull(objectTableBuilder, "objectTable");

		// Matches are gathered into an immutable list, so callers cannot change the result. An
		// empty list is returned when nothing matches.
		final ImmutableList.Builder<MsProvider> extractedInstances = ImmutableList.builder();

		// The loop has no update clause because the call to next() in the body advances the
		// iterator.
		for (final CsSortObjectTable.Builder.ObjectIterator<MsProvider> iterator = objectTableBuilder.msProviders().iterator()
				; iterator.hasNext()
				; ) {

			final MsProvider provider = iterator.next();

			final Optional<CsObjectRecordName> backendProviderName =
					provider.getConfig().getBackendProviderName();

			// An absent backend name never matches, so objects without a reference are skipped
			// even when the given name is present. Equality is on the whole record name.
			if (backendProviderName.isPresent() && backendProviderName.get().equals(objectName)) {
				extractedInstances.add(provider);
				// The flag is passed through on every match rather than tested here, so whether
				// the provider actually leaves the builder is decided inside the iterator.
				// Removing through the iterator, not through the table, keeps the ongoing walk
				// consistent with the table.
				iterator.remove(removeExtractedInstances);
			}
		}

		return extractedInstances.build();
	}

	/**
	 * Extracts all {@link SiprtRoute objects} that reference the given
	 * {@link CsObjectRecordName object name} from the given {@link CsObjectTable object table builder}.
	 *
	 * @param objectName The {@link CsObjectRecordName object name} to look for.
	 * @param objectTableBuilder The {@link CsObjectTable.Builder} instance to extract the referencing instances from.
	 * @param removeExtractedInstances Whether to remove the extracted instances from the given
	 *                                 {@link CsObjectTable.Builder}.
	 * @return An {@link ImmutableList} containing all referencing {@link SiprtRoute} instances.
	 */
	private static ImmutableList<SiprtRoute> extractReferencingSiprtRoutes(
			CsObjectRecordName objectName,
			CsObjectTable.Builder objectTableBuilder,
			boolean removeExtractedInstances) {

		// Nulls are rejected before any route is inspected or removed.
		Arguments.checkNotNull(objectName, "objectName");
		Arguments.checkNotNull(objectTableBuilder, "objectTable");

		final ImmutableList.Builder<SiprtRoute> extractedInstances = ImmutableList.builder();

		// The iterator advances only through next() in the body.
		for (final CsSortObjectTable.Builder.ObjectIterator<SiprtRoute> iterator = objectTableBuilder.siprtRoutes().iterator()
				; iterator.hasNext()
				; ) {

			final SiprtRoute route = iterator.next();

			final Optional<CsObjectRecordName> backendRouteName =
					route.getConfig().getBackendRouteName();

			// Routes with no backend route name are never collected, whatever the given name is.
			if (backendRouteName.isPresent() && backendRouteName.get().equals(objectName)) {
				extractedInstances.add(route);
				// As with the providers, removal goes through the iterator and is governed only by
				// the flag. A route collected here is in the returned list whether or not it stays
				// in the builder.
				iterator.remove(removeExtractedInstances);
			}
		}

		return extractedInstances.build();
	}

	/**
	 * Extracts all {@link TelrtRouteSv objects} that reference the given
	 * {@link CsObjectRecordName object name} from the given {@link CsObjectTable object table builder}.
	 *
	 * @param objectName The {@link CsObjectRecordName object name} to look for.
	 * @param objectTableBuilder The {@link CsObjectTable.Builder} instance to extract the referencing instances from.
	 * @param removeExtractedInstances Whether to remove the extracted instances from the given
	 *                                 {@link CsObjectTable.Builder}.
	 * @return An {@link ImmutableList} containing all referencing {@link TelrtRouteSv} instances.
	 */
	private static ImmutableList<TelrtRouteSv> extractReferencingTelrtRouteSvs(
			CsObjectRecordName objectName,
			CsObjectTable.Builder objectTableBuilder,
			boolean removeExtractedInstances) {

		// Null arguments are rejected before the table is walked.
		Arguments.checkNotNull(objectName, "objectName");
		Arguments.checkNotNull(objectTableBuilder, "objectTable");

		final ImmutableList.Builder<TelrtRouteSv> extractedInstances = ImmutableList.builder();

		// The loop advances the iterator only by the next() call below.
		for (final CsSortObjectTable.Builder.ObjectIterator<TelrtRouteSv> iterator = objectTableBuilder.telrtRouteSvs().iterator()
				; iterator.hasNext()
				; ) {

			final TelrtRouteSv route = iterator.next();

			final Optional<CsObjectRecordName> backendName =
					route.getConfig().getBackendName();

			// Only routes whose backend name is present and equal to the given name are collected.
			if (backendName.isPresent() && backendName.get().equals(objectName)) {
				extractedInstances.add(route);
				// Removal is delegated to the iterator with the caller's flag. Any change in the
				// iteration order of the table changes the order of the returned list, because
				// matches are appended as they are met.
				iterator.remove(removeExtractedInstances);
			}
		}

		return extractedInstances.build();
	}

	/**
	 * Extracts all {@link UsrDirectory objects} that reference the given
	 * {@link CsObjectRecordName object name} from the given {@link CsObjectTable object table builder}.
	 *
	 * @param objectName The {@link CsObjectRecordName object name} to look for.
	 * @param objectTableBuilder The {@link CsObjectTable.Builder} instance to extract the referencing instances from.
	 * @param removeExtractedInstances Whether to remove the extracted instances from the given
	 *                                 {@link CsObjectTable.Builder}.
	 * @return An {@link ImmutableList} containing all referencing {@link UsrDirectory} instances.
	 */
	private static ImmutableList<UsrDirectory> extractReferencingUsrDirectories(
			CsObjectRecordName objectName,
			CsObjectTable.Builder objectTableBuilder,
			boolean removeExtractedInstances) {

		// Null arguments fail here, before any directory can be removed.
		Arguments.checkNotNull(objectName, "objectName");
		Arguments.checkNotNull(objectTableBuilder, "objectTable");

		final ImmutableList.Builder<UsrDirectory> extractedInstances = ImmutableList.builder();

		// The loop advances the iterator only by the next() call in the body.
		for (final CsSortObjectTable.Builder.ObjectIterator<UsrDirectory> iterator = objectTableBuilder.usrDirectories().iterator()
				; iterator.hasNext()
				; ) {

			final UsrDirectory userDirectory = iterator.next();

			final Optional<CsObjectRecordName> backendDirectoryName =
					userDirectory.getConfig().getBackendDirectoryName();

			// A directory is collected only when its backend directory name is present and equal
			// to the given name. For example, with three directories where two point at the name
			// and one points nowhere, the result has two entries.
			if (backendDirectoryName.isPresent() && backendDirectoryName.get().equals(objectName)) {
				extractedInstances.add(userDirectory);
				// The order of the returned directories follows the iteration order of the table
				// builder. The conversion methods in this class take the first element as the
				// suggested name, so that order decides which directory wins when several
				// reference one object.
				iterator.remove(removeExtractedInstances);
			}
		}

		return extractedInstances.build();
	}

}
