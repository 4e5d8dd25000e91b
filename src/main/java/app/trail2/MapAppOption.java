/*
 * Immutable option describing a map app: a map type, title and description resource ids, a badge
 * text and colour, and a package name, compared and hashed by all six fields.
 */
package app.trail2;

import app.fragment.FragmentUtils;

public final class MapAppOption
{
    public final String mapType;
    public final int titleRes;
    public final int descRes;
    public final String badge;
    public final int badgeColor;
    public final String packageName;
    public MapAppOption(String s, int i, int j, String s1, int k, String s2)
    {
        this.mapType = s;
        this.titleRes = i;
        this.descRes = j;
        this.badge = s1;
        this.badgeColor = k;
        this.packageName = s2;
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean flag;
        if (this != obj)
        {
            if (obj instanceof MapAppOption)
            {
                MapAppOption other = (MapAppOption)obj;
                // mapType, badge and packageName are dereferenced, so they must be non-null; the
                // int fields compare by value.
                flag = this.mapType.equals(other.mapType) && this.titleRes == other.titleRes && this.descRes == other.descRes && this.badge.equals(other.badge) && this.badgeColor == other.badgeColor && this.packageName.equals(other.packageName);
            }
            else
                flag = false;
        } else
        {
            flag = true;
        }
        return flag;
    }

    @Override
    public final int hashCode()
    {
        // Starts from mapType's hash times 31, folds in titleRes, descRes, badge and badgeColor
        // through the combo helpers with factor 31 each, then adds packageName's hash, so every
        // field that equals checks also feeds the hash.
        int i = this.mapType.hashCode() * 31;
        int j = FragmentUtils.hashIntCombo(titleRes, i, 31);
        int k = FragmentUtils.hashIntCombo(descRes, j, 31);
        int l = FragmentUtils.hashStringCombo(badge, k, 31);
        int m = FragmentUtils.hashIntCombo(badgeColor, l, 31);
        return packageName.hashCode() + m;
    }

    @Override
    public final String toString()
    {
        return com.umeng.analytics.pro.A_2.m((new StringBuilder()).append("MapAppOption(mapType=").append(mapType).append(", titleRes=").append(titleRes).append(", descRes=").append(descRes).append(", badge=").append(badge).append(", badgeColor=").append(badgeColor).append(", packageName="), packageName, ")");
    }
}
