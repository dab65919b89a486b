/*
 * Checks, on audit, that each tax file whose depcytype number is "1020_S" has a linked record in
 * the itc_overseasperson entity, found by matching that entity's taxfile field to the file's id.
 * If no such record exists, a message is added for that tax file.
 */
package kd.sit.itc.opplugin.validator.tax;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class TaxFileAuditValidator extends AbstractValidator{

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();
            String depcyType = dataEntity.getDataEntity().getString("depcytype.number");
            // A helper is created and the query runs for every record, even when the type check
            // below would not need it, so there is one database lookup per record.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("itc_overseasperson");
            QFilter filter = new QFilter("taxfile", "=", dyObj.getString("id"));
            DynamicObject overseasPersonDyObj = serviceHelper.loadDynamicObject(filter);

            // Both conditions must hold, so files of any other depcytype pass whether or not
            // overseas data exists.
            if (HRStringUtils.equals("1020_S", depcyType) && overseasPersonDyObj == null){
                addMessage(dataEntity, ResManager.loadKDString("外籍员工，必须填写境外人员信息。", "TaxFileAuditValidator_0", "sit-itc-opplugin", new Object[0]));
            }
        }
    }
}
