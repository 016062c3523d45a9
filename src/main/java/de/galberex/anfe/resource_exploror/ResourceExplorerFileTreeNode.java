/*
 * Models a resource file tree as immutable nodes. Each node holds its full ResName path, its last
 * path component, a ResourceExplorerFileTreeTable of children keyed by component, and directory
 * and root flags. Every change goes through the nested Builder. Insertion walks down one path
 * component per level and creates empty directory nodes for missing levels. Because children are
 * immutable, each changed level is rebuilt and replaced in its parent's table. Lookups and
 * extension collection recurse depth-first through the children tables, and store and restore
 * convert a node and its whole subtree to and from a PbStore.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;

/**
 * Fields are final and set only from a Builder; the lazily cached hash further down is the one
 * field that changes after construction.
 */
public class ResourceExplorerFileTreeNode {
  private final ResName path;

  private final ResNameComponent component;

  /**
   * Children of this node keyed by each child's component; factories and the builder start it
   * empty.
   */
  private final ResourceExplorerFileTreeTable files;

  private final boolean directory;

  private final boolean root;

  public static ResourceExplorerFileTreeNode newFileInstance(ResName fileName) {
    if (fileName.getComponents().size() < 1) {
      throw new IllegalArgumentException("At least one component is neccassary.");
    }
    ResNameComponentList components = fileName.getComponents();
    // The component is the last element of the name, which is why a name with no components is
    // rejected before the lookup.
    return Builder.newFileInstance(fileName, components.get(components.size() - 1)).build();
  }

  public static ResourceExplorerFileTreeNode newEmptyDirectoryInstance(ResName fileName) {
    if (fileName.getComponents().size() < 1) {
      throw new IllegalArgumentException("At least one component is neccassary.");
    }

    ResNameComponentList components = fileName.getComponents();
    // Same as newFileInstance except that the directory flag is set; the node starts with no
    // children.
    return Builder.newEmptyDirectoryInstance(fileName, components.get(components.size() - 1)).build();
  }

