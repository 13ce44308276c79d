package app.model;

/**
 * Addresses are kept as longs, which longToIp turns into dotted text. NetworkScanState starts them
 * at 0 and the strings at "".
 */
public final class WifiNet {
    public long myIp;
    public long ip;
    public long baseIp;
    public long ipCount;
    public String lan;
    public int bitmask;
    public String mac;
    public String subnet;

    @Override
    public final String toString() {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append( "WifiNet{" );
        toReturn.append( "mac='" ).append( this.mac ).append( '\'' ).append( ", ip=" ).append( this.ip )
                .append( ", myIp=" ).append( this.myIp ).append( ", baseIp=" ).append( this.baseIp )
                .append( ", ipCount=" ).append( this.ipCount ).append( ", bitmask=" ).append( this.bitmask )
                .append( ", lan='" ).append( this.lan ).append( '\'' ).append( '}' );
        return toReturn.toString();
    }
}
