/*
 * Handles saving of tax files on top of the HR core bill operation. It adds person, org,
 * taxregion, depcytype, admin orgs, empgroup, taxunit, admindivision, masterid and status to the
 * loaded fields. It adds a business validator only when the src variable is API, and it cancels
 * the transaction when the op variable equals validate. Otherwise, as the transaction begins, the
 * helper fills further fields on each entity.
 */
package kd.sit.itc.opplugin.web.tax;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sit.itc.business.tax.TaxFileServiceHelper;
import kd.sit.itc.opplugin.validator.tax.TaxFileSaveBizValidator;

/**
 * 信息档案保存操作
 */
public class TaxFileSaveOp extends HRCoreBaseBillOp {

    /**
     * The op variable value that cancels the save before its transaction runs.
     */
    public static final String OP_VALIDATE = "validate";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("person.id");
        fieldKeys.add("org"); // 组织
        fieldKeys.add("org.id"); // 组织id

        fieldKeys.add("taxregion");

        fieldKeys.add("depcytype"); // 抚养类型

        fieldKeys.add("adminorg");
        fieldKeys.add("attachadminorg");

        fieldKeys.add("empgroup");
        fieldKeys.add("taxunit");
        fieldKeys.add("admindivision");
        fieldKeys.add("masterid");
        fieldKeys.add("status");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Any other or absent src value adds no validator here.
        String src = operateOption.getVariables().get("src");
        // 来源为 API 时追加业务校验
        if (HRStringUtils.equals("API",src)) {
            e.addValidator(new TaxFileSaveBizValidator());
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        String validate = operateOption.getVariables().get("op");
        if(HRStringUtils.equals(OP_VALIDATE,validate)){
            // Cancelling here stops the save, so a call made with op set to validate writes
            // nothing.
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        // The operation key is passed through as the flag argument for every entity.
        this.setAndSyncTaxPersonInfoAndEnt(e.getDataEntities(), operationKey);
    }

    private void setAndSyncTaxPersonInfoAndEnt(DynamicObject[] dataEntities, String flag) {
        for (DynamicObject taxFile : dataEntities) {
            TaxFileServiceHelper.setOtherField(taxFile, flag);
        }
    }
}
