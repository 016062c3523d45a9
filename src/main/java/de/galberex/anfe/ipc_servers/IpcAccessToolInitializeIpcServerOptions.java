/*
 * Holds one IPC server record plus optional in, ins and X.509 stack records, and moves them two
 * ways: to and from a nested PbStore tree, and into and out of a CsObjectTable builder. restore
 * requires the server sub-store and reads each optional one if present, while store writes them
 * back at the addresses from the private Stores and Values enums. extractFromCsObjectTable takes
 * the fixed-name records out of a table, deleting each one nothing else references, and
 * insertIntoCsObjectTable puts them back. Instances are built only through the Builder, whose
 * equals, hashCode and toString all go through a fresh build.
 */
package de.galberex.anfe.ipc_servers;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ipc.server.IpcServer;

public final class IpcAccessToolInitializeIpcServerOptions {
	/**
	 * Fixed record names under which these records are looked up in and written to the object
	 * table; restore also passes them to the restored records, so restored records carry these
	 * names whatever was stored.
	 */
	public static final CsObjectRecordName IPC_SERVER_NAME = CsObjectRecordName
			.newInstance("ipcAccessToolInitializeIpcServer");
	public static final CsObjectRecordName IN_STACK_NAME = CsObjectRecordName
			.newInstance("ipcAccessToolInitializeInStack");
	/**
	 * Older name of the ins stack record, read by extraction only when no record exists under
	 * INS_STACK_NAME.
	 */
	public static final CsObjectRecordName DEPRECATED_IN_TLS_STACK_NAME = CsObjectRecordName
			.newInstance("ipcAccessToolInitializeTlsStack");
	public static final CsObjectRecordName INS_STACK_NAME = CsObjectRecordName
			.newInstance("ipcAccessToolInitializeInsStack");

	/**
	 * Fails with PbRestorationException when the server sub-store is missing; absent optional
	 * sub-stores just leave those stacks empty.
	 */
	public static IpcAccessToolInitializeIpcServerOptions restore(
			PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/**
	 * This mutates objectTable, because extraction deletes unreferenced records; the result is
	 * empty when no server exists under IPC_SERVER_NAME.
	 */
	public static PbOptional<IpcAccessToolInitializeIpcServerOptions> extractFromCsObjectTable(
			CsObjectTable.Builder objectTable) {
		PbOptional<Builder> builder = Builder.extractFromCsObjectTable(objectTable);
		if (!builder.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(builder.get().build());
	}

	private final IpcServer ipcServer;
	private final PbOptional<InStack> inStack;
	private final PbOptional<InsStack> insStack;
	/**
	 * Unlike the other records this one has no fixed name, so its own name travels with it through
	 * store and restore.
	 */
	private final PbOptional<CryX509Stack> cryX509Stack;

	/**
	 * Lazily computed hash cache; 0 means not yet computed, so a real hash of 0 is recomputed on
	 * every call.
	 */
	private int hash;

	private IpcAccessToolInitializeIpcServerOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.ipcServer = builder.ipcServer;
		this.inStack = builder.inStack;
		this.insStack = builder.insStack;
		this.cryX509Stack = builder.cryX509Stack;
	}

	/**
	 * The flags and variant are passed unchanged to every nested store call; an absent optional
	 * leaves its address unset, which restore reads back as empty.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.IPC_SERVER.getAddress(), ipcServer.store(includeDefaults, includePrivateData, variant));
		if (inStack.isPresent()) {
			storeBuilder.setStore(Stores.IN_STACK.getAddress(), inStack.get().store(includeDefaults, includePrivateData, variant));
		}
		if (insStack.isPresent()) {
			storeBuilder.setStore(Stores.INS_STACK.getAddress(), insStack.get().store(includeDefaults, includePrivateData,
					variant));
		}
		if (cryX509Stack.isPresent()) {
			// Both the name and the sub-store must be written, because restore drops the X.509
			// stack if either one is missing.
			storeBuilder.setValue(Values.CRY_X509_STACK_NAME.getAddress(), cryX509Stack.get().getName());
			storeBuilder.setStore(Stores.CRY_X509_STACK.getAddress(), cryX509Stack.get().store(includeDefaults, includePrivateData,
					variant));
		}
		return storeBuilder.build();
	}

	/**
	 * The table ends up mirroring these options: the server is always replaced, and an absent in
	 * or ins stack removes any record under its fixed name. An absent X.509 stack removes nothing,
	 * since no name is known for it.
	 */
	public void insertIntoCsObjectTable(CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		builder.ipcServers().replace(ipcServer);
		if (inStack.isPresent()) {
			builder.inStacks().replace(inStack.get());
		} else {
			builder.inStacks().remove(IN_STACK_NAME);
		}
		if (insStack.isPresent()) {
			builder.insStacks().replace(insStack.get());
		} else {
			builder.insStacks().remove(INS_STACK_NAME);
		}
		if (cryX509Stack.isPresent()) {
			builder.cryX509Stacks().replace(cryX509Stack.get());
		}
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + ipcServer.hashCode();
			result = prime * result + inStack.hashCode();
			result = prime * result + insStack.hashCode();
			result = prime * result + cryX509Stack.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IpcAccessToolInitializeIpcServerOptions)) {
			return false;
		}
		// The hash shortcut applies only when both sides have already cached a nonzero hash;
		// otherwise every field is compared.
		IpcAccessToolInitializeIpcServerOptions other = (IpcAccessToolInitializeIpcServerOptions)obj;
		/* Shorten equality check if hash codes are known to be unequal. */
		if ((this.hash != 0)
				&& (other.hash != 0)
				&& (this.hash != other.hash)) {
			return false;
		}
		if (!ipcServer.equals(other.ipcServer)) {
			return false;
		}
		if (!inStack.equals(other.inStack)) {
			return false;
		}
		if (!insStack.equals(other.insStack)) {
			return false;
		}
		if (!cryX509Stack.equals(other.cryX509Stack)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form without defaults or private data, using the XZWO variant.
		return store(false, false, CsConfigurationVariant.XZWO).toString();
	}

