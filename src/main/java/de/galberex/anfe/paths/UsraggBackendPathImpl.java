/*
 * Resolves which kind of directory a usragg backend sub-object refers to, by probing candidate
 * directory paths against a given configuration. directoryPath builds each candidate through the
 * directoryAs* factory methods. It returns the first candidate whose element is present in that
 * configuration, so the probe order decides the outcome when more than one would resolve. Each
 * factory builds a new path with this instance as its parent, and nothing is cached between calls.
 * Subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usragg.UsraggBackend;

public abstract class UsraggBackendPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
    SubObjectBasedChildPathImpl<RE, BOE, PE, UsraggBackend> implements UsraggBackendPath<RE, BOE, PE> {

  /**
   * Package-private, so only subclasses in this package can extend the class; the parent path is
   * handed on unchanged to the sub-object base class.
   */
  UsraggBackendPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath);
  }

  @Override
  public abstract UsraggBackendPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration);

  @Override
  public final PbOptional<? extends SubDirectoryPath<RE, BOE, UsraggBackend, ?>> directoryPath(
      ConfigStatusConfiguration configuration) {
    // The probe order is aggregate, LDAP, SIP registrar, static dial string, then static user;
    // each candidate is checked with getElement against the same configuration.
    SubDirectoryPath<RE, BOE, UsraggBackend, ?> result = directoryAsAggregateDirectoryPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    result = directoryAsLdapDirectoryPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    result = directoryAsSipRegistrarPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    result = directoryAsStaticDialStringDirectoryPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    result = directoryAsStaticUserDirectoryPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    // Reached only when none of the five candidates has an element in the configuration.
    return PbOptional.empty();
  }

  @Override
  public final SubAggregateDirectoryPath<RE, BOE, UsraggBackend> directoryAsAggregateDirectoryPath() {
    // A new path is built on every call, so callers can't rely on instance identity between calls.
    return new DirectoryAsAggregateDirectoryPathImpl<>(this);
  }

  @Override
  public final SubLdapDirectoryPath<RE, BOE, UsraggBackend> directoryAsLdapDirectoryPath() {
    return new DirectoryAsLdapDirectoryPathImpl<>(this);
  }

  @Override
  public final SubSipRegistrarPath<RE, BOE, UsraggBackend> directoryAsSipRegistrarPath() {
    return new DirectoryAsSipRegistrarPathImpl<>(this);
  }

  @Override
  public final SubStaticDialStringDirectoryPath<RE, BOE, UsraggBackend> directoryAsStaticDialStringDirectoryPath() {
    return new DirectoryAsStaticDialStringDirectoryPathImpl<>(this);
  }

  @Override
  public final SubStaticUserDirectoryPath<RE, BOE, UsraggBackend> directoryAsStaticUserDirectoryPath() {
    return new DirectoryAsStaticUserDirectoryPathImpl<>(this);
  }

}
