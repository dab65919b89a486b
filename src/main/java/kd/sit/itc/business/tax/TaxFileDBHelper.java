package kd.sit.itc.business.tax;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 信息档案数据处理
 */
public class TaxFileDBHelper {

    private static final String TAX_FILE = "itc_taxfile";

    /**
     * 作废: sets status "E" on the tax files and stores them.
     */
    public static void abandonTaxFile(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(TAX_FILE);
        DynamicObject[] taxFiles = serviceHelper.loadDynamicObjectArray(ids.toArray());
        for (DynamicObject taxFile : taxFiles) {
            taxFile.set("status", "E");
        }
        serviceHelper.update(taxFiles);
    }

    /**
     * 删除: removes the tax files.
     */
    public static void deleteTaxFile(List<Long> ids) {
        new HRBaseServiceHelper(TAX_FILE).delete(ids.toArray());
    }
}
