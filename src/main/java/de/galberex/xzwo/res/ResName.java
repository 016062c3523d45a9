/*
 * Hierarchical resource name made of a ResRoot and an ordered ResNameComponentList, with the text
 * form root/component/component. decode splits the text on '/', maps the first part to a root and
 * the rest to validated components, and rejects the whole string on any invalid part; fromString
 * wraps decode in a PbOptional. extractRemainingComponents does prefix matching against a base
 * name. compareTo orders by root, then component by component, then by length. The hash is cached
 * lazily, and equals uses it as a quick reject.
 */
package de.galberex.xzwo.res;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

public final class ResName implements Comparable<ResName> {

  /**
   * Shared names that hold only a root and the empty component list, one for each of three ResRoot
   * values.
   */
  private static final ResName TRACE_ROOT_INSTANCE =
      newInstance(ResRoot.TRACE);

  public static ResName getTraceRootInstance() {
    return TRACE_ROOT_INSTANCE;
  }

  private static final ResName STORAGE_ROOT_INSTANCE =
      newInstance(ResRoot.STORAGE);

  public static ResName getStorageRootInstance() {
    return STORAGE_ROOT_INSTANCE;
  }

  private static final ResName RES_ROOT_INSTANCE =
      newInstance(ResRoot.RES);

  public static ResName getResRootInstance() {
    return RES_ROOT_INSTANCE;
  }

  public static ResName newInstance(final ResRoot root, final ResNameComponentList components) {
    return new ResName(root, components);
  }

  public static ResName newInstance(final ResRoot root, final ResNameComponent components) {
    return new ResName(root, ResNameComponentList.of(components));
  }

  public static ResName newInstance(final ResRoot root) {
    return newInstance(root, ResNameComponentList.getEmptyInstance());
  }

  public static ResName decode(final String string) throws PbParsingException {
    PbArguments.checkNotNull(string, "string");
    // Limit -1 keeps trailing empty parts so they are rejected as invalid components
    final String[] strings = string.split("\\/", -1);
    // A split with limit -1 always yields at least one element, so strings[0] exists for the root
    // lookup.
    PbAsserts.assertGreater(strings.length, "strings.length", 0, "0");
    final PbOptional<ResRoot> root = ResRoot.fromString(strings[0]);
    if (!root.isPresent()) {
      throw PbParsingException.newInstance("Invalid Root: " + strings[0]);
    }
    // Capacity is the number of parts after the root; for example, a root followed by "/a/b"
    // splits into three parts and reserves 2 slots.
    final ResNameComponentList.Builder componentListBuilder =
        ResNameComponentList.Builder.newInstance(strings.length - 1);
    for (int i = 1; i < strings.length; ++i) {
      final PbOptional<ResNameComponent> component = ResNameComponent.fromString(strings[i]);
      if (!component.isPresent()) {
        throw PbParsingException.newInstance("Invalid component: " + strings[i]);
      }
      componentListBuilder.add(component.get());
    }
    return newInstance(root.get(), componentListBuilder.build());
  }

  /**
   * Any PbParsingException from decode becomes an empty result instead of being thrown.
   */
  public static PbOptional<ResName> fromString(final String string) {
   try {
     return PbOptional.of(decode(string));
   } catch (final PbParsingException e) {
     return PbOptional.empty();
   }
  }

  public static PbOptional<ResName> fromString(final PbOptional<String> string) {
    PbArguments.checkNotNull(string, "string");
    if (string.isPresent()) {
      return fromString(string.get());
    }
    return PbOptional.empty();
  }

  private final ResRoot root;

  private final ResNameComponentList components;

  private int hash;

  private ResName(final ResRoot root, final ResNameComponentList components) {
    super();
    PbArguments.checkNotNull(root, "root");
    PbArguments.checkNotNull(components, "components");
    this.root = root;
    this.components = components;
  }

  public ResRoot getRoot() {
    return this.root;
  }

  public ResNameComponentList getComponents() {
    return this.components;
  }

  /**
   * Returns the components that follow baseName when baseName is a prefix with the same root. For
   * example, with the same root, this = a/b/c and base = a gives [b, c]; base = a/x gives empty;
   * an equal name gives a present empty list.
   */
  public PbOptional<ResNameComponentList> extractRemainingComponents(final ResName baseName) {
    PbArguments.checkNotNull(baseName, "baseName");
    if (!this.root.equals(baseName.getRoot())) {
      return PbOptional.empty();
    }
    ResNameComponentList baseNameComponents = baseName.getComponents();
    // A base with more components than this name cannot be a prefix, and this check also keeps
    // get(i) below in range.
    if (baseNameComponents.size() > this.components.size()) {
      return PbOptional.empty();
    }
    for (int i = 0; i < baseNameComponents.size(); ++i) {
      if (!this.components.get(i).equals(baseNameComponents.get(i))) {
        return PbOptional.empty();
      }
    }
    return PbOptional.of(this.components.subList(baseNameComponents.size(), this.components.size()));
  }

  /**
   * Starts with the root's text and appends each component with '/' as the delimiter, giving the
   * form that decode splits.
   */
  public String encode() {
    final StringBuilder builder = new StringBuilder(this.root.toString());
    for (final ResNameComponent component : this.components) {
      PbStrings.delimitedAppendCharDelimiter(builder, component.toString(), '/');
    }
    return builder.toString();
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.root.hashCode();
      result = prime * result + this.components.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ResName)) {
      return false;
    }
    final ResName other = (ResName) obj;
    // Differing cached hashes prove inequality; if either hash is 0 the root and component checks
    // decide.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.root.equals(other.root)) {
      return false;
    }
    if (!this.components.equals(other.components)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return encode();
  }

  /**
   * Orders by root, then by each shared component. If one name is a prefix of the other, the
   * shorter sorts first: a/b against a/b/c returns 2 - 3 = -1, while a/c against a/b/z returns a
   * positive value at the second component, before length counts.
   */
  @Override
  public int compareTo(final ResName o) {
    PbArguments.checkNotNull(o, "o");
    int compare = 0;
    compare = this.root.compareTo(o.root);
    if (compare != 0) {
      return compare;
    }
    final int leftSize = this.components.size();
    final int rightSize = o.components.size();
    final int lowerSize = Math.min(leftSize, rightSize);
    for (int i = 0; i < lowerSize; ++i) {
      compare = this.components.get(i).compareTo(o.components.get(i));
      if (compare != 0) {
        return compare;
      }
    }
    return leftSize - rightSize;
  }
}
