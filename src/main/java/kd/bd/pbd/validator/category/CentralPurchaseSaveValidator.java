/*
 * Runs the inherited category and material save checks for entity bd_centralpurchaselist; validate
 * only delegates to the parent.
 */
package kd.bd.pbd.validator.category;

/**
 * @Description : 集采清单-保存校验
 */
public class CentralPurchaseSaveValidator extends CategoryNormalSaveValidator {

    public CentralPurchaseSaveValidator() {
        this.setEntityKey("bd_centralpurchaselist");
    }

    @Override
    public void validate() {

        super.validate();
    }
}
