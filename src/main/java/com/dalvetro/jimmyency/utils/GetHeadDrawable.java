/*
 * Translates an avatar name string into the integer id of a bundled drawable resource, so callers
 * can store or pass heads by name and resolve the image only when drawing. The single method keeps
 * no state, and each call is an independent lookup with a fallback image for unrecognised names.
 */
package com.dalvetro.jimmyency.utils;

import com.dalvetro.jimmyency.R;

public class GetHeadDrawable {

    /**
     * Returns the R.drawable id matching headName. Names must match the three-digit, zero-padded
     * keys exactly: "boyhead005" maps to boyhead_5, while "boyhead5" or "BoyHead005" falls to the
     * default.
     */
    public int getDrawable(String headName){
        int drawable;
        // Switching on a String calls hashCode on it, so a null headName throws
        // NullPointerException instead of reaching the default branch.
        switch (headName){
            case "boyhead001":
                drawable= R.drawable.boyhead_1;
                break;
            case "boyhead002":
                drawable= R.drawable.boyhead_2;
                break;
            case "boyhead003":
                drawable= R.drawable.boyhead_3;
                break;
            case "boyhead004":
                drawable= R.drawable.boyhead_4;
                break;
            case "boyhead005":
                drawable= R.drawable.boyhead_5;
                // Only this one case logs, so a lookup of boyhead005 leaves a trace in the log
                // while the other cases stay silent.
                LogUtils.i("ADGN","获取设置头像005");
                break;
            case "boyhead006":
                drawable= R.drawable.boyhead_6;
                break;
            case "boyhead007":
                drawable= R.drawable.boyhead_7;
                break;
            case "boyhead008":
                drawable= R.drawable.boyhead_8;
                break;
            case "boyhead009":
                drawable= R.drawable.boyhead_9;
                break;
            case "boyhead010":
                drawable= R.drawable.boyhead_10;
                break;
            case "boyhead011":
                drawable= R.drawable.boyhead_11;
                break;
            case "boyhead012":
                drawable= R.drawable.boyhead_12;
                break;
            case "boyhead013":
                drawable= R.drawable.boyhead_13;
                break;
            case "boyhead014":
                drawable= R.drawable.boyhead_14;
                break;
            case "boyhead015":
                drawable= R.drawable.boyhead_15;
                break;
            case "boyhead016":
                drawable= R.drawable.boyhead_16;
                break;
            case "boyhead017":
                drawable= R.drawable.boyhead_17;
                break;
            case "boyhead018":
                drawable= R.drawable.boyhead_18;
                break;
            case "boyhead019":
                drawable= R.drawable.boyhead_19;
                break;
            case "boyhead020":
                drawable= R.drawable.boyhead_20;
                break;

            // Girl keys follow the same scheme as the boy keys, with 001 to 020 mapping to
            // girlhead_1 to girlhead_20. Adding a head means adding both the case and the matching
            // drawable.
            case "girlhead001":
                drawable= R.drawable.girlhead_1;
                break;
            case "girlhead002":
                drawable= R.drawable.girlhead_2;
                break;
            case "girlhead003":
                drawable= R.drawable.girlhead_3;
                break;
            case "girlhead004":
                drawable= R.drawable.girlhead_4;
                break;
            case "girlhead005":
                drawable= R.drawable.girlhead_5;
                break;
            case "girlhead006":
                drawable= R.drawable.girlhead_6;
                break;
            case "girlhead007":
                drawable= R.drawable.girlhead_7;
                break;
            case "girlhead008":
                drawable= R.drawable.girlhead_8;
                break;
            case "girlhead009":
                drawable= R.drawable.girlhead_9;
                break;
            case "girlhead010":
                drawable= R.drawable.girlhead_10;
                break;
            case "girlhead011":
                drawable= R.drawable.girlhead_11;
                break;
            case "girlhead012":
                drawable= R.drawable.girlhead_12;
                break;
            case "girlhead013":
                drawable= R.drawable.girlhead_13;
                break;
            case "girlhead014":
                drawable= R.drawable.girlhead_14;
                break;
            case "girlhead015":
                drawable= R.drawable.girlhead_15;
                break;
            case "girlhead016":
                drawable= R.drawable.girlhead_16;
                break;
            case "girlhead017":
                drawable= R.drawable.girlhead_17;
                break;
            case "girlhead018":
                drawable= R.drawable.girlhead_18;
                break;
            case "girlhead019":
                drawable= R.drawable.girlhead_19;
                break;
            case "girlhead020":
                drawable= R.drawable.girlhead_20;
                break;
            // Any other string, including an empty one or a number outside 001 to 020 such as
            // "boyhead021", gets the default head rather than an error.
            default:
                drawable= R.drawable.head_default;
        }
        // drawable is assigned on every path including default, so the compiler accepts returning
        // it without an initial value.
        return drawable;
    }
}