  /**
   * Restores this node and, through the nested files store, its whole subtree; throws when the
   * path or component cannot be read back.
   */
  public static ResourceExplorerFileTreeNode restore(PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * Creates a new instance.
   * 
   * @param builder
   *          The builder that copied to this instance.
   */
  private ResourceExplorerFileTreeNode(Builder builder) {
    super();

    PbArguments.checkNotNull(builder, "builder");

    this.path = builder.path;
    this.component = builder.component;
    // The children table is built at this point, so each call of Builder.build builds the table
    // again.
    this.files = builder.files.build();
    this.directory = builder.directory;
    this.root = builder.root;
  }

  public ResName getPath() {
    return this.path;
  }

  public ResNameComponent getComponent() {
    return this.component;
  }

  public ResourceExplorerFileTreeTable getFiles() {
    return this.files;
  }

  public boolean isRoot() {
    return this.root;
  }

  /**
   * Collects the text after the last dot of this node's encoded path, then merges in the result of
   * every child recursively, so called on a root it gathers extensions from the whole subtree. For
   * an encoded path ending in report.pdf, pdf is added; a path with no dot adds nothing. The dot
   * is searched in the whole encoded path, so a directory whose path contains a dot contributes as
   * well.
   */
  public PbStringSet getFileExtensions() {
    PbStringSet.Builder setBuilder = PbStringSet.Builder.newInstance();

    final String pathStr = this.path.encode();
    if (pathStr.contains(".")) {
      setBuilder.add(pathStr.substring(pathStr.lastIndexOf(".") + 1));
    }

    for (ResourceExplorerFileTreeNode file : this.files) {
      setBuilder.addAll(file.getFileExtensions());
    }

    return setBuilder.build();
  }

  /**
   * Depth-first search: returns this node on an exact path match, otherwise the first match found
   * in a child's subtree, with children visited in the table's iteration order. When nothing
   * matches, res stays null and that is what is passed to PbOptional.of.
   */
  public PbOptional<ResourceExplorerFileTreeNode> getSubTree(ResName resName) {

    if (resName.equals(this.path)) {
      return PbOptional.of(this);
    }

    ResourceExplorerFileTreeNode res = null;
    for (ResourceExplorerFileTreeNode file : this.files) {
      ResourceExplorerFileTreeNode subTree = file.getSubTreeNullable(resName);
      if (subTree != null) {
        res = subTree;
        break;
      }
    }

    return PbOptional.of(res);
  }

  public boolean isDirectory() {
    return this.directory;
  }

  /**
   * @returns The store representation of this instance.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The component is written in its toString form and read back with ResNameComponent.fromString
    // in restore; the children go in as one nested store under FILES.
    storeBuilder.setValue(Values.PATH.getAddress(), this.path);
    storeBuilder.setValue(Values.COMPONENT.getAddress(), this.component.toString());
    storeBuilder.setStore(Stores.FILES.getAddress(), this.files.store());
    storeBuilder.setValueBool(Values.DIRECTORY.getAddress(), this.directory);
    // Root is written only when true; restore leaves it false when the address is absent, so both
    // forms read back to the same node.
    if (this.root) {
      storeBuilder.setValueBool(Values.ROOT.getAddress(), this.root);
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Same search as getSubTree but returns null instead of an optional, so the recursion can test
   * each child's result directly.
   */
  private ResourceExplorerFileTreeNode getSubTreeNullable(ResName resName) {

    if (resName.equals(this.path)) {
      return this;
    }

    ResourceExplorerFileTreeNode res = null;
    for (ResourceExplorerFileTreeNode file : this.files) {
      ResourceExplorerFileTreeNode subTree = file.getSubTreeNullable(resName);
      if (subTree != null) {
        res = subTree;
        break;
      }
    }

    return res;
  }

  /**
   * Lazily cached hash where 0 means not computed yet; a hash that really comes out as 0 is
   * therefore recomputed on every call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = this.hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.path.hashCode();
      result = prime * result + this.component.hashCode();
      result = prime * result + this.files.hashCode();
      result = prime * result + Booleans.hashCode(this.directory);
      result = prime * result + Booleans.hashCode(this.root);
      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof ResourceExplorerFileTreeNode)) {
      return false;
    }

    ResourceExplorerFileTreeNode other = (ResourceExplorerFileTreeNode) obj;

    // Cached hashes are compared only when both were already computed; different hashes prove
    // inequality, equal ones still need the full field comparison below.
    if (this.hash != 0 && other.hash != 0) {
      if (this.hash != other.hash) {
        return false;
      }
    }

    if (!this.path.equals(other.path)) {
      return false;
    }
    if (!this.component.equals(other.component)) {
      return false;
    }
    // Compares the children tables, so equality covers the whole subtree.
    if (!this.files.equals(other.files)) {
      return false;
    }
    if (this.directory != other.directory) {
      return false;
    }
    if (this.root != other.root) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Renders through store, so the text includes the whole subtree.
    return this.store().toString();
  }

  /**
   * Mutable counterpart of the node; to change a deeper level, the child must be rebuilt and put
   * back, since the files table holds built children.
   */
  public final static class Builder {

    public static Builder newInstance(ResName path, ResNameComponent component) {
      return new Builder(path, component, false);
    }

    public static Builder newRootInstance(ResName path) {
      // Root builders get the fixed component root whatever the path is.
      return new Builder(path, ResNameComponent.newInstance("root"), true);
    }

    public static Builder copyOf(ResourceExplorerFileTreeNode source) {
      return new Builder(source);
    }

    public static Builder newFileInstance(ResName fileName, ResNameComponent component) {
      return newInstance(fileName, component).setDirectory(false);
    }

    public static Builder newEmptyDirectoryInstance(ResName fileName, ResNameComponent component) {
      return newInstance(fileName, component).setDirectory(true);
    }

    /**
     * Path and component are required and raise a missing-address PbRestorationException when
     * fromString yields no value. Files, directory and root are optional and keep the builder
     * defaults of no children, false and false when absent.
     */
    public static Builder restore(PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      PbOptional<ResName> path = ResName.fromString(store.getValue(Values.PATH.getAddress()));
      if (!path.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.PATH.getAddress());
      }

      PbOptional<ResNameComponent> component = ResNameComponent.fromString(store.getValue(Values.COMPONENT.getAddress()));
      if (!component.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.COMPONENT.getAddress());
      }

      Builder builder = newInstance(path.get(), component.get());

      final PbOptional<PbStore> filesStore = store.getStore(Stores.FILES.getAddress());
      if (filesStore.isPresent()) {
        // The table restore skips children whose own restore fails, so a broken child loses only
        // that child's subtree and this node still restores.
        builder.setFiles(ResourceExplorerFileTreeTable.restore((filesStore.get())).newBuilder());
      }

      final PbOptional<Boolean> directory = store.getValueBool(Values.DIRECTORY.getAddress());
      if (directory.isPresent()) {
        builder.setDirectory(directory.get());
      }

      final PbOptional<Boolean> root = store.getValueBool(Values.ROOT.getAddress());
      if (root.isPresent()) {
        builder.setRoot(root.get());
      }

      return builder;
    }

