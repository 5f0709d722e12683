/*
 * Serializable record of one goods item; only servicePriceFlag is an int, and every other field is
 * a String.
 */
package com.selvivo.qszj.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {
	public String goodsId;
	public String goodsName;
	public String goodsIcon;
	public String goodsIconSmall;
	public String className;
	public String goodsDesc;
	public String goodsActualPrice;
	public int servicePriceFlag;
}
