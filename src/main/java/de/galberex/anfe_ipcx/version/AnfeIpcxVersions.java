/*
 * Bundles optional version data for six components into an immutable value: one Java version
 * record and five runtime records. The value converts to and from a nested PbStore. Each present
 * component is written by its own store method as a sub-store under a fixed key. Builder.restore
 * reads each key back and rebuilds the component with its type's restore, so absent components
 * write no key and come back empty. Values are made only through the Builder: newInstance, copyOf
 * or restore, then setters, then build. Equality and hashing cover all six fields.
 */
package de.galberex.anfe_ipcx.version;

import de.galberex.anfe_ipcx.xzwo.pb.AnfeIpcxPbRuntimeInfo;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxVersions implements PbToStoreConvertible
{
	public static AnfeIpcxVersions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxVersions restore(PbStore store)
	{
		return AnfeIpcxVersions.Builder.restore(store).build();
	}
	/**
	 * Shared instance with every component empty, from an unmodified builder.
	 */
	private static final AnfeIpcxVersions DEFAULT_INSTANCE = new AnfeIpcxVersions(AnfeIpcxVersions.Builder.newInstance());
	private final PbOptional<AnfeIpcxJavaVersionInfo> java;
	private final PbOptional<AnfeIpcxPbRuntimeInfo> anynode;
	private final PbOptional<AnfeIpcxPbRuntimeInfo> monitor;
	private final PbOptional<AnfeIpcxPbRuntimeInfo> ucma;
	private final PbOptional<AnfeIpcxPbRuntimeInfo> administration;
	private final PbOptional<AnfeIpcxPbRuntimeInfo> frontend;

	/**
	 * Lazily computed hash. 0 marks it as not computed yet.
	 */
	private int hash;

	/**
	 * Takes the builder's field references. The builder's setters replace references rather than
	 * changing them, so later setter calls on the same builder do not alter this instance.
	 */
	public AnfeIpcxVersions(AnfeIpcxVersions.Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.java = builder.java;
		this.anynode = builder.anynode;
		this.monitor = builder.monitor;
		this.ucma = builder.ucma;
		this.administration = builder.administration;
		this.frontend = builder.frontend;
	}

	public PbOptional<AnfeIpcxJavaVersionInfo> getJava()
	{
		return this.java;
	}

	public PbOptional<AnfeIpcxPbRuntimeInfo> getAnynode()
	{
		return this.anynode;
	}

	public PbOptional<AnfeIpcxPbRuntimeInfo> getMonitor()
	{
		return this.monitor;
	}

	public PbOptional<AnfeIpcxPbRuntimeInfo> getUcma()
	{
		return this.ucma;
	}

	public PbOptional<AnfeIpcxPbRuntimeInfo> getAdministration()
	{
		return this.administration;
	}

	public PbOptional<AnfeIpcxPbRuntimeInfo> getFrontend()
	{
		return this.frontend;
	}

	public PbStore store(PbStoreOptions storeOptions)
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Components are written in the fixed order java, anynode, monitor, ucma, administration,
		// frontend. Each present one becomes a sub-store under its Stores key, and absent ones
		// leave no key at all.
		if (this.java.isPresent())
			storeBuilder.setStore(AnfeIpcxVersions.Stores.JAVA.getAddress(), this.java.get().store());

		if (this.anynode.isPresent())
			storeBuilder.setStore(AnfeIpcxVersions.Stores.ANYNODE.getAddress(), this.anynode.get().store());

		if (this.monitor.isPresent())
			storeBuilder.setStore(AnfeIpcxVersions.Stores.MONITOR.getAddress(), this.monitor.get().store());

		if (this.ucma.isPresent())
			storeBuilder.setStore(AnfeIpcxVersions.Stores.UCMA.getAddress(), this.ucma.get().store());

		if (this.administration.isPresent())
			storeBuilder.setStore(AnfeIpcxVersions.Stores.ADMINISTRATION.getAddress(), this.administration.get().store());

		if (this.frontend.isPresent())
			storeBuilder.setStore(AnfeIpcxVersions.Stores.FRONTEND.getAddress(), this.frontend.get().store());

		return storeBuilder.build();
	}

	public AnfeIpcxVersions.Builder newBuilder()
	{
		return AnfeIpcxVersions.Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// Folds all six field hashes as ((31 + java) * 31 + anynode) * 31 and so on, with silent
		// int overflow. If every field hashed to 0, the result would be 31^6 = 887503681. The
		// result is cached in hash.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.java.hashCode();
			result = prime * result + this.anynode.hashCode();
			result = prime * result + this.monitor.hashCode();
			result = prime * result + this.ucma.hashCode();
			result = prime * result + this.administration.hashCode();
			result = prime * result + this.frontend.hashCode();
			this.hash = result;
		}
		
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof AnfeIpcxVersions ))
			return false;
		
		AnfeIpcxVersions other = (AnfeIpcxVersions) obj;
		// Equal values always produce equal hashes, so two already-computed hashes that differ end
		// the comparison before any field is checked.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
			return false;

		if (!this.java.equals(other.java))
			return false;
		if (!this.anynode.equals(other.anynode))
			return false;
		if (!this.monitor.equals(other.monitor))
			return false;
		if (!this.ucma.equals(other.ucma))
			return false;
		if (!this.administration.equals(other.administration))
			return false;
		if (!this.frontend.equals(other.frontend))
			return false;

		return true;
	}

	@Override
	public String toString()
	{
		// Renders the store built with the to-string options, so the text lists only present
		// components under their keys.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder
	{
		public static AnfeIpcxVersions.Builder newInstance()
		{
			return new AnfeIpcxVersions.Builder();
		}

		public static AnfeIpcxVersions.Builder copyOf(AnfeIpcxVersions source)
		{
			return new AnfeIpcxVersions.Builder(source);
		}

		public static AnfeIpcxVersions.Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			AnfeIpcxVersions.Builder builder = newInstance();

			// Each key is looked up as a sub-store. A missing one leaves the builder's empty
			// default for that component.
			PbOptional<PbStore> java = store.getStore(AnfeIpcxVersions.Stores.JAVA.getAddress());
			if (java.isPresent())
				builder.setJava(AnfeIpcxJavaVersionInfo.restore(java.get()));

			PbOptional<PbStore> anynode = store.getStore(AnfeIpcxVersions.Stores.ANYNODE.getAddress());
			if (anynode.isPresent())
				builder.setAnynode(AnfeIpcxPbRuntimeInfo.restore(anynode.get()));

			PbOptional<PbStore> monitor = store.getStore(AnfeIpcxVersions.Stores.MONITOR.getAddress());
			if (monitor.isPresent())
				builder.setMonitor(AnfeIpcxPbRuntimeInfo.restore(monitor.get()));

			PbOptional<PbStore> ucma = store.getStore(AnfeIpcxVersions.Stores.UCMA.getAddress());
			if (ucma.isPresent())
				builder.setUcma(AnfeIpcxPbRuntimeInfo.restore(ucma.get()));

			PbOptional<PbStore> administration = store.getStore(AnfeIpcxVersions.Stores.ADMINISTRATION.getAddress());
			if (administration.isPresent())
				builder.setAdministration(AnfeIpcxPbRuntimeInfo.restore(administration.get()));

			PbOptional<PbStore> frontend = store.getStore(AnfeIpcxVersions.Stores.FRONTEND.getAddress());
			if (frontend.isPresent())
				builder.setFrontend(AnfeIpcxPbRuntimeInfo.restore(frontend.get()));

			return builder;
		}
		/**
		 * All components start empty; newInstance, restore and the default instance rely on that
		 * starting state.
		 */
		private PbOptional<AnfeIpcxJavaVersionInfo> java = PbOptional.empty();
		private PbOptional<AnfeIpcxPbRuntimeInfo> anynode = PbOptional.empty();
		private PbOptional<AnfeIpcxPbRuntimeInfo> monitor = PbOptional.empty();
		private PbOptional<AnfeIpcxPbRuntimeInfo> ucma = PbOptional.empty();
		private PbOptional<AnfeIpcxPbRuntimeInfo> administration = PbOptional.empty();
		private PbOptional<AnfeIpcxPbRuntimeInfo> frontend = PbOptional.empty();

		private Builder()
		{
		}

		private Builder(AnfeIpcxVersions source)
		{
			PbArguments.checkNotNull(source, "source");

			this.java = source.java;
			this.anynode = source.anynode;
			this.monitor = source.monitor;
			this.ucma = source.ucma;
			this.administration = source.administration;
			this.frontend = source.frontend;
		}

		public PbOptional<AnfeIpcxJavaVersionInfo> getJava()
		{
			return this.java;
		}

		/**
		 * Accepts an optional so a caller can clear a component by passing an empty one. The plain
		 * overload below wraps a value with PbOptional.of. The other five setter pairs follow the
		 * same pattern.
		 */
		public AnfeIpcxVersions.Builder setJava(PbOptional<AnfeIpcxJavaVersionInfo> java)
		{
			PbArguments.checkNotNull(java, "java");

			this.java = java;

			return this;
		}

		public AnfeIpcxVersions.Builder setJava(AnfeIpcxJavaVersionInfo java)
		{
			return setJava(PbOptional.of(java));
		}

		public PbOptional<AnfeIpcxPbRuntimeInfo> getAnynode()
		{
			return this.anynode;
		}

		public AnfeIpcxVersions.Builder setAnynode(PbOptional<AnfeIpcxPbRuntimeInfo> anynode)
		{
			PbArguments.checkNotNull(anynode, "anynode");

			this.anynode = anynode;

			return this;
		}

		public AnfeIpcxVersions.Builder setAnynode(AnfeIpcxPbRuntimeInfo anynode)
		{
			return setAnynode(PbOptional.of(anynode));
		}

		public PbOptional<AnfeIpcxPbRuntimeInfo> getMonitor()
		{
			return this.monitor;
		}

		public AnfeIpcxVersions.Builder setMonitor(PbOptional<AnfeIpcxPbRuntimeInfo> monitor)
		{
			PbArguments.checkNotNull(monitor, "monitor");

			this.monitor = monitor;

			return this;
		}

		public AnfeIpcxVersions.Builder setMonitor(AnfeIpcxPbRuntimeInfo monitor)
		{
			return setMonitor(PbOptional.of(monitor));
		}

		public PbOptional<AnfeIpcxPbRuntimeInfo> getUcma()
		{
			return this.ucma;
		}

		public AnfeIpcxVersions.Builder setUcma(PbOptional<AnfeIpcxPbRuntimeInfo> ucma)
		{
			PbArguments.checkNotNull(ucma, "ucma");

			this.ucma = ucma;

			return this;
		}

		public AnfeIpcxVersions.Builder setUcma(AnfeIpcxPbRuntimeInfo ucma)
		{
			return setUcma(PbOptional.of(ucma));
		}

		public PbOptional<AnfeIpcxPbRuntimeInfo> getAdministration()
		{
			return this.administration;
		}

		public AnfeIpcxVersions.Builder setAdministration(PbOptional<AnfeIpcxPbRuntimeInfo> administration)
		{
			PbArguments.checkNotNull(administration, "administration");

			this.administration = administration;

			return this;
		}

		public AnfeIpcxVersions.Builder setAdministration(AnfeIpcxPbRuntimeInfo administration)
		{
			return setAdministration(PbOptional.of(administration));
		}

		public PbOptional<AnfeIpcxPbRuntimeInfo> getFrontend()
		{
			return this.frontend;
		}

		public AnfeIpcxVersions.Builder setFrontend(PbOptional<AnfeIpcxPbRuntimeInfo> frontend)
		{
			PbArguments.checkNotNull(frontend, "frontend");

			this.frontend = frontend;

			return this;
		}

		public AnfeIpcxVersions.Builder setFrontend(AnfeIpcxPbRuntimeInfo frontend)
		{
			return setFrontend(PbOptional.of(frontend));
		}

		public AnfeIpcxVersions build()
		{
			return new AnfeIpcxVersions(this);
		}

		public PbStore store(PbStoreOptions storeOptions)
		{
			return build().store(storeOptions);
		}

		@Override
		public int hashCode()
		{
			// Builds a fresh instance per call, so a builder's hash is never cached and always
			// follows the current setters.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			
			if (!(obj instanceof AnfeIpcxVersions.Builder))
				return false;
			
			AnfeIpcxVersions.Builder other = (AnfeIpcxVersions.Builder) obj;

			// Two builders are equal when the instances they would build are equal, regardless of
			// builder identity.
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}

	private enum Stores implements PbStoreField
	{
		/**
		 * These names are the keys of the stored form. Renaming one changes the key that store
		 * writes and restore reads, so stores written earlier would no longer restore that
		 * component.
		 */
		JAVA("java"), ANYNODE("anynode"), MONITOR("monitor"), UCMA("ucma"), ADMINISTRATION("administration"), FRONTEND("frontend");

		private final PbStoreAddress address;

		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");

			// Each name is converted to an address once, at enum initialisation, and reused for
			// every store and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
