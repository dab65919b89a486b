/*
 * Validates the mark-as-submitted operation by comparing each record's effective date (bsed) with
 * the declare month passed as the operation variable para_declaremonth. validate first turns that
 * string into a Date through parseDeclareMonth. If the variable is empty or cannot be parsed,
 * every record gets the same fatal error and the per-record check is skipped. Otherwise a record
 * gets a fatal error if its effective date is missing or falls after the parsed month.
 */
package kd.sit.itc.opplugin.validator.tax;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 标记报送操作校验(生效日期晚于报送月份数据无法标记报送,生效日期为空,报送月份为空)
 */
public class TaxFileMarkValidator extends AbstractValidator {

    protected static final Log logger = LogFactory.getLog(TaxFileMarkValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntityArray = this.getDataEntities();
        // The empty-string default means a missing variable takes the empty-input branch of
        // parseDeclareMonth.
        String declareMonthStr = this.getOption().getVariableValue("para_declaremonth", "");
        //将申报月份字符串转换为日期,用于后面判断日期前后
        Date declareMonth = this.parseDeclareMonth(dataEntityArray, declareMonthStr);
        // Null means errors were already attached to all records, so comparing dates would add
        // nothing.
        if (declareMonth == null) {
            return;
        }
        String bsedMess = ResManager.loadKDString("生效日期{0}晚于申报月份{1}，无法标记报送。",
                "TaxFileMarkValidator_0", "sit-itc-opplugin", new Object[0]);
        String bsedNullMess = ResManager.loadKDString("生效日期为空，请补充。",
                "TaxFileMarkValidator_3", "sit-itc-opplugin", new Object[0]);
        // Only the first seven characters are kept, and only for display in the message; the
        // comparison below uses the parsed Date.
        declareMonthStr = declareMonthStr.substring(0, 7);
        for (ExtendedDataEntity dataEntity : dataEntityArray) {
            DynamicObject dynObject = dataEntity.getDataEntity();
            /** 生效日期 */
            Date bsed = dynObject.getDate("bsed");
            if (bsed != null) {
                /** 与当前选择的申报月份进行比较,如果比申报月份晚则不能报送 */
                if (declareMonth.before(bsed)) {
                    this.addFatalErrorMessage(dataEntity,
                            MessageFormat.format(bsedMess,
                                    HRDateTimeUtils.formatDate(bsed), declareMonthStr));
                }
            } else {
                // A missing effective date cannot be compared, so it gets its own fatal error
                // instead of being skipped.
                this.addFatalErrorMessage(dataEntity, bsedNullMess);
            }
        }
    }

    /**
     * 解析传递进来的申报月份
     * @param dataEntityArray 数据
     * @param declareMonthStr 申报月份字符串
     * @return 申报月份,为空或解析失败时返回null
     */
    private Date parseDeclareMonth(ExtendedDataEntity[] dataEntityArray, String declareMonthStr) {
        Date declareMonth = null;
        if (HRStringUtils.isEmpty(declareMonthStr)) {
            String declareMonthMess = ResManager.loadKDString("申报月份为空，请联系管理员。",
                    "TaxFileMarkValidator_1", "sit-itc-opplugin", new Object[0]);
            // No single record is at fault, so the message is attached to every record through the
            // array overload below.
            this.addErrorMessage(dataEntityArray, declareMonthMess);
        } else {
            try {
                declareMonth = HRDateTimeUtils.parseDate(declareMonthStr);
            } catch (ParseException e) {
                // This template uses %s, hence String.format here, while the date message above
                // uses MessageFormat with {0} and {1}.
                String parseMess = String.format(ResManager.loadKDString("申报月份%s字符串转日期类型错误，请联系管理员。",
                        "TaxFileMarkValidator_2", "sit-itc-opplugin", new Object[0]),
                        declareMonthStr);
                this.addErrorMessage(dataEntityArray, parseMess);
                logger.error("申报月份字符串转日期类型错误：", e);
            }
        }
        return declareMonth;
    }

    /**
     * 添加错误校验
     * @param dataEntityArray 数据
     * @param declareMonthMess 错误信息
     */
    private void addErrorMessage(ExtendedDataEntity[] dataEntityArray,
            String declareMonthMess) {
        // Attaches the same fatal message to each record in turn.
        for (ExtendedDataEntity dataEntity : dataEntityArray) {
            this.addFatalErrorMessage(dataEntity, declareMonthMess);
        }
    }
}
