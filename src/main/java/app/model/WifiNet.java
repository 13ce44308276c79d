/*
 * Holds the Wi-Fi link's addresses and subnet values. The NetworkScanState constructor fills it
 * with zeros and empty strings. toString prints every field but bssid, and it prints the numeric
 * addresses as raw longs.
 */
package app.model;

public final class WifiNet {
    public long ipAddress;
    public long gateway;
    public long networkStart;
    public long hostCount;
    public String gatewayAddress;
    public int prefixLength;
    public String macAddress;
    public String bssid;

    @Override
    public final String toString() {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append( "WifiNet{" );
        toReturn.append( "macAddress='" ).append( this.macAddress ).append( '\'' ).append( ", gateway=" ).append( this.gateway )
                .append( ", ipAddress=" ).append( this.ipAddress ).append( ", networkStart=" ).append( this.networkStart )
                .append( ", hostCount=" ).append( this.hostCount ).append( ", prefixLength=" ).append( this.prefixLength )
                .append( ", gatewayAddress='" ).append( this.gatewayAddress ).append( '\'' ).append( '}' );
        return toReturn.toString();
    }
}
