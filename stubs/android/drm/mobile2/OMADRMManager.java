/*
 * Stand-in for the phone maker's DRM service (not served by any registry). It holds no rights, so
 * it never grants a permission on a DRM file.
 */
package android.drm.mobile2;

import java.io.File;
import java.io.FileNotFoundException;

public class OMADRMManager {
    private static final OMADRMManager sInstance = new OMADRMManager();

    public static OMADRMManager getInstance() {
        return sInstance;
    }

    /** True for the OMA DRM file extensions .dm and .dcf. */
    public boolean IsDrmFileByExt(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".dm") || lower.endsWith(".dcf");
    }

    /** 0 when the file holds valid rights for the permission; this stand-in holds none. */
    public int hasValidRights(String path, int permission) throws FileNotFoundException, OMADRMException {
        if (!new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        return 1;
    }
}
