// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.entity.plugin;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/** A row-by-row import plug-in; standin.Importer calls it. */
public interface IImportPlugin {

    default void init(Map<String, Object> importParams) {
    }

    default boolean resolve(Map<String, ImportLogger> urls,
                            BiFunction<Map<String, Object>, Map<String, Object>, List<ImportLogger.ImportLog>> dataHandler) {
        return false;
    }

    default boolean beforeImportData(Map<String, Object> data, Map<String, Object> option,
                                     List<ImportLogger.ImportLog> importLogs) {
        return true;
    }

    /** Null leaves the saving of the row to the host. */
    default List<Object> importData(Map<String, Object> data, Map<String, Object> option,
                                    List<ImportLogger.ImportLog> importLogs) {
        return null;
    }

    default void afterImportData(List<Object> pkIds, List<ImportLogger.ImportLog> importLogs) {
    }
}
