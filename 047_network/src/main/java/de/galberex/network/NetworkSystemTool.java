/*
 * Lists every network interface the Java runtime reports, numbered from zero, and prints each
 * one's properties and addresses to standard output. main fetches the enumeration and stops with a
 * stack trace if that call fails. Otherwise it hands each interface to printInterface between
 * separator lines. printInterface wraps each query that can throw SocketException in its own try
 * block, so one failing property prints a trace and the rest are still printed.
 */
package de.galberex.network;

import de.galberex.pb.PbArguments;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public final class NetworkSystemTool {

    public static void main(final String[] args) {
        final Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (final SocketException e) {
            e.printStackTrace();
            return;
        }
        // Post-incremented in the header line, so the first interface prints as "Interface 0" and
        // the counter matches its position in the enumeration.
        int i = 0;
        while (interfaces.hasMoreElements()) {
            final NetworkInterface intf = interfaces.nextElement();
            System.out.println("----------------------------");
            System.out.println("Interface " + i++);
            System.out.println("----------------------------");
            printInterface(intf);
            System.out.println();
        }
    }

    private static void printInterface(final NetworkInterface intf) {

        PbArguments.checkNotNull(intf, "intf");

        System.out.println("Name: " + intf.getName());
        System.out.println("Display Name: " + intf.getDisplayName());
        System.out.println("Index: " + intf.getIndex());

        // Declared outside the try so the null-or-array check below works on whatever
        // getHardwareAddress returned; it returns null when there is no hardware address or it
        // cannot be read.
        byte[] hardwareAddress = null;
        try {
            hardwareAddress = intf.getHardwareAddress();
            // Arrays.toString prints signed decimal bytes, so a hardware byte 0xAB shows as -85
            // rather than in hex.
            System.out.println("Hardware Address: "
                    + (hardwareAddress != null ? Arrays.toString(hardwareAddress) : "null"));
        } catch (final SocketException e) {
            e.printStackTrace();
        }

        try {
            System.out.println("MTU: " + intf.getMTU());
        } catch (final SocketException e) {
            e.printStackTrace();
        }

        try {
            System.out.println("IsLoopback: " + intf.isLoopback());
        } catch (final SocketException e) {
            e.printStackTrace();
        }

        try {
            System.out.println("IsPointToPoint: " + intf.isPointToPoint());
        } catch (final SocketException e) {
            e.printStackTrace();
        }

        // isVirtual declares no SocketException, so unlike its neighbours it needs no try block.
        System.out.println("isVirtual: " + intf.isVirtual());

        try {
            System.out.println("isUp: " + intf.isUp());
        } catch (final SocketException e) {
            e.printStackTrace();
        }

        try {
            System.out.println("supportsMulticast: " + intf.supportsMulticast());
        } catch (final SocketException e) {
            e.printStackTrace();
        }

        // Address numbering restarts at zero for each interface; InetAddress.toString prints the
        // host name, if known, before the slash and the literal address after it.
        int i = 0;
        final Enumeration<InetAddress> inetAddresses = intf.getInetAddresses();
        while (inetAddresses.hasMoreElements()) {
            System.out.println("Address " + i++ + ": " + inetAddresses.nextElement());
        }
    }

}
