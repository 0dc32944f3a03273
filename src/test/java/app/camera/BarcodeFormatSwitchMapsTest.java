/*
 * Checks the switch tables loaded for BarcodeFormat: the main one holds a label for each of the 86
 * constants, and six other tables hold the same three entries.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BarcodeFormatSwitchMapsTest {
    @Test
    public void tablesLoadWithEachFormatsLabel() {
        int[] labels = BarcodeFormatSwitchMaps.$SwitchMap$camera$BarcodeFormat;
        assertEquals(86, labels.length);
        // Each label is its ordinal plus one: undefined 1, code39 9, dotcode 86.
        for (BarcodeFormat format : BarcodeFormat.values()) {
            assertEquals(format.name(), format.ordinal() + 1, labels[format.ordinal()]);
        }
        // Each of the six tables maps its three entries to 3, 1 and 2, in that order.
        int[] camera = {3, 1, 2};
        assertArrayEquals(camera, BarcodeFormatSwitchMaps.firstMap);
        assertArrayEquals(camera, BarcodeFormatSwitchMaps.secondMap);
        assertArrayEquals(camera, BarcodeFormatSwitchMaps.thirdMap);
        assertArrayEquals(camera, BarcodeFormatSwitchMaps.fourthMap);
        assertArrayEquals(camera, BarcodeFormatSwitchMaps.fifthMap);
        assertArrayEquals(camera, BarcodeFormatSwitchMaps.sixthMap);
    }
}
