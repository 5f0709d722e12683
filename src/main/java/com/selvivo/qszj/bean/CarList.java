/*
 * Holds twenty public CarBean lists named A through T. compareTo ignores its argument and returns
 * 0, so any two objects compare equal and a stable sort keeps their original order.
 */
package com.selvivo.qszj.bean;

import java.util.List;

public class CarList implements Comparable {

	public List<CarBean> A;
	public List<CarBean> B;
	public List<CarBean> C;
	public List<CarBean> D;
	public List<CarBean> E;
	public List<CarBean> F;
	public List<CarBean> G;
	public List<CarBean> H;
	public List<CarBean> I;
	public List<CarBean> J;
	public List<CarBean> K;
	public List<CarBean> L;
	public List<CarBean> M;
	public List<CarBean> N;
	public List<CarBean> O;
	public List<CarBean> P;
	public List<CarBean> Q;
	public List<CarBean> R;
	public List<CarBean> S;
	public List<CarBean> T;

	@Override
	public int compareTo(Object another) {
		return 0;
	}

}
