/*
 * When draft headers are deleted through the inherited list delete operation, this class also
 * clears the auxiliary-ledger data produced for them. businessDelete keeps only the ids that point
 * at status A headers using template hnte_fzzhz, then reads each header's organization and tax
 * period. It deletes the matching rows from a fixed list of entities, each paired with its "_tp"
 * counterpart. The allocation-ratio pair also loses rows that have no period for that
 * organization.
 */
package kd.taxc.rdesd.opplugin.declare;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.taxc.bdtaxr.opplugin.multideclarelist.DeclareListDeleteOp;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 辅助账草稿界面删除操作插件
 */
public class GxDraftDeleteOp extends DeclareListDeleteOp {
    @Override
    public String getModelNumber() {
        return "TSD001";
    }

    /**
     * 业务删除数据
     */
    @Override
    protected void businessDelete(List<Object> dataSource) {
        // A null or empty selection returns at once, so no query is built with an empty "in" list.
        if (CollectionUtils.isEmpty(dataSource)) {
            return;
        }
        // Selected ids whose header is not in status A or uses another template are left out here,
        // so their collected data is kept.
        QFilter qFilter = new QFilter("id", "in", dataSource)
                .and("billstatus", "=", "A")
                .and("templatetype", "=", "hnte_fzzhz");
        // 根据id，获取组织、所属期起所属期止信息
        DynamicObjectCollection draftMains = QueryServiceHelper.query("tpo_declare_main_tsd", "id,org,skssqq,skssqz", qFilter.toArray());
        // Each header is handled on its own, so two selected drafts for the same organization and
        // period run the same deletes twice; the second pass finds nothing.
        for (DynamicObject draftMain : draftMains) {
            // 根据组织、所属期起所属期止从以下取数实体获取数据，并删除取数数据
            QFilter deleteFilterByskss = new QFilter("taxorg", "=", draftMain.getLong("org"))
                    .and("skssqq", "=", draftMain.getDate("skssqq"))
                    .and("skssqz", "=", draftMain.getDate("skssqz"));
            DeleteServiceHelper.delete("rdesd_fzz_gx_xm", deleteFilterByskss.toArray());
            DeleteServiceHelper.delete("rdesd_fzzmx_gx_wft", deleteFilterByskss.toArray());
            DeleteServiceHelper.delete("rdesd_fzzmx_gx_wft_tp", deleteFilterByskss.toArray());
            DeleteServiceHelper.delete("rdesd_fzz_gx_ftbl", deleteFilterByskss.toArray());
            DeleteServiceHelper.delete("rdesd_fzz_gx_ftbl_tp", deleteFilterByskss.toArray());
            // Rows in the allocation-ratio pair whose period start and end are both null are
            // removed for this organization whatever period the deleted draft covers.
            QFilter nullFilter = new QFilter("skssqq", "is null", null).and("skssqz", "is null", null).and("taxorg", "=", draftMain.getLong("org"));
            DeleteServiceHelper.delete("rdesd_fzz_gx_ftbl", nullFilter.toArray());
            DeleteServiceHelper.delete("rdesd_fzz_gx_ftbl_tp", nullFilter.toArray());
            DeleteServiceHelper.delete("rdesd_fzz_gx_fthz", deleteFilterByskss.toArray());
            DeleteServiceHelper.delete("rdesd_fzz_gx_fthz_tp", deleteFilterByskss.toArray());
            DeleteServiceHelper.delete("rdesd_fzzmx_gx_yft", deleteFilterByskss.toArray());
            DeleteServiceHelper.delete("rdesd_fzzmx_gx_yft_tp", deleteFilterByskss.toArray());
            DeleteServiceHelper.delete("rdesd_fzz_gx_zc", deleteFilterByskss.toArray());
            DeleteServiceHelper.delete("rdesd_fzz_gx_zc_tp", deleteFilterByskss.toArray());
        }
    }

}
