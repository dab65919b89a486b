/*
 * Deletes the selected tax files inside the operation transaction. Status is added to the loaded
 * fields. Then the id of every entity is gathered into a list and passed to the database helper in
 * a single delete call. No validator is registered here, unlike the abandon operation.
 */
package kd.sit.itc.opplugin.web.tax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sit.itc.business.tax.TaxFileDBHelper;

/**
 * 信息档案删除操作
 */
public class TaxFileDelOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("status");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] selectedRows = e.getDataEntities();
        // A null entity array ends the step without any helper call.
        if (selectedRows == null){
            return;
        }
        ArrayList<Long> idList = new ArrayList<>();
        Arrays.stream(selectedRows).forEach(
                selectedRow->{
                    idList.add(selectedRow.getLong("id"));
                }
        );
        TaxFileDBHelper.deleteTaxFile(idList);
    }
}
