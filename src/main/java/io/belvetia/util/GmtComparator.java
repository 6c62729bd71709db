/*
 * Sorts supported time zones by ascending gmtOffset, returning 0 for equal offsets so stable sorts
 * keep their original order.
 */
package io.belvetia.util;

import io.belvetia.models.SupportedTimeZone;

import java.util.Comparator;

public class GmtComparator implements Comparator<SupportedTimeZone> {
    @Override
    public int compare(SupportedTimeZone left, SupportedTimeZone right) {
        return left.gmtOffset < right.gmtOffset ? -1 : left.gmtOffset > right.gmtOffset ? 1 : 0;
    }
}