    private ResName path;

    private ResNameComponent component;

    private ResourceExplorerFileTreeTable.Builder files = ResourceExplorerFileTreeTable.Builder.newInstance();

    /**
     * Defaults to false; only the directory factory, setDirectory, copying a node or a stored
     * value make it true.
     */
    private boolean directory;

    private boolean root;

    /**
     * Creates a new instance.
     * 
     * @param path
     *          The tree path.
     * @param component
     *          The last path component.
     * @param root
     *          Whether this is the root of the tree.
     */
    private Builder(ResName path, ResNameComponent component, boolean root) {
      super();
      this.path = path;
      this.component = component;
      this.root = root;
    }

    /**
     * Creates a new instance by copying every aspect of the source instance.
     * 
     * @param source
     *          The instance to copy.
     */
    private Builder(ResourceExplorerFileTreeNode source) {
      super();
      PbArguments.checkNotNull(source, "source");

      this.path = source.path;
      this.component = source.component;
      this.files = source.files.newBuilder();
      this.directory = source.directory;
      this.root = source.root;
    }

    public ResName getPath() {
      return this.path;
    }

    public Builder setPath(ResName path) {
      PbArguments.checkNotNull(path, "path");

      this.path = path;

      return this;
    }

    public ResNameComponent getComponent() {
      return this.component;
    }

    public Builder setComponent(ResNameComponent component) {
      PbArguments.checkNotNull(component, "component");

      this.component = component;

      return this;
    }

    public ResourceExplorerFileTreeTable.Builder getFiles() {
      return this.files;
    }

    public Builder setFiles(ResourceExplorerFileTreeTable.Builder files) {
      PbArguments.checkNotNull(files, "files");

      this.files = files;

      return this;
    }

    /**
     * Inserts a new file / directory to the file table.
     * 
     * @param tree
     *          The new file / directory.
     * @return This instance builder.
     * @throws IllegalArgumentException
     *           If the path of the new file / directory is not below this directory.
     */
    public Builder insertSubFileOrDirectory(ResourceExplorerFileTreeNode tree) {
      // Passes this as the builder to hand back; the placement below also works on this builder.
      return insertSubFileOrDirectory(this, tree);
    }

