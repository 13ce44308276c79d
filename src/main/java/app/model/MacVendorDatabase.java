/*
 * Resolves a colon-separated MAC address to a vendor name in three steps. It tries an exact prefix
 * match in table mac, then a prefix plus device-part range in mac_range, then reads the name by id
 * from vendor. Results go into the parallel lists cachedKeys and cachedVendors. Each lookup also
 * writes its intermediate values to the public fields, so the next call overwrites them. Both
 * lists must be assigned before the first lookup.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// Looks up the vendor of a MAC address in a prebuilt database and caches the results.
public final class MacVendorDatabase extends SQLiteOpenHelper {
    public String lastVendor;
    public Long macValue;
    public Long macTailValue;
    public int vendorId;

    /**
     * cachedKeys and cachedVendors run in parallel: the vendor at index i belongs to the address
     * at index i.
     */
    public ArrayList cachedKeys;
    public ArrayList cachedVendors;
    public String[] macParts;

    public MacVendorDatabase(Context context, String filenameKeyval, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, filenameKeyval, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Returns "" for empty input, for an address that does not split into six parts, or when no
     * table matches. If any step throws, for example parseLong on a part that is not hex, it
     * returns whatever lastVendor held by then.
     */
    public final String lookupVendor(String macAddress) {
        this.lastVendor = "";
        if (macAddress.length() == 0) {
            return ""; }
        int index = this.cachedKeys.indexOf( macAddress );
        // Here vendorId holds the cache index, -1 on a miss, not a database id.
        this.vendorId = index;
        this.lastVendor = (String)( index < 0 ? "" : this.cachedVendors.get( index ) );
        // A cached empty vendor does not return here, so an address that had no match is queried
        // against the database again on every call.
        if (this.lastVendor.length() > 0) {
            return this.lastVendor; }

        try {
            if (macAddress.length() > 0) {
                this.macParts = macAddress.split( ":" );
                if (this.macParts.length == 6) {
                    SQLiteDatabase db = this.getReadableDatabase();
                    // The first three octets identify the vendor prefix, the last three the device part.
                    this.macValue = Long.parseLong( this.macParts[0] + this.macParts[1] + this.macParts[2], 16 );
                    this.macTailValue = Long.parseLong( this.macParts[3] + this.macParts[4] + this.macParts[5], 16 );
                    // Zero marks "not found": only a positive id read from a table counts as a
                    // match and leads to the vendor query.
                    this.vendorId = 0;
                    String[] columns = new String[] {"idvendor"};
                    Cursor cursor = db.query( "mac", columns, "mac=" + this.macValue, ((String[]) null), ((String) null), ((String) null), "", "1" );
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        this.vendorId = cursor.getInt( 0 ); }
                    cursor.close();
                    if (this.vendorId == 0) {
                        columns = new String[] {"idvendor"};
                        // For example, tail 3951966 matches a row with mac 6699 whose mac_from is
                        // at most 3951966 and whose mac_to is at least 3951966.
                        cursor = db.query( "mac_range", columns, "mac=" + this.macValue + " and mac_from<=" + this.macTailValue + " and mac_to>=" + this.macTailValue, ((String[]) null), ((String) null), ((String) null), "", "1" );
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            this.vendorId = cursor.getInt( 0 ); }
                        cursor.close(); }
                    if (this.vendorId > 0) {
                        columns = new String[] {"vendor"};
                        cursor = db.query( "vendor", columns, "_id=" + this.vendorId, ((String[]) null), ((String) null), ((String) null), "", "1" );
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            this.lastVendor = cursor.getString( 0 ); }
                        cursor.close(); }
                    String vendor = this.lastVendor;
                    // Checking the cache again keeps each address in it once; the vendor is cached
                    // even when it is empty. After this line vendorId holds a cache index again,
                    // not a database id.
                    index = this.cachedKeys.indexOf( macAddress );
                    this.vendorId = index;
                    if (index < 0) {
                        this.cachedKeys.add( macAddress );
                        this.cachedVendors.add( vendor ); }}}
            return this.lastVendor; }
        catch (Exception ex) {
            return this.lastVendor; }
    }
}
