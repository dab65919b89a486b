/*
 * Validates the disable operation, which sets a new expiry date passed as the operation variable
 * newBrled. The string is parsed once before the loop. A record then gets a fatal error if that
 * date is missing or unparsable, if it is not after the record's bsed, or if the record has status
 * "C" and an expiry date already set below the maximum checked by largeEqualsMaxBrled. Each record
 * gets at most one message, because the conditions are tested in that order.
 */
package kd.sit.itc.opplugin.validator.tax;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class TaxFileUnableValidator extends AbstractValidator {
    
    private static Log logger  = LogFactory.getLog(TaxFileUnableValidator.class);
    
    @Override
    public void validate() {

        Map<String, String> variables = this.getOption().getVariables();
        
        String brledValue = variables.get("newBrled");
        
        Date newBrled = null;
        
        try {
            if (HRStringUtils.isNotEmpty(brledValue)) {
                newBrled = HRDateTimeUtils.parseDate(brledValue);
            }
            
        } catch (ParseException e) {
            // A parse failure leaves newBrled null, so every record reports a format error; an
            // empty variable gives the same result without logging.
            newBrled = null;
            logger.error("填写的失效日期转换出错,获取到的字符串值为" + brledValue);
            logger.error("错误信息为" + e.getMessage());
        }
        
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date bred = dataEntity.getDate("bsed");
            Date brled = dataEntity.getDate("bsled");
            String status = dataEntity.getString("status");
            if(newBrled == null){
                String content = ResManager.loadKDString("失效日期格式错误。", "TaxFileUnableValidator_1", "sit-itc-opplugin", new Object[] {});
                this.addFatalErrorMessage(extendedDataEntity, content);
                
            } else if(null == bred || newBrled.compareTo(bred) <= 0){
                String content = ResManager.loadKDString("失效日期必须晚于生效日期。", "TaxFileUnableValidator_0", "sit-itc-opplugin", new Object[] {});
                this.addFatalErrorMessage(extendedDataEntity, content);
            } else if(null != brled && !largeEqualsMaxBrled(brled) && HRStringUtils.equals(status, "C")){
                String content = ResManager.loadKDString("您选择的档案失效日期已维护，如果需要修改失效日期，请到档案中修改。", "TaxFileUnableValidator_2", "sit-itc-opplugin", new Object[] {});
                this.addFatalErrorMessage(extendedDataEntity, content);
           }
      
        }
        
        
    }
    
    /**
     * Returns true only when brled is on or after the maximum date. If parsing that constant
     * fails, it returns false, so validate treats the stored date as already maintained.
     */
    private boolean largeEqualsMaxBrled(Date brled){
        Date maxBrled = null;

        try {
            maxBrled = HRDateTimeUtils.parseDate("2199-12-31");
        } catch (ParseException e) {
            logger.error(e);
        }
         
        return (null == maxBrled || brled.before(maxBrled)) ? false : true;
    }
    

}
