/*
 * Command-line diagnostic that prints every interface reported by java.net.NetworkInterface,
 * numbered from 0, with its name, index, hardware address, MTU, flags and addresses. It reads the
 * JDK's view directly and does not use NetworkSystem or its tables.
 */
package de.galberex.in;

import de.galberex.pb.PbArguments;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

@SuppressWarnings("static-method")
public final class NetworkSystemTool
{
	public static void main(String[] args)
	{
		Enumeration<java.net.NetworkInterface> interfaces;
		try
		{
			interfaces = java.net.NetworkInterface.getNetworkInterfaces();
		}
		catch(SocketException e)
		{
			// Without the enumeration there is nothing to print, so the tool stops after printing
			// the stack trace.
			e.printStackTrace();
			return;
		}
		
		int i = 0;
		
		while(interfaces.hasMoreElements())
		{
			java.net.NetworkInterface intf = interfaces.nextElement();
			System.out.println("----------------------------");
			System.out.println("Interface " + (i++));
			System.out.println("----------------------------");
			printInterface(intf);
			System.out.println();
		}
	}
	
	private static void printInterface(java.net.NetworkInterface intf)
	{
		PbArguments.checkNotNull(intf, "intf");
		
		System.out.println("Name: " + intf.getName());
		System.out.println("Display Name: " + intf.getDisplayName());
		System.out.println("Index: " + intf.getIndex());
		
		byte[] hardwareAddress = null;
		// Each query that can throw SocketException has its own try block, so one failing property
		// is reported and the remaining properties still print.
		try
		{
			hardwareAddress = intf.getHardwareAddress();
			// A null hardware address prints as "null"; otherwise Arrays.toString prints each byte
			// as a signed decimal.
			System.out.println("Hardware Address: " + (hardwareAddress != null ? Arrays.toString(hardwareAddress) : "null"));
		}
		catch(SocketException e)
		{
			e.printStackTrace();
		}
		
		
		try
		{
			System.out.println("MTU: " + intf.getMTU());
		}
		catch(SocketException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			System.out.println("IsLoopback: " + intf.isLoopback());
		}
		catch(SocketException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			System.out.println("IsPointToPoint: " + intf.isPointToPoint());
		}
		catch(SocketException e)
		{
			e.printStackTrace();
		}
		
		// isVirtual declares no checked exception, so it needs no try block.
		System.out.println("isVirtual: " + intf.isVirtual());
		
		try
		{
			System.out.println("isUp: " + intf.isUp());
		}
		catch(SocketException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			System.out.println("supportsMulticast: " + intf.supportsMulticast());
		}
		catch(SocketException e)
		{
			e.printStackTrace();
		}
		
		
		// Address numbering restarts at 0 for each interface.
		int i = 0;
		Enumeration<InetAddress> inetAddresses = intf.getInetAddresses();
		while(inetAddresses.hasMoreElements())
		{
			System.out.println("Address " + (i++) + ": " + inetAddresses.nextElement());
		}
	}
}
