/*
 * Models navigation paths from a telephony-router route filter to the objects it refers to by
 * name. It covers the filter's condition, its source and destination telephony stacks, and six
 * directory references (source, destination, asserted, first redirect, last redirect,
 * transferrer), each viewable as one of five directory kinds. Every nested path class resolves its
 * element in three steps: ask the parent path for the filter in a given configuration, read a name
 * off that filter, then look the name up in the object table that getObjectTable returns for that
 * configuration. Nothing resolved is stored, so each getElement call walks the parent chain again.
 * Relocating a path relocates the parent first and then wraps the new parent in a fresh instance
 * of the same class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Interface for {@link TelephonyRouterRouteFilter} paths.
 *
 * @param <RE>  represented element type
 * @param <BOE> base object element type
 * @param <PE>  parent element type
 */
public interface TelephonyRouterRouteFilterPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends SubObjectBasedChildPath<RE, BOE, PE, TelephonyRouterRouteFilter> {

  /**
   * Narrows the inherited relocate so that relocating a filter path yields a filter path again;
   * each nested relocate below depends on this to get a parent of the right type before wrapping
   * it.
   */
  @Override
  TelephonyRouterRouteFilterPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

  /**
   * Takes no argument because the filter carries a single condition name; ConditionPathImpl reads
   * that name from the filter at resolution time.
   */
  SubConditionPath<RE, BOE, TelephonyRouterRouteFilter> conditionPath();

  /**
   * Takes a stack name because the filter holds a collection of source stack names rather than
   * one; SourceTelephonyStackPathImpl resolves to empty when the given name is not in that
   * collection.
   */
  SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteFilter> sourceTelephonyStackPath(CsObjectRecordName name);

  /**
   * Mirror of sourceTelephonyStackPath for the destination stack names, checked by
   * DestinationTelephonyStackPathImpl against getDestinationTelephonyStackNames.
   */
  SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteFilter> destinationTelephonyStackPath(CsObjectRecordName name);

  /**
   * Unlike the As-variants below, this one receives the configuration and returns a PbOptional
   * whose directory kind is left open by the wildcard, so the signature gives the caller no fixed
   * directory type.
   */
  PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> sourceDirectoryPath(ConfigStatusConfiguration configuration);

  /**
   * Fixes the source directory's kind to aggregate; the method receives no configuration, so the
   * caller, not the data, picks the kind.
   */
  SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsAggregateDirectoryPath();

  /**
   * LDAP view of the same source directory reference; the five source views share one qualifier
   * and differ in the object table their implementations search.
   */
  SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsLdapDirectoryPath();

  /**
   * SIP registrar view of the source directory, resolved against the configuration's registrars
   * instead of a directory table.
   */
  SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsSipRegistrarStackPath();

  /**
   * Static dial-string view of the source directory reference; the impl class reads the name
   * without checking which kind of object it names.
   */
  SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsStaticDialStringDirectoryPath();

  /**
   * Static user directory view of the source directory reference, the last of the five kinds
   * offered for each directory role.
   */
  SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsStaticUserDirectoryPath();

  /**
   * Configuration-dependent, kind-open path to the filter's destination directory, the destination
   * counterpart of sourceDirectoryPath.
   */
  PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> destinationDirectoryPath(ConfigStatusConfiguration configuration);

  /**
   * Aggregate view of the destination directory; the caller picks the kind, since no configuration
   * is passed in.
   */
  SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsAggregateDirectoryPath();

  /**
   * LDAP view of the destination directory reference.
   */
  SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsLdapDirectoryPath();

  /**
   * SIP registrar view of the destination directory reference.
   */
  SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsSipRegistrarStackPath();

  /**
   * Static dial-string view of the destination directory reference.
   */
  SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsStaticDialStringDirectoryPath();

  /**
   * Static user directory view of the destination directory reference.
   */
  SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsStaticUserDirectoryPath();

  /**
   * Configuration-dependent, kind-open path to the filter's asserted directory, built on the same
   * pattern as the source and destination variants.
   */
  PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> assertedDirectoryPath(ConfigStatusConfiguration configuration);

  /**
   * Aggregate view of the asserted directory reference.
   */
  SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsAggregateDirectoryPath();

