/*
 * Mutable holder with public fields; the list starts empty and the count at zero until filled.
 */
package com.privenex.common.polink;

import java.util.ArrayList;

/**
 * An ad group as the server gives it: the vendor codes in priority order and the daily
 * interstitial count.
 */
public class PoAdvertisementGroupInfo {
    public ArrayList<Integer> vendorPriorityList = new ArrayList<>();
    public int count;
}
