/*
 * Provides IPv4 helpers. The static methods convert dotted addresses to and from a long in
 * big-endian octet order and read the wlan0 hardware address, and they hold no state. calculate
 * works on an instance whose cidr is set and turns it into an aligned baseIp, bitMask and
 * addressCount.
 */
package app.model;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class SubnetCalculator {
    public String cidr;
    public String baseIp;
    public int bitMask;
    public long addressCount;

    /**
     * Returns two uppercase hex digits per byte joined by colons. It returns "" when there is no
     * wlan0 interface, when it has no hardware address, or when any exception is thrown.
     */
    public static String getWlan0MacAddress() {
        String macAddress = "";

        try {
            List networkInterfaces = Collections.list( NetworkInterface.getNetworkInterfaces() );

            for (Object element : networkInterfaces) {
                NetworkInterface intf = (NetworkInterface) element;
                String intfName = intf.getName();
                if (!intfName.equalsIgnoreCase( "wlan0" )) {
                    continue; }
                byte[] macBytes = intf.getHardwareAddress();
                if (macBytes == null) {
                    return ""; }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // For a Byte, %02X prints the unsigned value, so byte -1 prints as FF rather
                    // than a longer negative form.
                    mac.append( String.format( "%02X:", Byte.valueOf( b ) ) ); }
                if (mac.length() > 0) {
                    // Removes the trailing colon left by the loop.
                    mac.deleteCharAt( mac.length() - 1 ); }
                return mac.toString(); }}
        catch (Exception ex) { }

        return macAddress;
    }

    public static String longToIp(long longIp) {
        return ((longIp >> 24) & 0xFF) + "." +
                ((longIp >> 16) & 0xFF) + "." +
                ((longIp >> 8) & 0xFF) + "." +
                (longIp & 0xFF);
    }

    /**
     * Gives the same dotted form as longToIp, built through String.format.
     */
    public static String longToIpFormatted(long longIp) {
        return String.format( "%d.%d.%d.%d",
                (longIp >> 24) & 0xFF, (longIp >> 16) & 0xFF, (longIp >> 8) & 0xFF, longIp & 0xFF );
    }

    // Reverses the byte order of a 4-byte value; returns 0 for values that do not take exactly 4 bytes.
    public static int reverseBytes(int n)
    {
        // toByteArray gives the minimal two's-complement bytes, so only values needing exactly
        // four bytes are reversed. For example, 0x01020304 becomes 0x04030201, while 0x7F0000
        // (three bytes) and -1 (one byte) give 0.
        byte[] bytes = BigInteger.valueOf( n ).toByteArray();

        if (bytes.length == 4) {
            byte[] reverseArr = new byte[4];
            reverseArr[0] = bytes[3];
            reverseArr[1] = bytes[2];
            reverseArr[2] = bytes[1];
            reverseArr[3] = bytes[0];
            n = (reverseArr[3] & 0xFF) | ((reverseArr[2] & 0xFF) << 8) |
                    ((reverseArr[1] & 0xFF) << 16) | ((reverseArr[0] & 0xFF) << 24);
            return n; }
        return 0;
    }

    // Splits "ip/bits" and aligns the base ip to the start of the subnet.
    public final void calculate() {
        if (this.cidr.length() > 0) {
            String[] parts = this.cidr.split("/");
            if (parts.length == 2) {
                this.baseIp = parts[0];
                this.bitMask = Integer.parseInt( parts[1] );
                int unusedIps = 32 - this.bitMask;
                if (unusedIps >= 0) {
                    this.addressCount = ((long)Math.pow( 2.0, (double)unusedIps ));
                    long longRangeStartAddress = ipToLong( this.baseIp );
                    this.baseIp = longToIp((long)(this.addressCount * Math.floor( longRangeStartAddress / this.addressCount )));
                }}}
    }

    /**
     * The first octet is the most significant. Input that is not four dot-separated parts gives 0;
     * octet values are not range-checked, and text that is not a number throws
     * NumberFormatException.
     */
    public static long ipToLong(String ip) {
        String[] octets = ip.split("\\.");
        if (octets.length == 4) {
            return (Long.parseLong( octets[3] )) +
                    (Long.parseLong( octets[2] ) * 0x100) +
                    (Long.parseLong( octets[1] ) * 0x10000) +
                    (Long.parseLong( octets[0] ) * 0x1000000);
        } else {
            return 0;
        }
    }

    @Override
    public final String toString() {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append( "MySubnetUtils{" );
        toReturn.append( "vstup='" ).append( this.cidr ).append( '\'' ).append( ", baseIP='" ).append( this.baseIp ).append( '\'' )
                .append( ", bitMask=" ).append( this.bitMask ).append( ", addressCount=" ).append( this.addressCount )
                .append( '}' );
        return toReturn.toString();
    }
}
