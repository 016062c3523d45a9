/*
 * Converts to-do task options between objects and PbStore entries. store dispatches on the runtime
 * class of the options to that class's own store method. restore reads the "optionsType" value
 * back and dispatches on that string to the matching class's static restore method. Each case
 * label in restore has to equal the type that the corresponding class stores. An options class
 * that store does not recognize is saved with its type alone, and restore rejects such an entry
 * unless its type matches one of the labels.
 */
package de.galberex.anfe.to_do_task;

import de.galberex.anfe.object_information.ObjectInformationDbApplicationToDoTaskOptions;
import de.galberex.anfe.password_change.PasswordChangeToDoTaskOptions;
import de.galberex.anfe.password_change.SetInitialSuperUserPasswordToDoTaskOptions;
import de.galberex.anfe.pki_update.PkiUpdateReadAgreementToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20210910.Migration20210910ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220110.Migration20220110ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220201.Migration20220201ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220419.Migration20220419ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220629.Migration20220629ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220907.Migration20220907ToDoTaskOptions;
import de.galberex.anfe.user_experience_program.UserExperienceProgramAgreementToDoTaskOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;

/**
 * Stores and restores {@link ToDoTaskOptions} of every kind. Each stored entry carries its options
 * type, written through {@link #storeOptionsType}, which selects the class on restore.
 */
public final class
ToDoTaskOptionsUtils
{
  /**
   * The key of the options type in a stored entry.
   */
  private static final PbStoreAddress OPTIONS_TYPE_ADDRESS = PbStoreAddress.newInstance("optionsType");

  /**
   * Writes the options type of an entry.
   */
  public static void
  storeOptionsType(
    PbStore.Builder storeBuilder,
    String optionsType)
  {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    PbArguments.checkNotNull(optionsType, "optionsType");

    storeBuilder.setValue(OPTIONS_TYPE_ADDRESS, optionsType);
  }

  /**
   * Reads the options type of a stored entry.
   */
  public static PbOptional<String>
  restoreOptionsType(
    PbStore store)
  {
    PbArguments.checkNotNull(store, "store");

    // Absent when the entry carries no type. The value is not checked against the known types
    // here.
    return store.getValue(OPTIONS_TYPE_ADDRESS);
  }

  /**
   * Stores options of any kind; the result carries the options type.
   */
  public static PbStore
  store(
    ToDoTaskOptions options)
  {
    // The first matching instanceof wins. The order matters only where one options class extends
    // another.
    PbArguments.checkNotNull(options, "options");

    if (options instanceof PasswordChangeToDoTaskOptions)
    {
      return ((PasswordChangeToDoTaskOptions) options).store();
    }
    if (options instanceof SetInitialSuperUserPasswordToDoTaskOptions)
    {
      return ((SetInitialSuperUserPasswordToDoTaskOptions) options).store();
    }
    if (options instanceof InsufficientPermissionsForSystemToDoTaskOptions)
    {
      return ((InsufficientPermissionsForSystemToDoTaskOptions) options).store();
    }
    if (options instanceof PkiUpdateReadAgreementToDoTaskOptions)
    {
      return ((PkiUpdateReadAgreementToDoTaskOptions) options).store();
    }
    if (options instanceof UserExperienceProgramAgreementToDoTaskOptions)
    {
      return ((UserExperienceProgramAgreementToDoTaskOptions) options).store();
    }
    if (options instanceof ObjectInformationDbApplicationToDoTaskOptions)
    {
      // Only this class takes store options; it is given the serialization options.
      return ((ObjectInformationDbApplicationToDoTaskOptions) options).store(PbStoreOptions.SERIALIZATION_INSTANCE);
    }
    if (options instanceof Migration20210910ToDoTaskOptions)
    {
      return ((Migration20210910ToDoTaskOptions) options).store();
    }
    if (options instanceof Migration20220110ToDoTaskOptions)
    {
      return ((Migration20220110ToDoTaskOptions) options).store();
    }
    if (options instanceof Migration20220201ToDoTaskOptions)
    {
      return ((Migration20220201ToDoTaskOptions) options).store();
    }
    if (options instanceof Migration20220419ToDoTaskOptions)
    {
      return ((Migration20220419ToDoTaskOptions) options).store();
    }
    if (options instanceof Migration20220629ToDoTaskOptions)
    {
      return ((Migration20220629ToDoTaskOptions) options).store();
    }
    if (options instanceof Migration20220907ToDoTaskOptions)
    {
      return ((Migration20220907ToDoTaskOptions) options).store();
    }

    // Options of an unknown class keep at least their type.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeOptionsType(storeBuilder, options.getOptionsType());
    return storeBuilder.build();
  }

  /**
   * Restores options of the kind the stored options type names.
   *
   * @throws PbRestorationException If the store carries no options type, an unknown one (the cause
   * is then a {@link ToDoTaskTypeMismatchException}), or options the named class cannot restore.
   */
  public static ToDoTaskOptions
  restore(
    PbStore store)
    throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");

    // A missing type fails with a missing-address error naming optionsType, before any class is
    // tried.
    PbOptional<String> optionsType = restoreOptionsType(store);
    if (!optionsType.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(OPTIONS_TYPE_ADDRESS);
    }

    // Only the first label uses a class constant; the rest are literals that must match the stored
    // type exactly. For example, an entry with optionsType "MIGRATION_20220110" goes to
    // Migration20220110ToDoTaskOptions.restore.
    switch (optionsType.get())
    {
      case PasswordChangeToDoTaskOptions.OPTIONS_TYPE:
        return PasswordChangeToDoTaskOptions.restore(store);
      case "SET_INITIAL_SUPER_USER_PASSWORD_TASK":
        return SetInitialSuperUserPasswordToDoTaskOptions.restore(store);
      case "INSUFFICIENT_PERMISSIONS_FOR_TASK":
        return InsufficientPermissionsForSystemToDoTaskOptions.restore(store);
      case "PKI_UPDATE_READ_AGREEMENT_TASK":
        return PkiUpdateReadAgreementToDoTaskOptions.restore(store);
      case "USER_EXPERIENCE_PROGRAM_AGREEMENT_TASK":
        return UserExperienceProgramAgreementToDoTaskOptions.restore(store);
      case "OBJECT_INFORMATION_DB_APPLICATION_TYPE":
        return ObjectInformationDbApplicationToDoTaskOptions.restore(store);
      case "MIGRATION_20210910":
        return Migration20210910ToDoTaskOptions.restore(store);
      case "MIGRATION_20220110":
        return Migration20220110ToDoTaskOptions.restore(store);
      case "MIGRATION_20220201":
        return Migration20220201ToDoTaskOptions.restore(store);
      case "MIGRATION_20220419":
        return Migration20220419ToDoTaskOptions.restore(store);
      case "MIGRATION_20220629":
        return Migration20220629ToDoTaskOptions.restore(store);
      case "MIGRATION_20220907":
        return Migration20220907ToDoTaskOptions.restore(store);
      default:
        // The cause carries the unknown type string, while the outer exception keeps a generic
        // message.
        throw PbRestorationException.newInstance(
          "Unknown to-do task options type.",
          ToDoTaskTypeMismatchException.newInstance("Unknown to-do task options type: " + optionsType.get()));
    }
  }

  /**
   * Holds only static helpers and is never instantiated.
   */
  private
  ToDoTaskOptionsUtils()
  {
  }
}
