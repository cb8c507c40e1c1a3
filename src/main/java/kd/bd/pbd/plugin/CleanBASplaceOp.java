/*
 * Save plugin for place records that trims only name and number, because extFields returns an
 * empty list.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础资料（地点)保存操作的插件，用于去除前后空格
 */

public class CleanBASplaceOp extends AbstractCleanBASplaceOp{

	/**
	 * 需要trim的扩展字段
	 */
	public List<String> extFields(){
	    List<String> list = new ArrayList<>();
	    return list;
	}
}