    /**
     * Places newTree at the level given by its path relative to this builder's path and returns
     * root. Example: with this path a and newTree at a/b/c, depthDiff is 3 - 1 = 2, so
     * nextComponent is the component at index 1, b. With no child b, an empty directory a/b is
     * created, newTree is inserted into it one level down, and the directory is added here.
     */
    private Builder insertSubFileOrDirectory(Builder root, final ResourceExplorerFileTreeNode newTree) {
      PbArguments.checkNotNull(newTree, "file");

      if (!ResNameUtils.pathStartsWith(newTree.path, this.path)) {
        throw new IllegalArgumentException(PbStrings.format("Invalid path %s for directory %s", newTree.path.encode(), this.path.encode()));
      }

      int depthDiff = newTree.path.getComponents().size() - this.path.getComponents().size();
      if (depthDiff > 1) {
        ResNameComponent nextComponent = newTree.path.getComponents().get(this.path.getComponents().size());
        // Children are immutable, so an existing intermediate node is rebuilt with the insertion
        // and then replaces its entry under the same component.
        if (this.files.containsKey(nextComponent)) {
          PbOptional<ResourceExplorerFileTreeNode> subTree = this.files.get(nextComponent);
          ResourceExplorerFileTreeNode newSubTree = subTree.get().newBuilder().insertSubFileOrDirectory(newTree).build();
          this.files.replace(newSubTree);
        } else {
          // A missing intermediate level is created as an empty directory whose path is this path
          // plus the next component.
          ResName directoryPath = ResNameUtils.appendComponent(this.path, nextComponent);
          Builder subTreeBuilder = ResourceExplorerFileTreeNode.Builder.newEmptyDirectoryInstance(directoryPath, nextComponent);
          subTreeBuilder.insertSubFileOrDirectory(newTree);
          this.files.add(subTreeBuilder.build());
        }
      } else {
        // At the direct child level, a child already stored under the same component is kept and
        // newTree is dropped without an error.
        if (!this.files.containsKey(newTree.getComponent())) {
          this.files.add(newTree);
        }
      }

      return root;
    }

    /**
     * Removes the sub tree at the given path.
     * 
     * @param subTreePath
     *          The path of the sub tree to remove.
     * @return This instance builder.
     */
    public Builder removeSubTree(ResName subTreePath) {
      PbArguments.checkNotNull(subTreePath, "subTreePath");

      ResourceExplorerFileTreeNode oldSubTree = null;
      ResourceExplorerFileTreeNode newSubTree = null;

      // Only the first child whose path equals subTreePath or is a prefix of it is handled. The
      // equality test comes first, so an exact match is dropped whole rather than rebuilt.
      for (ResourceExplorerFileTreeNode st : this.files) {
        if (st.getPath().equals(subTreePath)) {
          oldSubTree = st;
          break;
        } else if (ResNameUtils.pathStartsWith(subTreePath, st.getPath())) {
          oldSubTree = st;
          newSubTree = st.newBuilder().removeSubTree(subTreePath).build();
          break;
        }
      }

      // The old entry is removed before the rebuilt one is added under the same component key;
      // when no child matched, the table is left unchanged.
      if (oldSubTree != null) {
        this.files.remove(oldSubTree.getComponent());
      }

      if (newSubTree != null) {
        this.files.add(newSubTree);
      }

      return this;
    }

    public boolean isDirectory() {
      return this.directory;
    }

    public Builder setDirectory(boolean directory) {
      PbArguments.checkNotNull(directory, "directory");

      this.directory = directory;

      return this;
    }

    public boolean isRoot() {
      return this.root;
    }

    public Builder setRoot(boolean root) {
      PbArguments.checkNotNull(root, "root");

      this.root = root;

      return this;
    }

    public void clear() {
      // Drops only the children; path, component and both flags stay as they are.
      this.files.clear();
    }

    /**
     * @return The new value instance.
     */
    public ResourceExplorerFileTreeNode build() {
      return new ResourceExplorerFileTreeNode(this);
    }

    /**
     * @returns The store representation of this instance.
     */
    public PbStore store() {
      // Builds a full node, children table included, on every call; hashCode, equals and toString
      // below do the same, so nothing is cached on the builder.
      return this.build().store();
    }

    @Override
    public int hashCode() {
      return this.build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      Builder other = (Builder) obj;

      // Two builders are equal when they would build equal nodes.
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }

  }

  /**
   * Store addresses of the scalar fields; restore reads by exactly these names, so changing one
   * stops earlier stores from restoring that field.
   */
  private static enum Values implements PbStoreField {
    PATH("path"),

    COMPONENT("component"),

    DIRECTORY("directory"),

    ROOT("root");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Address of the nested store that holds the children table.
   */
  private static enum Stores implements PbStoreField {
    FILES("files");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

}
