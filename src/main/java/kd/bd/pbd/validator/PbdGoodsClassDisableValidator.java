/*
 * A deprecated validator whose validate method performs no checks.
 */
package kd.bd.pbd.validator;

import kd.bos.entity.validate.AbstractValidator;

@Deprecated
public class PbdGoodsClassDisableValidator extends AbstractValidator {
    public void validate() {
    }
}
