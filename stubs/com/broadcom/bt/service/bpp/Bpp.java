/*
 * Stand-in for the phone's Bluetooth stack service: the Basic Printing Profile attribute values and
 * their keywords.
 */
package com.broadcom.bt.service.bpp;

public final class Bpp {
    /** Attribute values paired with their keywords. */
    public static final class Keywords {
        private final int[] mValues;
        private final String[] mTexts;

        Keywords(int[] values, String[] texts) {
            mValues = values;
            mTexts = texts;
        }

        /** The keyword of a value, or null for a value the attribute does not have. */
        public String getText(int value) {
            for (int i = 0; i < mValues.length; i++) {
                if (mValues[i] == value) {
                    return mTexts[i];
                }
            }
            return null;
        }
    }

    public static final Keywords PAGE_SIDES = new Keywords(new int[]{16, 32, 64},
            new String[]{"one-sided", "two-sided-long-edge", "two-sided-short-edge"});

    public static final Keywords ORIENTATION = new Keywords(new int[]{16, 32, 64, 128},
            new String[]{"portrait", "landscape", "reverse-landscape", "reverse-portrait"});

    public static final Keywords QUALITY = new Keywords(new int[]{16, 32, 64},
            new String[]{"draft", "normal", "high"});

    private static final String[] MEDIA_TYPES = {"unknown", "stationery", "stationery-coated",
            "stationery-inkjet", "stationery-preprinted", "stationery-letterhead", "stationery-prepunched",
            "stationery-fine", "stationery-heavyweight", "stationery-lightweight", "transparency", "envelope",
            "envelope-plain", "envelope-window", "continuous", "continuous-long", "continuous-short", "tab-stock",
            "pre-cut-tabs", "full-cut-tabs", "multi-part-form", "labels", "multi-layer", "screen", "screen-paged",
            "photographic", "photographic-glossy", "photographic-high-gloss", "photographic-semi-gloss",
            "photographic-satin", "photographic-matte", "photographic-film", "back-print-film", "cardstock",
            "roll"};

    /** Media types are numbered in the order of their keywords, from 0. */
    public static final Keywords MEDIA_TYPE = new Keywords(indices(MEDIA_TYPES.length), MEDIA_TYPES);

    private static int[] indices(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i;
        }
        return values;
    }

    private Bpp() {
    }
}
