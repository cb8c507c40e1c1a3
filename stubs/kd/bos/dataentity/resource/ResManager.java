// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.dataentity.resource;

/** Returns the given text; there is one language. */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }

    /** Fills %1, %2 ... from the args. */
    public static String loadResFormat(String text, String resourceId, String project, Object... args) {
        for (int i = args.length; i > 0; i--) {
            text = text.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return text;
    }
}
