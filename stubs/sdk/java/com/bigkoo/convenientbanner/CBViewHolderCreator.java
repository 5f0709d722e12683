// Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo:convenientbanner): makes one page holder.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {
	Holder createHolder();
}
