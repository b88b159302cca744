/*
 * Drives the filter panel of a research detail report. It limits which tax organisations,
 * declaration projects and research projects can be picked, ties the two project filters to the
 * chosen organisation, and validates the filters before a query runs. registerListener hooks this
 * class into the pickers of the three base-data fields, and beforeF7Select then applies the
 * restrictions. propertyChanged clears the dependent choices when the organisation changes.
 * verifyQuery checks the required filters and the cost-type pairing, then passes the form's custom
 * parameters into the query.
 */
package kd.taxc.rdesd.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class FzzMxDetailRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {
	
	/**
	 * Each of the three controls must be registered here for beforeF7Select to receive its picker
	 * events.
	 */
	public void registerListener(EventObject e) {
		BasedataEdit orgs = this.getView().getControl("taxorgfilter");
		orgs.addBeforeF7SelectListener(this);
		BasedataEdit sbxm = this.getView().getControl("sbxmfilter");
		sbxm.addBeforeF7SelectListener(this);
		BasedataEdit yfxm = this.getView().getControl("yfxmxxfilter");
		yfxm.addBeforeF7SelectListener(this);
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String name = evt.getProperty().getName();
		// 税务组织
		if ("taxorgfilter".equalsIgnoreCase(name)) {
			// Limits the picker to organisations the current user has permission for. When the
			// permission lookup does not succeed, the id list is empty.
			List<Long> taxOrgIdsWithPerm = queryTaxOrgWithPerm(RequestContext.get().getCurrUserId());
			QFilter qFilter = new QFilter("id", "in", taxOrgIdsWithPerm);
			evt.addCustomQFilter(qFilter);
		// 申报项目
		} else if ("sbxmfilter".equalsIgnoreCase(name)) {
			// The declaration-project picker depends on the selected tax organisation. Without
			// one, the picker is cancelled with a tip; otherwise only records whose org equals its
			// id are offered.
			DynamicObject taxorgfilter = (DynamicObject)this.getModel().getValue("taxorgfilter");
			if (taxorgfilter == null) {
				this.getView().showTipNotification(ResManager.loadKDString("请先选择税务组织", "FzzMxDetailRptPlugin_0", "taxc-rdesd"));
				evt.setCancel(true);
			} else {
				QFilter qFilter = new QFilter("org", "=", taxorgfilter.get("id"));
				evt.addCustomQFilter(qFilter);
			}
		// 研发项目
		} else if ("yfxmxxfilter".equalsIgnoreCase(name)) {
			// Applies the same rule as the declaration-project picker, here to research projects.
			DynamicObject taxorgfilter = (DynamicObject)this.getModel().getValue("taxorgfilter");
			if (taxorgfilter == null) {
				this.getView().showTipNotification(ResManager.loadKDString("请先选择税务组织", "FzzMxDetailRptPlugin_0", "taxc-rdesd"));
				evt.setCancel(true);
			} else {
				QFilter qFilter = new QFilter("org", "=", taxorgfilter.get("id"));
				evt.addCustomQFilter(qFilter);
			}
		}
		
	}
	
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		// 修改税务组织，清空 申报项目、研发项目
		if ("taxorgfilter".equalsIgnoreCase(name)) {
			// Clearing both project filters stops a project of the previously selected
			// organisation from staying selected, since the pickers only offer projects of the
			// current one.
			this.getModel().setValue("sbxmfilter", null);
			this.getModel().setValue("yfxmxxfilter", null);
		}
	}
	
	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		// Required filters are checked in a fixed order: tax organisation, start and end date,
		// declaration project, version. The first missing one shows its tip and stops the query.
		Object taxorgfilter = this.getModel().getValue("taxorgfilter");
		if (taxorgfilter == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请先选择税务组织", "FzzMxDetailRptPlugin_0", "taxc-rdesd"));
			return false;
		} else {
			FilterInfo filterInfo = queryParam.getFilter();
			Object startdate = filterInfo.getDate("startdate");
			Object enddate = filterInfo.getDate("enddate");
			if (startdate == null || enddate == null) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择会计期间", "FzzMxDetailRptPlugin_1", "taxc-rdesd"));
				return false;
			} else {
				Object sbxmfilter = this.getModel().getValue("sbxmfilter");
				if (sbxmfilter == null) {
					this.getView().showTipNotification(ResManager.loadKDString("请选择申报项目", "FzzMxDetailRptPlugin_2", "taxc-rdesd"));
					return false;
				} else {
					Object versionfilter = this.getModel().getValue("versionfilter");
					if (versionfilter == null) {
						this.getView().showTipNotification(ResManager.loadKDString("请选择版本", "FzzMxDetailRptPlugin_3", "taxc-rdesd"));
						return false;
					}
					DynamicObject dataEntity = this.getModel().getDataEntity(true);
					// Zero stands for an unselected cost type, and the pairing check runs only
					// when both types are chosen.
					long costtypefilter = dataEntity.get("costtypefilter") == null ? 0L : dataEntity.getLong("costtypefilter.id");
					long precosttypefilter = dataEntity.get("precosttypefilter") == null ? 0L : dataEntity.getLong("precosttypefilter.id");
					if (costtypefilter != 0 && precosttypefilter != 0) {
						// Passes when a rdesd_cost_type row exists whose id is the chosen cost
						// type and whose parent is the chosen upper-level type. For example, cost
						// type 12 with parent 5 passes only if 5 is picked as the upper level.
						QFilter qFilter = new QFilter("id", "=", costtypefilter)
								.and("parent", "=", precosttypefilter);
						boolean exists = QueryServiceHelper.exists("rdesd_cost_type", qFilter.toArray());
						if (!exists) {
							this.getView().showTipNotification(ResManager.loadKDString("上一级费用类型与费用类型不在同一个层级下", "FzzMxDetailRptPlugin_4", "taxc-rdesd"));
							return false;
						}
					}
					// Custom parameters the form was opened with are copied into the query
					// parameters so the report query can read them, and equal keys overwrite
					// existing values.
					Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
					queryParam.getCustomParam().putAll(customParams);
					return super.verifyQuery(queryParam);
				}
			}
		}
	}
	
	/**
	 * 查询有权限的税务组织
	 */
	public static List<Long> queryTaxOrgWithPerm(long userId) {
		// Success is judged by comparing the result code with the success code, ignoring case. Any
		// other code yields an empty list rather than an error.
		TaxResult<List<Long>> taxResult = TaxcCombineDataServiceHelper.queryOrgIdByViewWithPerm(userId, "40", true);
		if (StringUtil.equalsIgnoreCase(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), taxResult.getCode())) {
			return taxResult.getData();
		} else {
			return new ArrayList<>();
		}
	}
}
