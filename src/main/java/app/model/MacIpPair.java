/*
 * Holds one device's MAC and IP text. NetworkScanState.addMacIp treats ip as the unique key, and
 * toString prints both values quoted.
 */
package app.model;

public final class MacIpPair {
    public String mac;
    public String ip;

    @Override
    public final String toString() {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append( "MyMacIp{" );
        toReturn.append( "mac='" ).append( this.mac ).append( '\'' )
                .append( ", ip='" ).append( this.ip ).append( '\'' )
                .append( '}' );
        return toReturn.toString();
    }
}
