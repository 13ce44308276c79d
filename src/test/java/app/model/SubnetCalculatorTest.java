/*
 * Checks the dotted-quad to number conversions, the byte swapping and the subnet alignment of
 * SubnetCalculator.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubnetCalculatorTest {
    @Test
    public void addressesConvertBetweenTextAndNumbers() {
        // 192 x 16777216 + 168 x 65536 + 1 x 256 + 77 = 3232235853. An address with only three
        // parts gives 0.
        assertEquals(3232235853L, SubnetCalculator.ipToLong("192.168.1.77"));
        assertEquals("192.168.1.77", SubnetCalculator.longToIp(3232235853L));
        assertEquals("192.168.1.77", SubnetCalculator.longToIpFormatted(3232235853L));
        assertEquals(0, SubnetCalculator.ipToLong("192.168.1"));
    }

    @Test
    public void reverseBytesSwapsFourByteValuesOnly() {
        // The four bytes swap order, so 01 00 A8 C0 becomes C0 A8 00 01. A value that fits in one
        // byte gives 0.
        assertEquals(0xC0A80001, SubnetCalculator.reverseBytes(0x0100A8C0));
        assertEquals(0xFFFFFF00, SubnetCalculator.reverseBytes(0x00FFFFFF));
        assertEquals(0, SubnetCalculator.reverseBytes(0x7F));
    }

    @Test
    public void calculateAlignsTheBaseToTheSubnetAndCountsItsAddresses() {
        SubnetCalculator calc = new SubnetCalculator();
        calc.cidr = "192.168.1.77/24";
        calc.calculate();
        // A /24 prefix clears the last octet, taking 77 to 0, and counts 2^8 = 256 addresses. A
        // prefix of 33 leaves the base as given and the count at 256.
        assertEquals("192.168.1.0", calc.baseIp);
        assertEquals(256, calc.addressCount);
        calc.cidr = "10.1.2.3/33";
        calc.calculate();
        assertEquals("10.1.2.3", calc.baseIp);
        assertEquals(256, calc.addressCount);
    }
}
