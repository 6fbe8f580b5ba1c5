package com.obtavex.a.adinterface.base;

/** One vendor's ad network, as mediation walks them. */
public interface POAdvertisementInterface {
}
