package de.galberex.in;

import de.galberex.network.dns.DnsQueryException;
import de.galberex.in.jna.InJnaLibrary;
import de.galberex.network.tcp.TcpChannelException;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.network.ChannelDomain;
import de.galberex.network.NetworkSystem;

public final class InModule extends PbRuntimeModule {

	public static final InModule INSTANCE = new InModule();

	private InModule() {}

	@Override
	protected boolean startupImpl() {
		InJnaLibrary._startup();
		ChannelDomain._startup();
		NetworkSystem._startup();

		DnsQueryException.Friend.startup();
		TcpChannelException.Friend.startup();
		return true;
	}

	@Override
	protected void haltImpl() {
		NetworkSystem._halt();
	}

	@Override
	protected void shutdownImpl() {
		DnsQueryException.Friend.shutdown();
		TcpChannelException.Friend.shutdown();

		NetworkSystem._shutdown();
		ChannelDomain._shutdown();
		InJnaLibrary._shutdown();
	}
}
