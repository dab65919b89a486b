/*
 * Marks the selected tax files as declared for a given month. The month comes from the operation
 * variable para_declaremonth. If it is empty or fails to parse, the transaction step does nothing.
 * Otherwise every selected id is used to reload the records from itc_taxfile. Each record gets the
 * declare month, declare status 1, declare way 0, and the current user and time as modifier data,
 * and then all of them are saved in one update.
 */
package kd.sit.itc.opplugin.web.tax;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.itc.opplugin.validator.tax.TaxFileMarkValidator;

/**
 * 信息档案标记申报操作
 */
public class TaxFileMarkOp extends AbstractOperationServicePlugIn {
    protected static final Log logger = LogFactory.getLog(TaxFileMarkOp.class);
    
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TaxFileMarkValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The empty default makes a missing variable behave like an empty one, which leads to the
        // early return below.
        String declareMonthStr = this.getOption().getVariableValue("para_declaremonth","");
        Date declareMonth = this.parseDeclareMonth(declareMonthStr);
        if (declareMonth == null) {
            return;
        }

        DynamicObject[] dataArray = e.getDataEntities();
        List<Long> idList = new ArrayList<>(10);
        for (DynamicObject data : dataArray) {
            idList.add(data.getLong("id"));
        }
        // The records are queried by id, so the update works on rows loaded from itc_taxfile and
        // not only on the fields loaded for the operation.
        QFilter filter = new QFilter("id", "in" , idList);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("itc_taxfile");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        // The user id and one timestamp are taken before the loop, so every updated record gets
        // the same modifier and modify time.
        String modifierId = RequestContext.get().getUserId();
        Date operateDate = new Date();
        for (DynamicObject data : dynamicObjects) {
            data.set("declaremonth", declareMonth);
            data.set("declarestatus", "1");
            data.set("declareway", "0");
            data.set("modifytime", operateDate);
            data.set("modifier", modifierId);
        }
        serviceHelper.update(dynamicObjects);
    }

    /**
     * 解析申报所属月份
     */
    private Date parseDeclareMonth(String declareMonthStr) {
        // Returns null for an empty string or a parse failure. The parse error is logged and not
        // rethrown, so the caller simply skips the marking.
        Date declareMonth = null;
        try {
            if(HRStringUtils.isNotEmpty(declareMonthStr)){
                declareMonth = HRDateTimeUtils.parseDate(declareMonthStr);
            }
        } catch (ParseException e1) {
            logger.error(e1);
        }
        return declareMonth;
    }
}
