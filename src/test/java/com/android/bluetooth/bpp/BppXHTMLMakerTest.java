/*
 * Checks the XHTML-Print pages that BppXHTMLMaker writes and the lookup tables of
 * BppConstantHelper. Each page test makes JPEGs with Hosts.jpeg and calls createXhtml with a photo
 * path, a frame flag and a paper name. It then reads the written file back through Hosts.page,
 * which opens the same static xhtml_template_fullpath that setUp points at a fresh temporary file.
 * The static BluetoothPrintSettingActivity.BppFrom selects which kind of page is made, so setUp
 * resets it to 1 and only the contact test changes it to 2.
 */
package com.android.bluetooth.bpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The XHTML-Print pages, and the value tables of BppConstantHelper. */
@RunWith(RobolectricTestRunner.class)
public class BppXHTMLMakerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BppXHTMLMaker maker;

    @Before
    public void setUp() throws Exception {
        // BppFrom is static and shared with other test classes, so it is set again before every
        // test rather than relied on.
        BluetoothPrintSettingActivity.BppFrom = 1;
        // The page path is set before the maker is built, so every page in a test lands in the
        // rule's file and is removed with it.
        BppXHTMLMaker.xhtml_template_fullpath = tmp.newFile("printjob.htm").getPath();
        maker = new BppXHTMLMaker(RuntimeEnvironment.getApplication());
    }

    private static void assertHas(String page, String part) {
        assertTrue(part + " not in " + page, page.contains(part));
    }

    @Test
    public void plainPageFitsThePhotoOnThePaper() throws Exception {
        File wide = Hosts.jpeg(tmp.getRoot(), "wide.jpg", 400, 300);
        File tall = Hosts.jpeg(tmp.getRoot(), "tall.jpg", 100, 200);
        maker.createXhtml(wide.getPath(), false, "iso_a4_210x297mm");
        // The page is 8mm narrower and 4mm shorter than the 210x297mm A4 sheet, and the 4:3 photo
        // takes the whole 202mm width.
        assertHas(Hosts.page(), "@page {size: 202.0mm 293.0mm;");
        assertHas(Hosts.page(), "src=\"image.jpg\" alt=\"wide.jpg\" align=\"center\" width=\"202.0mm\"");

        // A photo twice as tall as wide: the width steps down until the height fits, to 146mm.
        maker.parseImageInfo(tall.getPath());
        // parseImageInfo is called first, so the page laid out here uses the tall photo and not
        // the one before it.
        maker.createImageHtmlFrameOff();
        // At 146mm wide the 1:2 photo is 292mm tall, within 293mm; at 147mm it would need 294mm.
        assertHas(Hosts.page(), "@page {size: 146.0mm 293.0mm;");
        assertHas(Hosts.page(), "alt=\"tall.jpg\" align=\"center\" width=\"146.0mm\"");
    }

    @Test
    public void framedPageFollowsThePaperSize() throws Exception {
        File wide = Hosts.jpeg(tmp.getRoot(), "holiday_photo.jpg", 400, 300);
        maker.createXhtml(wide.getPath(), true, "na_index-4x6_4x6in");
        String page = Hosts.page();
        assertHas(page, ".docframe{width:95.25mm;height:143.00mm;");
        // The 17-character name is cut to its first 9 characters, a tilde and the extension.
        assertHas(page, "<div class=\"title_char_block\">holiday_p~.jpg</div>");
        // The landscape photo is bounded by width here; the tall photo below is bounded by height
        // instead.
        assertHas(page, "width:90.0mm}");
        assertHas(page, "<img class=\"img_mainimage\" src=\"image.jpg\" alt=\"holiday_photo.jpg\" />");
        assertHas(page, "</body>\n</html>");

        File tall = Hosts.jpeg(tmp.getRoot(), "tall.jpg", 100, 200);
        maker.createXhtml(tall.getPath(), true, "na_index-4x6_4x6in");
        assertHas(Hosts.page(), "height:101.0mm}");
        // A name as short as tall.jpg is kept whole.
        assertHas(Hosts.page(), "<div class=\"title_char_block\">tall.jpg</div>");

        // Each of the 20 values of a paper's row fills its own slot of the header.
        maker.createXhtml(wide.getPath(), true, "iso_a8_52x74mm");
        assertHas(Hosts.page(), "line-height: 5.00mm}\n.empty_area{height:2.00mm ;");
        assertHas(Hosts.page(), ".docframe{width:70.00mm;height:120.00mm;");
        assertHas(Hosts.page(), ".div_contacts_img {margin: 0mm auto;padding: 1mm 0mm;width:10.40mm;height:5.00mm;}");
    }

    @Test
    public void emptyOrUnknownPaperTakesTheDefault4x6() throws Exception {
        File wide = Hosts.jpeg(tmp.getRoot(), "wide.jpg", 400, 300);
        // An empty paper name gives a 93.6 x 148.4mm page.
        maker.createXhtml(wide.getPath(), true, "");
        assertHas(Hosts.page(), "@page {size: 93.6mm 148.4mm;");
        // An unrecognised paper name falls back to the same frame as na_index-4x6_4x6in in the
        // test above.
        maker.createXhtml(wide.getPath(), true, "custom_postcard");
        assertHas(Hosts.page(), ".docframe{width:95.25mm;height:143.00mm;");
    }

    @Test
    public void contactPageIsWritten() throws Exception {
        // With BppFrom 2 the same call writes the contact page, titled Contacts rather than by the
        // photo's name.
        BluetoothPrintSettingActivity.BppFrom = 2;
        File photo = Hosts.jpeg(tmp.getRoot(), "card.jpg", 100, 100);
        maker.createXhtml(photo.getPath(), true, "iso_a4_210x297mm");
        String page = Hosts.page();
        assertTrue(page, page.startsWith("<?xml"));
        assertHas(page, ".docframe{width:195.08mm;height:273.00mm;");
        assertHas(page, "<div class=\"title_char_block\">Contacts</div>");
        assertHas(page, "src=\"icon_man.jpg\" alt=\"icon_man.jpg\" style=\"width:16.20mm;height:auto\"");
        assertHas(page, "<div class=\"mainframe1\">Others</div>");
        // The contact page closes with both tags on one line and a final newline, unlike the photo
        // page's "</body>\n</html>".
        assertTrue(page, page.endsWith("</body></html>\n"));
    }

    @Test
    public void qualityComesFromItsListPosition() {
        // Positions 0 to 2 of the quality list map to values (0 gives 16, 2 gives 64); anything
        // outside, such as 3 or -1, gives -1000.
        assertEquals(16, BppConstantHelper.getQuality(0));
        assertEquals(64, BppConstantHelper.getQuality(2));
        assertEquals(-1000, BppConstantHelper.getQuality(3));
        assertEquals(-1000, BppConstantHelper.getQuality(-1));
    }

    @Test
    public void tablesPairValuesWithTheirTexts() {
        // Index 25 of the media type texts must hold the default text.
        assertEquals(BppConstantHelper.mArrayMediaTypeText[25], BppConstantHelper.mDefaultMediaTypeText);
        // mMapFormat must map each format text to the value at the same index of mArrayFormat, so
        // the two arrays have to stay in step.
        for (int i = 0; i < BppConstantHelper.mArrayFormat.length; i++) {
            assertEquals(BppConstantHelper.mArrayFormat[i],
                    (int) BppConstantHelper.mMapFormat.get(BppConstantHelper.mArrayFormatText[i]));
        }
        // Format text 1 leads through mMapFormat to a value whose MIME type is image/jpeg.
        assertEquals("image/jpeg", BppConstantHelper.mMapFormatMime.get(
                BppConstantHelper.mMapFormat.get(BppConstantHelper.mArrayFormatText[1])));
        // The expected string fixes the key iteration order as well as the keys, so changing the
        // map's type or its insertion order fails this line.
        assertEquals("[6, 0, 24]", BppConstantHelper.mMapFormatMime.keySet().toString());
    }
}
