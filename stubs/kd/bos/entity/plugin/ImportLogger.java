// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The log of an import: messages by row, and the number of failed rows. */
public class ImportLogger {

    private final List<Map<String, Object>> logs = new ArrayList<>();
    private int failed;

    public ImportLogger log(int row, String message) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("row", row);
        log.put("message", message);
        logs.add(log);
        return this;
    }

    public ImportLogger logAll(int row, List<ImportLog> importLogs) {
        for (ImportLog importLog : importLogs) {
            log(row, importLog.getMessage());
        }
        return this;
    }

    public ImportLogger fail() {
        failed++;
        return this;
    }

    public List<Map<String, Object>> getLogs() {
        return logs;
    }

    public int getFailed() {
        return failed;
    }

    public static class ImportLog {

        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        public ImportLog(String field, String message) {
            this(message);
        }

        public String getMessage() {
            return message;
        }
    }
}
