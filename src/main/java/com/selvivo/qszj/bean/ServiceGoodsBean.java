/*
 * One service with its price strings, priceModel and goodsList. Inside this class the name
 * GoodsBean means the nested inner class, not com.selvivo.qszj.bean.GoodsBean. The nested class
 * adds ids, prices, counts and goodsModelId.
 */
package com.selvivo.qszj.bean;

import java.util.List;

public class ServiceGoodsBean {

	public String serviceActualPrice;
	public String serviceId;
	public String servicePrice;
	public String serviceName;
	public String serviceActualAmount;
	public int priceModel;
	public List<GoodsBean> goodsList;
	public class GoodsBean {
		public String goodsid;
		public String serviceid;
		public String goodsName;
		public int servicePriceFlag;
		public String servicePrice;
		public String className;
		public String goodsIcon;
		public String goodsIconSmall;
		public String goodsDesc;
		public String goodsPrice;
		public String goodsActualPrice;
		public String goodsModelId;
		public String goodsActualAmount;
		public int goodscount;
		public int goodcount;
	}

}
