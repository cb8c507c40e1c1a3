// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.kdtx.sdk.ext.consumer;

/** The stand-in has no EC (distributed transaction) service. */
public class ECServiceSwitch {

    public static boolean isOpened() {
        return false;
    }
}
