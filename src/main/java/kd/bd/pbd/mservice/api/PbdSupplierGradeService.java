package kd.bd.pbd.mservice.api;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 供应商分级服务
 */
public interface PbdSupplierGradeService {

    /**
     * Writes each model to the bd_suppliergrade of its org, supplier and category. The result holds
     * "success" and, on failure, "message".
     */
    HashMap<String, Object> synchroSupplierGrade(ArrayList<HashMap<String, Object>> supplierGradeModels);
}
