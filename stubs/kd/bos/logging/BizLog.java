// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.logging;

public class BizLog {

    public static void log(String message) {
        System.err.println("BIZ " + message);
    }
}