	public static final class Builder {
		public static Builder newInstance(IpcServer ipcServer) {
			return new Builder(ipcServer);
		}

		public static Builder copyOf(IpcAccessToolInitializeIpcServerOptions source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<PbStore> ipcServerStore = store.getStore(Stores.IPC_SERVER.getAddress());
			if (!ipcServerStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.IPC_SERVER.getAddress());
			}
			final Builder builder = Builder.newInstance(IpcServer.restore(IPC_SERVER_NAME, ipcServerStore.get()));

			PbOptional<PbStore> inStackStore = store.getStore(Stores.IN_STACK.getAddress());
			if (inStackStore.isPresent()) {
				builder.setInStack(InStack.restore(IN_STACK_NAME, inStackStore.get()));
			}

			PbOptional<PbStore> insStackStore = store.getStore(Stores.INS_STACK.getAddress());
			if (insStackStore.isPresent()) {
				builder.setInsStack(InsStack.restore(INS_STACK_NAME, insStackStore.get()));
			}

			// The name entry may be missing or not parse, giving an empty optional; the X.509
			// stack is restored only when both name and sub-store exist.
			PbOptional<CsObjectRecordName> cryX509StackName = CsObjectRecordName.fromString(store.value(Values.CRY_X509_STACK_NAME.getAddress()));
			PbOptional<PbStore> cryX509StackStore = store.getStore(Stores.CRY_X509_STACK.getAddress());
			if (cryX509StackName.isPresent()
					&& cryX509StackStore.isPresent()) {
				builder.setCryX509Stack(CryX509Stack.restore(cryX509StackName.get(), cryX509StackStore.get()));
			}
			return builder;
		}

		public static PbOptional<Builder> extractFromCsObjectTable(CsObjectTable.Builder objectTable) {
			PbArguments.checkNotNull(objectTable, "objectTable");

			PbOptional<IpcServer> ipcServer = objectTable.ipcServers().get(IPC_SERVER_NAME);
			if (!ipcServer.isPresent()) {
				return PbOptional.empty();
			}
			// A server still referenced by another object stays in the table, yet it is placed in
			// the builder all the same.
			if (!objectTable.ipcServers().hasReferencingObjects(ipcServer.get())) {
				objectTable.ipcServers().remove(ipcServer.get().getName());
			}
			final Builder builder = Builder.newInstance(ipcServer.get());

			PbOptional<InStack> inStack = objectTable.inStacks().get(IN_STACK_NAME);
			builder.setInStack(inStack);
			if (inStack.isPresent()
					&& !objectTable.inStacks().hasReferencingObjects(inStack.get())) {
				objectTable.inStacks().remove(inStack.get().getName());
			}
			// When the ins stack is found under the older name it keeps that name, so the removal
			// below deletes it under the older name.
			PbOptional<InsStack> insStack = objectTable.insStacks().get(INS_STACK_NAME);
			if (!insStack.isPresent()) {
				insStack = objectTable.insStacks().get(DEPRECATED_IN_TLS_STACK_NAME);
			}
			builder.setInsStack(insStack);
			if (insStack.isPresent()) {
				// The INS stack is removed before the X.509 check so it does not count as a
				// reference; the X.509 lookup uses the INS config held in insStack.
				if (!objectTable.insStacks().hasReferencingObjects(insStack.get())) {
					objectTable.insStacks().remove(insStack.get().getName());
				}
				// The X.509 stack is found through the name in the ins stack's config, so it can
				// only be extracted when an ins stack was found.
				PbOptional<CryX509Stack> cryX509Stack = objectTable.cryX509Stacks().get(insStack.get().getConfig().getCryX509StackName());
				if (cryX509Stack.isPresent()) {
					builder.setCryX509Stack(cryX509Stack);
					if (!objectTable.cryX509Stacks().hasReferencingObjects(cryX509Stack.get())) {
						objectTable.cryX509Stacks().remove(cryX509Stack.get().getName());
					}
				}
			}
			return PbOptional.of(builder);
		}

