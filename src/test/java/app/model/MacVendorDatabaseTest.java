/*
 * Checks vendor lookups by MAC address, including letter case, fallback to a range, and which
 * lookups the cache records.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testui.HostActivity;

/**
 * Vendor lookups in the database the app ships, as HostActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MacVendorDatabaseTest {
    private MacVendorDatabase vendors;

    @Before
    public void setUp() {
        // Clearing the singleton makes createState build a fresh state, with an empty cache, for
        // each test.
        NetworkScanState.instance = null;
        HostActivity.createState(RuntimeEnvironment.getApplication());
        this.vendors = NetworkScanState.getInstance().macVendorDb;
    }

    @Test
    public void anExactPrefixGivesItsVendorAndIsCached() {
        assertEquals("Raspberry Pi Foundation", this.vendors.lookupVendor("B8:27:EB:01:02:03"));
        // A lowercase address is found as well. Both lookups are cached, and the first vendor sits
        // at index 0.
        assertEquals("Apple, Inc.", this.vendors.lookupVendor("f0:18:98:aa:bb:cc"));
        assertEquals(2, this.vendors.cachedKeys.size());
        assertEquals("Raspberry Pi Foundation", this.vendors.cachedVendors.get(0));
    }

    @Test
    public void aPrefixWithoutAnExactRowFallsBackToTheRangeHoldingTheTail() {
        assertEquals("IEEE Registration Authority", this.vendors.lookupVendor("70:B3:D5:12:34:56"));
    }

    @Test
    public void unknownAndMalformedAddressesGiveNoVendor() {
        // An unknown address adds one cache key, and the repeated lookup adds none.
        assertEquals("", this.vendors.lookupVendor("02:11:22:33:44:55"));
        assertEquals("", this.vendors.lookupVendor("02:11:22:33:44:55"));
        assertEquals(1, this.vendors.cachedKeys.size());
        // A dash-separated address and an empty string give no vendor and leave the cache
        // unchanged.
        assertEquals("", this.vendors.lookupVendor("b8-27-eb-01-02-03"));
        assertEquals("", this.vendors.lookupVendor(""));
        assertEquals(1, this.vendors.cachedKeys.size());
    }
}
