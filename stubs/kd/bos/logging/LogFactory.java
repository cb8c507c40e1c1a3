// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.logging;

/** Logs are lines on stderr. */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message) {
                System.err.println("INFO " + type.getSimpleName() + ": " + message);
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message);
            }
        };
    }
}
