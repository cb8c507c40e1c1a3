/*
 * Asks for the bill fields needed at submit and adds PbdSupGradeEnterSubmitValidator to the submit
 * operation's validators.
 */
package kd.bd.pbd.plugin;

import java.util.List;

import kd.bd.pbd.validator.PbdSupGradeEnterSubmitValidator;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @description 功能描述 供应商分级提交插件
 */
public class PbdSupGradeEnterSubmitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keys listed here are requested for loading before the validator runs; this class itself
        // reads none of them, including billstatus and entryentity.category.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("org");
        fieldKeys.add("bdsupplier");
        fieldKeys.add("billno");
        fieldKeys.add("bdsupplier");
        fieldKeys.add("entryentity");
        fieldKeys.add("entryentity.category");
        fieldKeys.add("billstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PbdSupGradeEnterSubmitValidator());
    }
}
