// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.entity.plugin.ImportLogger;

/** A batch import plug-in; standin.Importer calls it, then saves the rows left. */
public abstract class BatchImportPlugin {

    protected ImportContext ctx;

    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    public String getDefaultImportType() {
        return null;
    }

    public List<String> getDefaultLockUIs() {
        return null;
    }

    /** The host's call of beforeSave, for standin.Importer. */
    public void callBeforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        beforeSave(billdatas, logger);
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }
}
