/*
 * Sets a new end date on the selected tax files, taken from the newBrled operation variable. If
 * the value is empty or fails to parse, nothing is changed. For each entity whose start date bsed
 * is earlier than the new date, bsled is set to that date. If that date is also today's start or
 * earlier, the status becomes D as well. Entities starting on or after the new date are left as
 * they are.
 */
package kd.sit.itc.opplugin.web.tax;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sit.itc.opplugin.validator.tax.TaxFileUnableValidator;

/**
 * 信息档案失效操作
 */
public class TaxFileUnableOp extends HRCoreBaseBillOp {
    private static Log logger = LogFactory.getLog(TaxFileUnableOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsled"); // 失效日期
        fieldKeys.add("bsed"); // 生效日期
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new TaxFileUnableValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        Map<String, String> variables = getOption().getVariables();
        String brledValue = variables.get("newBrled");
        Date newBrled = null;
        try {
            if(HRStringUtils.isNotEmpty(brledValue)) {
                newBrled = HRDateTimeUtils.parseDate(brledValue);
            }
        } catch (ParseException e1) {
            // A bad string is logged with its value and then treated like an empty one, so no
            // entity is touched.
            newBrled = null;
            logger.error("填写的失效日期转换出错,获取到的字符串值为" + brledValue);
            logger.error("错误信息为" + e1.getMessage());
        }

        if (null != newBrled) {
            DynamicObject[] dys = e.getDataEntities();
            if (null != dys && dys.length >= 1) {
                for (DynamicObject dy : dys) {
                    Date bred = (Date) dy.get("bsed");
                    // Example: if bsed and the new date are the same day, compareTo returns 0, so
                    // neither bsled nor status is set.
                    if (newBrled.compareTo(bred) > 0) {
                        // 填写的失效日期晚于生效日期
                        dy.set("bsled", newBrled);
                        // Today's start of day is the cutoff: a new end date equal to or before it
                        // marks the file D, while a later date only changes bsled.
                        Date now = HRDateTimeUtils.localDate2Date(LocalDate.now());
                        if(newBrled.compareTo(now) <= 0) {
                            dy.set("status", "D");
                        }
                    }
                }
            }
        }
    }
}
