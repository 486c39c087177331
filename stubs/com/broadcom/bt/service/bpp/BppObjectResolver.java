/*
 * Stand-in for the phone's Bluetooth stack service: maps the object names that a printed document
 * references to the files that hold them.
 */
package com.broadcom.bt.service.bpp;

import java.util.HashMap;

public class BppObjectResolver {
    private final HashMap<String, String> mPaths = new HashMap<String, String>();

    public void addFilePathMap(String name, String path) {
        mPaths.put(name, path);
    }

    /** The file behind a referenced name, or null when it is not mapped. */
    public String getFilePath(String name) {
        return mPaths.get(name);
    }
}