		private IpcServer ipcServer;
		private PbOptional<InStack> inStack;
		private PbOptional<InsStack> insStack;
		private PbOptional<CryX509Stack> cryX509Stack;

		/**
		 * Optional stacks start empty; setIpcServer rejects a null server.
		 */
		private Builder(IpcServer ipcServer) {
			this.inStack = PbOptional.empty();
			this.insStack = PbOptional.empty();
			this.cryX509Stack = PbOptional.empty();
			setIpcServer(ipcServer);
		}

		/**
		 * Copies the field references of an existing instance, so a builder from newBuilder starts
		 * equal to its source.
		 */
		private Builder(IpcAccessToolInitializeIpcServerOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.ipcServer = source.ipcServer;
			this.inStack = source.inStack;
			this.insStack = source.insStack;
			this.cryX509Stack = source.cryX509Stack;
		}

		public IpcServer getIpcServer() {
			return ipcServer;
		}

		public Builder setIpcServer(IpcServer ipcServer) {
			PbArguments.checkNotNull(ipcServer, "ipcServer");
			this.ipcServer = ipcServer;
			return this;
		}

		public PbOptional<InStack> getInStack() {
			return inStack;
		}

		/**
		 * A null optional is rejected; pass PbOptional.empty() to clear the stack.
		 */
		public Builder setInStack(PbOptional<InStack> inStack) {
			PbArguments.checkNotNull(inStack, "inStack");
			this.inStack = inStack;
			return this;
		}

		public Builder setInStack(InStack inStack) {
			return setInStack(PbOptional.of(inStack));
		}

		public PbOptional<InsStack> getInsStack() {
			return insStack;
		}

		public Builder setInsStack(PbOptional<InsStack> insStack) {
			PbArguments.checkNotNull(insStack, "insStack");
			this.insStack = insStack;
			return this;
		}

		public Builder setInsStack(InsStack insStack) {
			return setInsStack(PbOptional.of(insStack));
		}

		public PbOptional<CryX509Stack> getCryX509Stack() {
			return cryX509Stack;
		}

		public Builder setCryX509Stack(PbOptional<CryX509Stack> cryX509Stack) {
			PbArguments.checkNotNull(cryX509Stack, "cryX509Stack");
			this.cryX509Stack = cryX509Stack;
			return this;
		}

		public Builder setCryX509Stack(CryX509Stack cryX509Stack) {
			return setCryX509Stack(PbOptional.of(cryX509Stack));
		}

		/**
		 * No check beyond non-null arguments is made here; any combination of optional stacks is
		 * accepted.
		 */
		public IpcAccessToolInitializeIpcServerOptions build() {
			return new IpcAccessToolInitializeIpcServerOptions(this);
		}

		/**
		 * Builds a temporary instance each call, so the output reflects the builder's current
		 * fields.
		 */
		public PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
			return build().store(includeDefaults, includePrivateData, variant);
		}

		/**
		 * The hash follows the builder's current fields and changes when a setter is called, so a
		 * builder should not be mutated while used as a hash key.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder)obj;
			// Two builders are equal when the instances they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of nested sub-stores inside the stored tree; restore and store must use the same
	 * constant for each record.
	 */
	private enum Stores implements PbStoreField {
		IPC_SERVER("ipcServer"),
		IN_STACK("inStack"),
		IN_TLS_STACK("inTlsStack"),
		INS_STACK("insStack"),
		CRY_X509_STACK("cryX509Stack");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of plain value entries, as opposed to the nested sub-stores in Stores.
	 */
	private enum Values implements PbStoreField {
		CRY_X509_STACK_NAME("cryX509StackName");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
