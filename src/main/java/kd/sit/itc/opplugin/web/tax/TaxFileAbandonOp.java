/*
 * Abandons the selected tax files. The status field is added to the loaded properties and an
 * abandon validator is registered. When the transaction begins, the id of every entity the
 * operation carries is collected and passed to the database helper in one call.
 */
package kd.sit.itc.opplugin.web.tax;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sit.itc.business.tax.TaxFileDBHelper;
import kd.sit.itc.opplugin.validator.tax.TaxFileAbandonValidator;

/**
 * 信息档案作废操作
 */
public class TaxFileAbandonOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Adds status to the loaded properties so it is present on the entities this operation
        // works with.
        fieldKeys.add("status");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TaxFileAbandonValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] selectedRows = e.getDataEntities();
        // A null entity array means there is nothing to abandon, so the helper is not called.
        if (selectedRows == null){
            return;
        }
        List<Long> idList = new ArrayList<>(10);
        for (DynamicObject selectedRow : selectedRows) {
            idList.add(selectedRow.getLong("id"));
        }
        TaxFileDBHelper.abandonTaxFile(idList);
    }
}
