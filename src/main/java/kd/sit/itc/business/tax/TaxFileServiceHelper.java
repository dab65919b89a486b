package kd.sit.itc.business.tax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 信息档案业务处理
 */
public class TaxFileServiceHelper {

    private static final String TAX_FILE = "itc_taxfile";

    /**
     * Fills what a new tax file lacks before it is saved: status "A" and its own id as masterid.
     * Values already set stay.
     * @param taxFile 信息档案
     * @param flag 操作编码
     */
    public static void setOtherField(DynamicObject taxFile, String flag) {
        if (HRStringUtils.isEmpty(taxFile.getString("status"))) {
            taxFile.set("status", "A");
        }
        if (taxFile.get("masterid") == null) {
            taxFile.set("masterid", taxFile.getLong("id"));
        }
    }

    /**
     * The ids of the rows that the operation went through, keyed by entity number; empty when
     * there are none.
     */
    public static Map<String, List<String>> getTaxFileMultiEntityPkIds(EndOperationTransactionArgs e) {
        Map<String, List<String>> pkIds = new HashMap<>(1);
        List<String> ids = new ArrayList<>(10);
        for (DynamicObject taxFile : e.getDataEntities()) {
            ids.add(taxFile.getString("id"));
        }
        if (!ids.isEmpty()) {
            pkIds.put(TAX_FILE, ids);
        }
        return pkIds;
    }

    /**
     * Sets field to value on the rows of each entity and updates them.
     * @param pkIds 实体编码对应的id
     */
    public static void personListOperation(Map<String, List<String>> pkIds, String field, String value) {
        for (Map.Entry<String, List<String>> entry : pkIds.entrySet()) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entry.getKey());
            DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(entry.getValue().toArray());
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set(field, value);
            }
            serviceHelper.update(dynamicObjects);
        }
    }
}
