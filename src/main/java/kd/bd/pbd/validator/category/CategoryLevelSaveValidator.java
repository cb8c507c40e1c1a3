/*
 * Runs the inherited category and material save checks for entity bd_categorylevel.
 */
package kd.bd.pbd.validator.category;

/**
 * @Description : 行业分类策略-保存校验
 */
public class CategoryLevelSaveValidator extends CategoryNormalSaveValidator {

    public CategoryLevelSaveValidator() {
        this.setEntityKey("bd_categorylevel");
    }
}
