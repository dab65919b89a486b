/*
 * Validates saves of tax files against stored, non-abandoned files and against earlier records in
 * the same batch. validate groups records by person id and tax region id, queries itc_taxfile once
 * per group, and caches the list in existsDataMap. Each record is first checked for a repeated
 * business key (person, org, region, tax unit) and, only if that key is unique, for an overlapping
 * validity range. A record that passes the key check is then appended to its group's list, so
 * later records in the batch are compared with it too.
 */
package kd.sit.itc.opplugin.validator.tax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.util.SitDateUtil;

/**
 * @Description 保存操作时，校验人员编码 + 个税管理属地 + 纳税单位 + 个税业务单元是否重复;同一个人员，不允许个税管理属地、有效时间重叠的个税档案存在
 */
public class TaxFileSaveBizValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // Keys have the form "personId_taxRegionId"; for example, person 101 in region 7 uses
        // "101_7".
        Map<String, List<DynamicObject>> existsDataMap = new HashMap<>(dataEntities.length);
        // 为防止数据库查询次数过多，同人员同管理属地只查询一次
        for (ExtendedDataEntity dataEntity : dataEntities) {

            long personId = dataEntity.getDataEntity().getLong("person.id");
            long taxRegionId = dataEntity.getDataEntity().getLong("taxregion.id");

            String key = personId + "_" + taxRegionId;

            List<DynamicObject> dynamicObjects = existsDataMap.get(key);
            if (dynamicObjects == null) {
                // 同人员同管理属地的个税档案查询
                dynamicObjects = this.findTaxFileOfSamePersonAndRegion(personId, taxRegionId);
                existsDataMap.put(key, dynamicObjects);
            }

            // 校验人员编码 + 个税管理属地 + 纳税单位 + 个税业务单元是否重复
            boolean bizKeyUnique = this.validateBusinessKeyRepeat(dataEntity, dynamicObjects);
            if (!bizKeyUnique) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("人员编号、个税业务单元、个税管理属地、纳税单位不允许重复",
                        "TaxFileValidErr_1",
                        "sit-itc-opplugin", new Object[0]));
                this.setErrorLevel(ErrorLevel.Error);
                // Skipping here also skips the append, so later records in the batch are never
                // compared with a record that has a repeated key.
                continue;
            }

            // 同一个人员，不允许个税管理属地、有效时间重叠的个税档案存在
            boolean timeOverlap = this.validateTimeOverlapInOneRegion(dataEntity, dynamicObjects);
            if (!timeOverlap) {
                // 不能立即return,因为需要看到所有与之重复的错误
                this.setErrorLevel(ErrorLevel.Error);
                this.addErrorMessage(dataEntity, ResManager.loadKDString("同一个人员，不允许个税管理属地相同、有效时间重叠的个税档案存在",
                        "TaxFileValidErr_2",
                        "sit-itc-opplugin", new Object[0]));
            }
            // 加入当前数据，供后续同人员同个税管理属地的实体比较
            dynamicObjects.add(dataEntity.getDataEntity());
        }

    }

    /**
     * 个税业务单元、个税管理属地、人员、纳税单位不允许重复
     * @param dataEntity 数据
     * @param dynamicObjects 同人员同个税管理属地的个税档案
     * @return 是否不重复
     */
    private boolean validateBusinessKeyRepeat(ExtendedDataEntity dataEntity,
        List<DynamicObject> dynamicObjects) {

        // Returns true when no entry matches all four ids. Only the first entry that matches all
        // four is inspected.
        long personId = dataEntity.getDataEntity().getLong("person.id");
        long orgId = dataEntity.getDataEntity().getLong("org.id");
        long taxRegionId = dataEntity.getDataEntity().getLong("taxregion.id");
        long taxUnitId = dataEntity.getDataEntity().getLong("taxunit.id");

        for (DynamicObject obj : dynamicObjects) {
            long personIdOld = obj.getLong("person.id");
            long orgIdOld = obj.getLong("org.id");
            long taxRegionIdOld = obj.getLong("taxregion.id");
            long taxUnitIdOld = obj.getLong("taxunit.id");
            if (personIdOld == personId && orgIdOld == orgId && taxRegionIdOld == taxRegionId
                && taxUnitIdOld == taxUnitId) {
                // On a full match, an equal tmpid counts as unique and any other tmpid counts as a
                // duplicate.
                long tmpId = dataEntity.getDataEntity().getLong("tmpid");
                return tmpId == obj.getLong("tmpid");
            }

        }
        return true;
    }

    /**
     * 校验同人员、同税务管理属地有效期是否重叠
     * @param dataEntity 数据
     * @param dynamicObjects 同人员同个税管理属地的个税档案
     * @return 是否不重叠
     */
    private boolean validateTimeOverlapInOneRegion(ExtendedDataEntity dataEntity,
                                                   List<DynamicObject> dynamicObjects) {

        // 人员
        long personId = dataEntity.getDataEntity().getLong("person.id");
        // 个税管理属地
        long taxRegionId = dataEntity.getDataEntity().getLong("taxregion.id");
        // 有效期
        Date effectDate = dataEntity.getDataEntity().getDate("bsed");
        Date expireDate = dataEntity.getDataEntity().getDate("bsled");
        // An id of 0 compares against every entry, including other id-0 records added earlier in
        // this batch.
        long id = dataEntity.getDataEntity().getLong("id");
        for (DynamicObject obj : dynamicObjects) {
            long personIdOld = obj.getLong("person.id");
            long taxRegionIdOld = obj.getLong("taxregion.id");
            // Every entry already shares person and region through the map key; a stored file
            // is not compared with its own stored row.
            if (personIdOld == personId && taxRegionIdOld == taxRegionId
                && (id == 0 || id != obj.getLong("id"))) {
                Date effectDateOld = obj.getDate("bsed");
                Date expireDateOld = obj.getDate("bsled");
                // What counts as overlap, including how null ends are treated, is decided by
                // SitDateUtil.isDateRangeOverlap.
                if (SitDateUtil.isDateRangeOverlap(effectDate, expireDate, effectDateOld,
                    expireDateOld)) {
                    // 在同人员同个税管理属地下,存在日期相互重叠的数据
                    return false;
                }

            }
        }
        // 不存在日期相互重叠或不同人员不同个税管理属地的数据
        return true;
    }

    /**
     * 查询同一个人员 & 非废弃 & 同一个税务管理属地 的个税档案
     * @param personId 人员id
     * @param taxRegionId 个税管理属地id
     * @return 个税档案
     */
    private List<DynamicObject> findTaxFileOfSamePersonAndRegion(long personId,
        long taxRegionId) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("itc_taxfile");

        // 非废弃状态
        QFilter notAbandonFilter = new QFilter("status", "!=", "E");
        // 同人员
        QFilter personFilter = new QFilter("person.id", "=", personId);
        // 同个税管理属地
        QFilter taxRegionFilter = new QFilter("taxregion.id", "=", taxRegionId);
        // Only the fields read by the two checks are selected.
        DynamicObject[] query = serviceHelper.query(
            "id,tmpid,person,taxregion,org,taxunit,bsed,bsled", new QFilter[] {personFilter,
                notAbandonFilter, taxRegionFilter});
        // A new ArrayList is required because validate appends to it, and a null result becomes an
        // empty list so the group is still cached.
        return query == null ? new ArrayList<>(0) : new ArrayList<>(Arrays.asList(query));
    }
}