  /**
   * LDAP view of the asserted directory reference.
   */
  SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsLdapDirectoryPath();

  /**
   * SIP registrar view of the asserted directory reference.
   */
  SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsSipRegistrarStackPath();

  /**
   * Static dial-string view of the asserted directory reference.
   */
  SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsStaticDialStringDirectoryPath();

  /**
   * Static user directory view of the asserted directory reference.
   */
  SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsStaticUserDirectoryPath();

  /**
   * Configuration-dependent, kind-open path to the filter's first-redirect directory.
   */
  PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> firstRedirectDirectoryPath(ConfigStatusConfiguration configuration);

  /**
   * Aggregate view of the first-redirect directory reference.
   */
  SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsAggregateDirectoryPath();

  /**
   * LDAP view of the first-redirect directory reference.
   */
  SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsLdapDirectoryPath();

  /**
   * SIP registrar view of the first-redirect directory reference.
   */
  SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsSipRegistrarStackPath();

  /**
   * Static dial-string view of the first-redirect directory reference.
   */
  SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsStaticDialStringDirectoryPath();

  /**
   * Static user directory view of the first-redirect directory reference.
   */
  SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsStaticUserDirectoryPath();

  /**
   * Configuration-dependent, kind-open path to the filter's last-redirect directory; first and
   * last redirect read separate name values of the filter.
   */
  PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> lastRedirectDirectoryPath(ConfigStatusConfiguration configuration);

  /**
   * Aggregate view of the last-redirect directory reference.
   */
  SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsAggregateDirectoryPath();

  /**
   * LDAP view of the last-redirect directory reference.
   */
  SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsLdapDirectoryPath();

  /**
   * SIP registrar view of the last-redirect directory reference.
   */
  SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsSipRegistrarStackPath();

  /**
   * Static dial-string view of the last-redirect directory reference.
   */
  SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsStaticDialStringDirectoryPath();

  /**
   * Static user directory view of the last-redirect directory reference.
   */
  SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsStaticUserDirectoryPath();

  /**
   * Configuration-dependent, kind-open path to the filter's transferrer directory, the last of the
   * six directory roles.
   */
  PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> transferrerDirectoryPath(ConfigStatusConfiguration configuration);

  /**
   * Aggregate view of the transferrer directory reference.
   */
  SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsAggregateDirectoryPath();

  /**
   * LDAP view of the transferrer directory reference.
   */
  SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsLdapDirectoryPath();

  /**
   * SIP registrar view of the transferrer directory reference.
   */
  SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsSipRegistrarStackPath();

  /**
   * Static dial-string view of the transferrer directory reference.
   */
  SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsStaticDialStringDirectoryPath();

  /**
   * Static user directory view of the transferrer directory reference.
   */
  SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsStaticUserDirectoryPath();

  /**
   * Resolves the filter's single condition: the name comes from getConditionName on the parent
   * filter, and the object comes from the conditions table of the configuration.
   */
  final class ConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubConditionPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Computed once at class initialisation from the filter's condition value address;
     * getQualification returns it unchanged, since there is only one condition slot to tell apart.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.CONDITION_NAME.getAddress().toString();

