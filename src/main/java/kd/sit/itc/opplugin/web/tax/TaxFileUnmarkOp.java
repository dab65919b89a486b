/*
 * Reverses the declare marking on the selected tax files. The ids of every selected entity are
 * used to reload the records from itc_taxfile. Each record has its declare month and declare way
 * cleared, its declare status reset to 0, and the current user and time written as modifier data,
 * and then one update saves them all. Declare status and report status are added to the loaded
 * fields alongside bsed.
 */
package kd.sit.itc.opplugin.web.tax;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.itc.opplugin.validator.tax.TaxFileUnmarkValidator;

/**
 * 信息档案取消申报标记操作
 */
public class TaxFileUnmarkOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsed");
        fieldKeys.add("declarestatus");
        fieldKeys.add("reportstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TaxFileUnmarkValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataArray = e.getDataEntities();
        List<Long> idList = new ArrayList<>(10);
        for (DynamicObject data : dataArray) {
            idList.add(data.getLong("id"));
        }
        // Unlike the mark operation, no month or variable is checked, so every entity that reaches
        // the transaction is reset.
        QFilter filter = new QFilter("id", "in" , idList);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("itc_taxfile");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        String modifierId = RequestContext.get().getUserId();
        Date operateDate = new Date();
        for (DynamicObject data : dynamicObjects) {
            // The values written mirror those the mark operation sets, with 0 in place of 1 and
            // nulls in place of the month and way.
            data.set("declaremonth", null);
            data.set("declarestatus", "0");
            data.set("declareway", null);
            data.set("modifytime", operateDate);
            data.set("modifier", modifierId);
        }
        serviceHelper.update(dynamicObjects);
    }
}
