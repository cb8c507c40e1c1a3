/*
 * Disable operation for goods classes that loads the parent and level fields and registers
 * PbdGoodsClassDisableValidator to check the entities before they are disabled.
 */
package kd.bd.pbd.plugin;

import java.util.List;

import kd.bd.pbd.validator.PbdGoodsClassDisableValidator;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 商品分类-禁用
 *
 */
public class PbdGoodsClassDisableOp extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(PbdGoodsClassDisableOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds parent and level to the loaded fields so the entities handed to the validator carry
        // them.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("parent");
        fieldKeys.add("level");
    }

    // 添加校验

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PbdGoodsClassDisableValidator());
    }
}