    /**
     * Package-private, so only code in this package creates these paths; the parent type is fixed
     * to a filter path, which the cast in getParentPath relies on.
     */
    ConditionPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * The constructor accepts only a TelephonyRouterRouteFilterPath parent, which is what lets
     * this unchecked cast narrow the inherited return type so that getName can call the
     * filter-typed getElement.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Passes the possibly empty name from getName straight to the conditions table; how an empty
     * name is answered is up to that table's get, not to this class.
     */
    @Override
    public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).conditions().get(getName(configuration));
    }

    /**
     * No name suffix is added here, unlike the stack paths, because a filter refers to at most one
     * condition.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Walks one step up: the parent path resolves the filter in the same configuration, so a
     * missing filter anywhere up the chain ends as an empty name here.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      // When the filter is present, its own optional condition name is returned as is, so a filter
      // without a condition also yields empty.
      if (parentObject.isPresent()) {
        return parentObject.get().getConditionName();
      }
      return PbOptional.empty();
    }

    /**
     * Relocation keeps the shape of the path and swaps only its ancestry.
     */
    @Override
    public ConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
      // The parent is relocated first, recursively up to the base object, and the result is
      // wrapped in a new instance; this path object is not altered.
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new ConditionPathImpl<>(newParentPath);
    }

  }

  /**
   * Path to one named member of the filter's source telephony stack names; unlike the directory
   * paths it carries that name as its own state and so defines equals and hashCode.
   */
  final class SourceTelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubTelephonyStackPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Built from the address of the filter's source stack name store; getQualification appends the
     * stack name to it, because the store can hold several names.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress().toString();

    /**
     * The stack name this path stands for, fixed at construction and kept across relocation.
     */
    private final CsObjectRecordName name;

    /**
     * Takes the name alongside the parent because one filter can have several source stacks, and
     * the name is what tells their paths apart.
     */
    SourceTelephonyStackPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath, CsObjectRecordName name) {
      super(parentPath);
      // The null check comes before the assignment because equals and hashCode call methods on
      // name directly and getQualification prints it.
      PbArguments.checkNotNull(name, "name");
      this.name = name;
    }

    /**
     * Narrows the parent type to a filter path, relying on the constructor accepting no other
     * parent type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * getName already checks that the stack is listed on the filter, so this lookup only searches
     * the telephony stacks table for names the filter actually lists.
     */
    @Override
    public PbOptional<TelephonyStack> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
    }

    /**
     * Appends the stack name in parentheses; with a qualifier text Q and a name printing as N the
     * result is "Q(N)", so two stacks under one filter get distinct qualifications.
     */
    @Override
    public String getQualification() {
      return QUALIFIER + '(' + name + ')';
    }

    /**
     * Returns this path's own name, but only after confirming the resolved filter still lists it.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      // Both conditions are needed: a missing filter and a filter that no longer lists the name
      // both end in empty; for example, with listed names {a, b} a path built for c resolves to
      // nothing.
      if (parentObject.isPresent() && parentObject.get().getSourceTelephonyStackNames().contains(name)) {
        return PbOptional.of(name);
      }
      return PbOptional.empty();
    }

    /**
     * Keeps the same stack name and relocates only the parent, so the relocated path asks the new
     * filter whether it lists that name.
     */
    @Override
    public SourceTelephonyStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
      // The parent's relocate returns a filter path thanks to the narrowed override in the
      // interface, which is what the constructor below needs.
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SourceTelephonyStackPathImpl<>(newParentPath, name);
    }

    /**
     * Mixes the class, the inherited parentPath, controlTarget and sort fields, and name with the
     * usual prime 31, matching the fields compared in equals.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // The class hash goes in first, so a source and a destination stack path with equal other
      // fields still tend to hash differently; for hashes c, p, t, s, n the result is
      // ((((31+c)*31+p)*31+t)*31+s)*31+n, with int overflow wrapping silently.
      result = prime * result + getClass().hashCode();
      result = prime * result + parentPath.hashCode();
      result = prime * result + controlTarget.hashCode();
      result = prime * result + sort.hashCode();
      // name is the field this class adds, so it must be part of the hash; paths to different
      // stacks under the same filter would otherwise collide more often.
      result = prime * result + name.hashCode();
      return result;
    }

    /**
     * Equality covers the same five inputs as hashCode, which keeps the two consistent for use in
     * hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      // A null argument is unequal, as the Object.equals contract requires.
      if (obj == null) {
        return false;
      }
      // Exact class comparison rather than instanceof: a DestinationTelephonyStackPathImpl with
      // the same parent and name is never equal to this.
      if (getClass() != obj.getClass()) {
        return false;
      }
      // The cast cannot fail after the class check above; wildcards are used because type
      // parameters are erased at run time.
      SourceTelephonyStackPathImpl<?, ?> other = (SourceTelephonyStackPathImpl<?, ?>) obj;
      // Compares the inherited fields first and the stack name last; the first mismatch ends the
      // comparison.
      if (!parentPath.equals(other.parentPath)) {
        return false;
      }
      if (!controlTarget.equals(other.controlTarget)) {
        return false;
      }
      if (!sort.equals(other.sort)) {
        return false;
      }
      // Paths that share parent, control target and sort still differ when they name different
      // stacks.
      if (!name.equals(other.name)) {
        return false;
      }
      return true;
    }

  }

  /**
   * Destination counterpart of SourceTelephonyStackPathImpl; it checks membership against
   * getDestinationTelephonyStackNames and otherwise follows the same logic.
   */
  final class DestinationTelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubTelephonyStackPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Taken from the destination stack name store, so its qualifications differ from those of the
     * source stack paths even for the same stack name.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Stores.DESTINATION_TELEPHONY_STACK_NAMES.getAddress().toString();

    /**
     * Stack name fixed at construction; it survives relocation unchanged.
     */
    private final CsObjectRecordName name;

    /**
     * Package-private constructor; the name separates this path from the filter's other
     * destination stacks.
     */
    DestinationTelephonyStackPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath, CsObjectRecordName name) {
      super(parentPath);
      // Rejected when null before being stored, since the comparison, hash and qualification code
      // below all use name directly.
      PbArguments.checkNotNull(name, "name");
      this.name = name;
    }

    /**
     * Narrows the parent to a filter path; valid because the constructor admits no other parent
     * type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up in the same telephony stacks table as the source variant; which list the name came
     * from was checked in getName.
     */
    @Override
    public PbOptional<TelephonyStack> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
    }

    /**
     * Same "QUALIFIER(name)" form as the source stack path, but with the destination store's
     * address as prefix.
     */
    @Override
    public String getQualification() {
      return QUALIFIER + '(' + name + ')';
    }

    /**
     * Returns the stored name only while the resolved filter lists it among its destination
     * stacks; otherwise empty.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      // A name listed only among the filter's source stacks does not pass this check, so a stack
      // used as a source does not satisfy a destination path.
      if (parentObject.isPresent() && parentObject.get().getDestinationTelephonyStackNames().contains(name)) {
        return PbOptional.of(name);
      }
      return PbOptional.empty();
    }

    /**
     * Relocates the parent chain and keeps the stack name, producing a new path object.
     */
    @Override
    public DestinationTelephonyStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new DestinationTelephonyStackPathImpl<>(newParentPath, name);
    }

    /**
     * Same field mix as the source variant; getClass in the hash keeps it apart from that one by
     * class.
     */
    @Override
    public int hashCode() {
      // 31 is the conventional odd prime multiplier; each step multiplies the running value before
      // adding the next field's hash.
      final int prime = 31;
      int result = 1;
      result = prime * result + getClass().hashCode();
      result = prime * result + parentPath.hashCode();
      result = prime * result + controlTarget.hashCode();
      result = prime * result + sort.hashCode();
      // Includes name so that paths to different destination stacks of one filter hash
      // differently.
      result = prime * result + name.hashCode();
      return result;
    }

    /**
     * Compares exactly the fields that hashCode uses, keeping the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Strict class match: instances of the source stack class or of any other path class never
      // compare equal here.
      if (getClass() != obj.getClass()) {
        return false;
      }
      // Safe to cast after the class check; the wildcard type parameters reflect that generic
      // arguments are not compared.
      DestinationTelephonyStackPathImpl<?, ?> other = (DestinationTelephonyStackPathImpl<?, ?>) obj;
      if (!parentPath.equals(other.parentPath)) {
        return false;
      }
      if (!controlTarget.equals(other.controlTarget)) {
        return false;
      }
      if (!sort.equals(other.sort)) {
        return false;
      }
      // Final field check; reaching the return below means all four fields matched.
      if (!name.equals(other.name)) {
        return false;
      }
      return true;
    }

  }

  /**
   * Treats the filter's source directory name as an aggregate directory; getName reads the name
   * without knowing its kind, and getElement searches only the aggregate table.
   */
  final class SourceDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * The same source directory value address serves all five source directory views, so the
     * qualification alone cannot tell them apart; the class does.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private constructor taking the filter path whose source directory is viewed.
     */
    SourceDirectoryAsAggregateDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrows the parent to a filter path so that getName can read getSourceDirectoryName from the
     * resolved element.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * The table accessor is spelled aggregateDirectorys in this code; the name from getName,
     * possibly empty, goes into it as is.
     */
    @Override
    public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
    }

    /**
     * Returns the shared source directory qualifier with no suffix, since the filter has a single
     * source directory slot.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty when the filter does not resolve; otherwise whatever optional source directory name
     * the filter holds, with no check of the directory's kind.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSourceDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Relocation rebuilds the parent chain for the new base object; this view then reads the
     * source directory from the filter found there.
     */
    @Override
    public SourceDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      // Parent first, then a new wrapper: the path instance is not mutated, so existing holders of
      // the old path keep the old location.
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SourceDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * LDAP view of the filter's source directory; it differs from the aggregate view only in the
   * table searched by getElement.
   */
  final class SourceDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Same source directory address as its four sibling views.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private; the parent must be a route filter path.
     */
    SourceDirectoryAsLdapDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Cast to a filter path, valid because of the constructor's parameter type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Searches the LDAP directories table; a name that belongs to another kind of directory is
     * matched or not only by this table's get.
     */
    @Override
    public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
    }

    /**
     * Unsuffixed qualifier, shared with the other source directory views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Reads getSourceDirectoryName from the resolved filter; identical logic to the aggregate
     * view's getName.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSourceDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Returns a new LDAP view over the relocated parent.
     */
    @Override
    public SourceDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SourceDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * SIP registrar view of the filter's source directory; the name is looked up among registrars
   * rather than directories.
   */
  final class SourceDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shares the source directory address with the other source views.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path through the superclass.
     */
    SourceDirectoryAsSipRegistrarStackPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrows the inherited parent type to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the source directory name in the SIP registrars table of the configuration.
     */
    @Override
    public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
    }

    /**
     * Same qualifier as the other source views; the view class is the distinguishing part.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty if the filter does not resolve; otherwise the filter's optional source directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSourceDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New registrar view around the relocated filter path.
     */
    @Override
    public SourceDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SourceDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
    }

  }

  /**
   * Static dial-string directory view of the filter's source directory.
   */
  final class SourceDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Source directory address, identical across the five source views.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private; the parent is the filter path being viewed.
     */
    SourceDirectoryAsStaticDialStringDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent, backed by the constructor's parameter type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Searches the static dial-string directories table for the source directory name.
     */
    @Override
    public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
    }

    /**
     * No per-instance suffix, as the view has no state beyond its parent.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Delegates to the parent for the filter and reads its source directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSourceDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Rebuilds the view over the parent relocated to the new base object name.
     */
    @Override
    public SourceDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SourceDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Static user directory view of the filter's source directory, the last of the five source
   * views.
   */
  final class SourceDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared source directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path via the superclass.
     */
    SourceDirectoryAsStaticUserDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed to a filter path so that getSourceDirectoryName can be called on its
     * element.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Searches the static user directories table for the name from getName.
     */
    @Override
    public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
    }

    /**
     * Unsuffixed qualifier, identical to the other source views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty when the parent filter is missing; otherwise the filter's optional source directory
     * name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSourceDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New static user view over the relocated parent.
     */
    @Override
    public SourceDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SourceDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Aggregate view of the filter's destination directory; it reads getDestinationDirectoryName and
   * searches the aggregate table.
   */
  final class DestinationDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * The destination directory address, shared by all five destination views.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private constructor; the parent is the filter whose destination directory is viewed.
     */
    DestinationDirectoryAsAggregateDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrows the parent type; the cast rests on the constructor accepting only filter paths.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Uses the aggregateDirectorys accessor with the destination name from getName.
     */
    @Override
    public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
    }

    /**
     * Destination qualifier without a suffix; a filter has one destination directory slot.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Reads the destination directory name, not the source one, from the resolved filter.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getDestinationDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Relocates the parent chain and wraps it in a new destination aggregate view.
     */
    @Override
    public DestinationDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new DestinationDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * LDAP view of the filter's destination directory.
   */
  final class DestinationDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared destination directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path.
     */
    DestinationDirectoryAsLdapDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the destination directory name among LDAP directories.
     */
    @Override
    public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
    }

    /**
     * Same qualifier as the other destination views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty without a parent filter; otherwise the filter's optional destination directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getDestinationDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New destination LDAP view over the relocated parent.
     */
    @Override
    public DestinationDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new DestinationDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * SIP registrar view of the filter's destination directory.
   */
  final class DestinationDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared destination directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private; the parent is a route filter path.
     */
    DestinationDirectoryAsSipRegistrarStackPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed for access to the filter's destination directory name.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the destination directory name in the SIP registrars table.
     */
    @Override
    public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
    }

    /**
     * Unsuffixed destination qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Reads getDestinationDirectoryName from the resolved filter, or returns empty.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getDestinationDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Rebuilds this view over the relocated parent.
     */
    @Override
    public DestinationDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new DestinationDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
    }

  }

  /**
   * Static dial-string directory view of the filter's destination directory.
   */
  final class DestinationDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared destination directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path through the superclass.
     */
    DestinationDirectoryAsStaticDialStringDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast, justified by the constructor parameter.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the destination directory name among static dial-string directories.
     */
    @Override
    public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
    }

    /**
     * Same unsuffixed qualifier as the other destination views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Resolves the filter and returns its destination directory name as an optional.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getDestinationDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New view over the parent relocated to the given base object.
     */
    @Override
    public DestinationDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new DestinationDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Static user directory view of the filter's destination directory.
   */
  final class DestinationDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared destination directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private constructor for the destination static user view.
     */
    DestinationDirectoryAsStaticUserDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrows the parent to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the destination directory name among static user directories.
     */
    @Override
    public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
    }

    /**
     * Unsuffixed destination qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty when the filter is missing; otherwise its optional destination directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getDestinationDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Relocates the parent and wraps it anew.
     */
    @Override
    public DestinationDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new DestinationDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Aggregate view of the filter's asserted directory, read through getAssertedDirectoryName.
   */
  final class AssertedDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * The asserted directory address, shared by all five asserted views.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the filter path whose asserted directory is viewed.
     */
    AssertedDirectoryAsAggregateDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the asserted directory name in the aggregate directory table.
     */
    @Override
    public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
    }

    /**
     * Unsuffixed asserted qualifier; a filter has one asserted directory slot.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Returns the filter's optional asserted directory name, or empty when the filter does not
     * resolve.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getAssertedDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New asserted aggregate view over the relocated parent.
     */
    @Override
    public AssertedDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new AssertedDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * LDAP view of the filter's asserted directory.
   */
  final class AssertedDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared asserted directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private constructor for this view.
     */
    AssertedDirectoryAsLdapDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the asserted directory name among LDAP directories.
     */
    @Override
    public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
    }

    /**
     * Same qualifier as the other asserted views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Reads the asserted directory name from the resolved filter.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getAssertedDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Rebuilds this view over the relocated parent chain.
     */
    @Override
    public AssertedDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new AssertedDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * SIP registrar view of the filter's asserted directory.
   */
  final class AssertedDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared asserted directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path.
     */
    AssertedDirectoryAsSipRegistrarStackPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast, backed by the constructor's parameter type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the asserted directory name among SIP registrars.
     */
    @Override
    public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
    }

    /**
     * Unsuffixed asserted qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty without a filter; otherwise the filter's asserted directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getAssertedDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New registrar view over the relocated parent.
     */
    @Override
    public AssertedDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new AssertedDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
    }

  }

  /**
   * Static dial-string directory view of the filter's asserted directory.
   */
  final class AssertedDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared asserted directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private; the parent is a route filter path.
     */
    AssertedDirectoryAsStaticDialStringDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the asserted directory name among static dial-string directories.
     */
    @Override
    public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
    }

    /**
     * Same qualifier as its sibling asserted views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Resolves the filter and returns its optional asserted directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getAssertedDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Relocates the parent and returns a fresh view.
     */
    @Override
    public AssertedDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new AssertedDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Static user directory view of the filter's asserted directory.
   */
  final class AssertedDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared asserted directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path via the superclass.
     */
    AssertedDirectoryAsStaticUserDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the asserted directory name among static user directories.
     */
    @Override
    public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
    }

    /**
     * Unsuffixed asserted qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty when the filter is missing; otherwise its asserted directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getAssertedDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New static user view over the relocated parent.
     */
    @Override
    public AssertedDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new AssertedDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Aggregate view of the filter's first-redirect directory, read through
   * getFirstRedirectDirectoryName.
   */
  final class FirstRedirectDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * The first-redirect directory address, shared by all five first-redirect views.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the filter path whose first-redirect directory is viewed.
     */
    FirstRedirectDirectoryAsAggregateDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the first-redirect directory name in the aggregate table.
     */
    @Override
    public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
    }

    /**
     * Unsuffixed first-redirect qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Returns the filter's optional first-redirect directory name, or empty without a filter.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getFirstRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New first-redirect aggregate view over the relocated parent.
     */
    @Override
    public FirstRedirectDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new FirstRedirectDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * LDAP view of the filter's first-redirect directory.
   */
  final class FirstRedirectDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared first-redirect directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private constructor for this view.
     */
    FirstRedirectDirectoryAsLdapDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the first-redirect directory name among LDAP directories.
     */
    @Override
    public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
    }

    /**
     * Same qualifier as the other first-redirect views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Reads the first-redirect directory name from the resolved filter.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getFirstRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Rebuilds this view over the relocated parent chain.
     */
    @Override
    public FirstRedirectDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new FirstRedirectDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * SIP registrar view of the filter's first-redirect directory.
   */
  final class FirstRedirectDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared first-redirect directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path.
     */
    FirstRedirectDirectoryAsSipRegistrarStackPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast, backed by the constructor's parameter type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the first-redirect directory name among SIP registrars.
     */
    @Override
    public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
    }

    /**
     * Unsuffixed first-redirect qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty without a filter; otherwise its first-redirect directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getFirstRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New registrar view over the relocated parent.
     */
    @Override
    public FirstRedirectDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new FirstRedirectDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
    }

  }

  /**
   * Static dial-string directory view of the filter's first-redirect directory.
   */
  final class FirstRedirectDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared first-redirect directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private; the parent is a route filter path.
     */
    FirstRedirectDirectoryAsStaticDialStringDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the first-redirect directory name among static dial-string directories.
     */
    @Override
    public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
    }

    /**
     * Same qualifier as the sibling first-redirect views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Resolves the filter and returns its optional first-redirect directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getFirstRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Relocates the parent and returns a fresh view.
     */
    @Override
    public FirstRedirectDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new FirstRedirectDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Static user directory view of the filter's first-redirect directory.
   */
  final class FirstRedirectDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared first-redirect directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path via the superclass.
     */
    FirstRedirectDirectoryAsStaticUserDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the first-redirect directory name among static user directories.
     */
    @Override
    public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
    }

    /**
     * Unsuffixed first-redirect qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty when the filter is missing; otherwise its first-redirect directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getFirstRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New static user view over the relocated parent.
     */
    @Override
    public FirstRedirectDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new FirstRedirectDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Aggregate view of the filter's last-redirect directory, a name value separate from the
   * first-redirect one.
   */
  final class LastRedirectDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * The last-redirect directory address, shared by all five last-redirect views.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the filter path whose last-redirect directory is viewed.
     */
    LastRedirectDirectoryAsAggregateDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the last-redirect directory name in the aggregate table.
     */
    @Override
    public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
    }

    /**
     * Unsuffixed last-redirect qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Returns the filter's optional last-redirect directory name, or empty without a filter.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getLastRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New last-redirect aggregate view over the relocated parent.
     */
    @Override
    public LastRedirectDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new LastRedirectDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * LDAP view of the filter's last-redirect directory.
   */
  final class LastRedirectDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared last-redirect directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private constructor for this view.
     */
    LastRedirectDirectoryAsLdapDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the last-redirect directory name among LDAP directories.
     */
    @Override
    public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
    }

    /**
     * Same qualifier as the other last-redirect views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Reads getLastRedirectDirectoryName from the resolved filter.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getLastRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Rebuilds this view over the relocated parent chain.
     */
    @Override
    public LastRedirectDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new LastRedirectDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * SIP registrar view of the filter's last-redirect directory.
   */
  final class LastRedirectDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared last-redirect directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path.
     */
    LastRedirectDirectoryAsSipRegistrarStackPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast, backed by the constructor's parameter type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the last-redirect directory name among SIP registrars.
     */
    @Override
    public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
    }

    /**
     * Unsuffixed last-redirect qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty without a filter; otherwise its last-redirect directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getLastRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New registrar view over the relocated parent.
     */
    @Override
    public LastRedirectDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new LastRedirectDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
    }

  }

  /**
   * Static dial-string directory view of the filter's last-redirect directory.
   */
  final class LastRedirectDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared last-redirect directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private; the parent is a route filter path.
     */
    LastRedirectDirectoryAsStaticDialStringDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the last-redirect directory name among static dial-string directories.
     */
    @Override
    public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
    }

    /**
     * Same qualifier as the sibling last-redirect views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Resolves the filter and returns its optional last-redirect directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getLastRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Relocates the parent and returns a fresh view.
     */
    @Override
    public LastRedirectDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new LastRedirectDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Static user directory view of the filter's last-redirect directory.
   */
  final class LastRedirectDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared last-redirect directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path via the superclass.
     */
    LastRedirectDirectoryAsStaticUserDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the last-redirect directory name among static user directories.
     */
    @Override
    public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
    }

    /**
     * Unsuffixed last-redirect qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty when the filter is missing; otherwise its last-redirect directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getLastRedirectDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New static user view over the relocated parent.
     */
    @Override
    public LastRedirectDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new LastRedirectDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Aggregate view of the filter's transferrer directory, read through
   * getTransferrerDirectoryName.
   */
  final class TransferrerDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * The transferrer directory address, shared by all five transferrer views.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the filter path whose transferrer directory is viewed.
     */
    TransferrerDirectoryAsAggregateDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the transferrer directory name in the aggregate table.
     */
    @Override
    public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
    }

    /**
     * Unsuffixed transferrer qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Returns the filter's optional transferrer directory name, or empty without a filter.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getTransferrerDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New transferrer aggregate view over the relocated parent.
     */
    @Override
    public TransferrerDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new TransferrerDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * LDAP view of the filter's transferrer directory.
   */
  final class TransferrerDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared transferrer directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private constructor for this view.
     */
    TransferrerDirectoryAsLdapDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the transferrer directory name among LDAP directories.
     */
    @Override
    public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
    }

    /**
     * Same qualifier as the other transferrer views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Reads the transferrer directory name from the resolved filter.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getTransferrerDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Rebuilds this view over the relocated parent chain.
     */
    @Override
    public TransferrerDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new TransferrerDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * SIP registrar view of the filter's transferrer directory.
   */
  final class TransferrerDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared transferrer directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path.
     */
    TransferrerDirectoryAsSipRegistrarStackPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast, backed by the constructor's parameter type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the transferrer directory name among SIP registrars.
     */
    @Override
    public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
    }

    /**
     * Unsuffixed transferrer qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty without a filter; otherwise its transferrer directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getTransferrerDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * New registrar view over the relocated parent.
     */
    @Override
    public TransferrerDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new TransferrerDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
    }

  }

  /**
   * Static dial-string directory view of the filter's transferrer directory.
   */
  final class TransferrerDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared transferrer directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private; the parent is a route filter path.
     */
    TransferrerDirectoryAsStaticDialStringDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Parent narrowed to a filter path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the transferrer directory name among static dial-string directories.
     */
    @Override
    public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
    }

    /**
     * Same qualifier as the sibling transferrer views.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Resolves the filter and returns its optional transferrer directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getTransferrerDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Relocates the parent and returns a fresh view.
     */
    @Override
    public TransferrerDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new TransferrerDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Static user directory view of the filter's transferrer directory, the last view class of the
   * thirty directory views.
   */
  final class TransferrerDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {

    /**
     * Shared transferrer directory address.
     */
    public static final String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

    /**
     * Stores the parent filter path via the superclass.
     */
    TransferrerDirectoryAsStaticUserDirectoryPathImpl(TelephonyRouterRouteFilterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrowing cast of the parent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TelephonyRouterRouteFilterPath<RE, BOE, ?> getParentPath() {
      return (TelephonyRouterRouteFilterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Looks up the transferrer directory name among static user directories.
     */
    @Override
    public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
    }

    /**
     * Unsuffixed transferrer qualifier.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty when the filter is missing; otherwise its transferrer directory name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getTransferrerDirectoryName();
      }
      return PbOptional.empty();
    }

    /**
     * Relocation, as in every view here, rebuilds the parent chain first and then wraps it in a
     * new instance of this class.
     */
    @Override
    public TransferrerDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      TelephonyRouterRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new TransferrerDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
    }

  }

}
