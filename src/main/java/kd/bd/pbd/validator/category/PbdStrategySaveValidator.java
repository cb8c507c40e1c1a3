/*
 * All of its checks come unchanged from CategoryNormalSaveValidator; it adds no members.
 */
package kd.bd.pbd.validator.category;

public class PbdStrategySaveValidator extends CategoryNormalSaveValidator {
}
