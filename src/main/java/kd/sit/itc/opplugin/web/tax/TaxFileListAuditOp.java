/*
 * Files tax records, then expires any that are already past their end date. At the end of the
 * transaction, the helper reads ids of related multi-entity records from the event and, if any are
 * found, sets their status to C. After that, each filed record whose bsled date lies before the
 * current moment is reloaded from itc_taxfile and saved with status D. The bsled field is
 * requested in onPreparePropertys because this expiry check reads it from the entities.
 */
package kd.sit.itc.opplugin.web.tax;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.itc.business.tax.TaxFileServiceHelper;
import kd.sit.itc.opplugin.validator.tax.TaxFileAuditValidator;

/**
 * 信息档案备案操作
 */
public class TaxFileListAuditOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsled"); // 失效日期
        fieldKeys.add("depcytype.number"); // 抚养类型

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TaxFileAuditValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        Map<String, List<String>> multiEntityPkIds = TaxFileServiceHelper.getTaxFileMultiEntityPkIds(e);
        // An empty map means there are no related records, so no bulk status change is made.
        if (!multiEntityPkIds.isEmpty()) {
            TaxFileServiceHelper.personListOperation(multiEntityPkIds, "status", "C");
        }
        this.updateTaxFileStatus(e.getDataEntities());

    }

    /**
     * 将已过失效日期的信息档案状态更新为 D
     */
    private void updateTaxFileStatus(DynamicObject[] dataEntities) {
        // When no record qualifies, the array is empty and neither the load nor the update runs.
        Object[] loseEffectFileIds = getLoseEffectFile(dataEntities).toArray();
        if (loseEffectFileIds.length != 0) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("itc_taxfile");
            // The records are loaded again by id, so the status change is written through the
            // service helper's own update rather than through the operation's entities.
            DynamicObject[] dyobjs = serviceHelper.loadDynamicObjectArray(loseEffectFileIds);
            for (DynamicObject dy : dyobjs) {
                dy.set("status", "D");
            }
            serviceHelper.update(dyobjs);
        }
    }

    /**
     * 获取已失效的信息档案id
     */
    private List<String> getLoseEffectFile(DynamicObject[] taxfiles) {
        List<String> loseEffectFileIds = new ArrayList<>();
        for (DynamicObject taxfile : taxfiles) {
            Date brled = taxfile.getDate("bsled");
            // A null bsled is skipped. Because the comparison uses the current moment, a bsled of
            // today at time zero already counts as before now, so a file ending today is also
            // marked D.
            if (null!=brled && brled.before(new Date())) {
                loseEffectFileIds.add(taxfile.getString("id"));
            }
        }
        return loseEffectFileIds;
    }


}
