/*
 * Stand-in for the phone maker's DRM service (not served by any registry): its checked error.
 */
package android.drm.mobile2;

public class OMADRMException extends Exception {
}
