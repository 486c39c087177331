/*
 * Pairs numeric BPP attribute codes with display strings obtained from the Bpp and
 * BluetoothPrinter text lookups. Each text array calls getText on the same codes, in the same
 * order, as its matching int array, so index i of one names entry i of the other. Formats also get
 * a name-to-code map and a code-to-MIME map, filled once in the static block. getQuality is a
 * bounds-checked read of the quality codes.
 */
package com.android.bluetooth.bpp;

import com.broadcom.bt.service.bpp.BluetoothPrinter;
import com.broadcom.bt.service.bpp.Bpp;

import java.util.LinkedHashMap;

/**
 * Lookup tables pairing BPP print attribute values with their display text.
 */
public final class BppConstantHelper {
  /**
   * Entry i is the text for mArrayPrintComb[i]; keep both arrays the same length and order when
   * adding entries.
   */
  static final String[] mArrayPrintCombText = {
      Bpp.PAGE_SIDES.getText(16),
      Bpp.PAGE_SIDES.getText(32),
      Bpp.PAGE_SIDES.getText(64)};
  static final int[] mArrayPrintComb = {
      16,
      32,
      64};

  static final String[] mArrayOrientationText = {
      Bpp.ORIENTATION.getText(32),
      Bpp.ORIENTATION.getText(16),
      Bpp.ORIENTATION.getText(64),
      Bpp.ORIENTATION.getText(128)};
  /**
   * Order is 32 before 16, matching mArrayOrientationText rather than ascending, so index 0
   * resolves to code 32.
   */
  static final int[] mArrayOrientation = {
      32,
      16,
      64,
      128};

  static final String[] mArrayQualityText = {
      Bpp.QUALITY.getText(16),
      Bpp.QUALITY.getText(32),
      Bpp.QUALITY.getText(64)};
  static final int[] mArrayQuality = {
      16,
      32,
      64};

  static final String[] mArrayMediaTypeText = {
      Bpp.MEDIA_TYPE.getText(0),
      Bpp.MEDIA_TYPE.getText(1),
      Bpp.MEDIA_TYPE.getText(2),
      Bpp.MEDIA_TYPE.getText(3),
      Bpp.MEDIA_TYPE.getText(4),
      Bpp.MEDIA_TYPE.getText(5),
      Bpp.MEDIA_TYPE.getText(6),
      Bpp.MEDIA_TYPE.getText(7),
      Bpp.MEDIA_TYPE.getText(8),
      Bpp.MEDIA_TYPE.getText(9),
      Bpp.MEDIA_TYPE.getText(10),
      Bpp.MEDIA_TYPE.getText(11),
      Bpp.MEDIA_TYPE.getText(12),
      Bpp.MEDIA_TYPE.getText(13),
      Bpp.MEDIA_TYPE.getText(14),
      Bpp.MEDIA_TYPE.getText(15),
      Bpp.MEDIA_TYPE.getText(16),
      Bpp.MEDIA_TYPE.getText(17),
      Bpp.MEDIA_TYPE.getText(18),
      Bpp.MEDIA_TYPE.getText(19),
      Bpp.MEDIA_TYPE.getText(20),
      Bpp.MEDIA_TYPE.getText(21),
      Bpp.MEDIA_TYPE.getText(22),
      Bpp.MEDIA_TYPE.getText(23),
      Bpp.MEDIA_TYPE.getText(24),
      Bpp.MEDIA_TYPE.getText(25),
      Bpp.MEDIA_TYPE.getText(26),
      Bpp.MEDIA_TYPE.getText(27),
      Bpp.MEDIA_TYPE.getText(28),
      Bpp.MEDIA_TYPE.getText(29),
      Bpp.MEDIA_TYPE.getText(30),
      Bpp.MEDIA_TYPE.getText(31),
      Bpp.MEDIA_TYPE.getText(32),
      Bpp.MEDIA_TYPE.getText(33),
      Bpp.MEDIA_TYPE.getText(34)};
  /**
   * Not final, unlike the other code arrays; entry i equals i, so index and code coincide.
   */
  static int[] mArrayMediaType = {
      0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
      10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
      20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
      30, 31, 32, 33, 34};
  /**
   * Text for code 25, which is also index 25 of both media arrays.
   */
  static String mDefaultMediaTypeText = Bpp.MEDIA_TYPE.getText(25);
  static int mUnknownMediaTypeIndex = 0;

  /**
   * Order 6, 24, 0 matches mArrayFormatText index for index.
   */
  static final int[] mArrayFormat = {
      6,
      24,
      0};
  static final String[] mArrayFormatText = {
      BluetoothPrinter.PRINT_FORMAT.getText(6),
      BluetoothPrinter.PRINT_FORMAT.getText(24),
      BluetoothPrinter.PRINT_FORMAT.getText(0)};

  /**
   * Keys go in as 6, 0, 24, unlike mArrayFormat's order, and iteration follows that insertion
   * order; two codes with the same text would collide, the later put winning.
   */
  static final LinkedHashMap<String, Integer> mMapFormat =
                      new LinkedHashMap<String, Integer>();
  static final LinkedHashMap<Integer, String> mMapFormatMime =
                      new LinkedHashMap<Integer, String>();

  static {
      mMapFormat.put(BluetoothPrinter.PRINT_FORMAT.getText(6), 6);
      mMapFormatMime.put(6, "text/plain");
      mMapFormat.put(BluetoothPrinter.PRINT_FORMAT.getText(0), 0);
      mMapFormatMime.put(0, "application/vnd.pwg-xhtml-print+xml:1.0");
      mMapFormat.put(BluetoothPrinter.PRINT_FORMAT.getText(24), 24);
      mMapFormatMime.put(24, "image/jpeg");
  }

  /** Returns the quality value at the given index, or -1000 if out of range. */
  static final int getQuality(int index) {
    // Example: index 2 returns 64, while 3 or -1 returns -1000, which callers must check before
    // using it as a code.
    return (index  >= 0 && index < mArrayQuality.length) ?
             mArrayQuality[index] : -1000;
  }
}
