/*
 * Shared constants: a bundle flag value and the four guide image resources, ordered guide01 to
 * guide04.
 */
package com.rz.life.utils;

import com.rz.life.R;

public interface GameConst {
    // 告诉游戏,从哪里调用
    public static final String BUNDLE_GALLARY_FLAG = "gallry";

    // 图片的ID
    public static final Integer[] userLead_img = new Integer[]{
            R.drawable.guide01,
            R.drawable.guide02,
            R.drawable.guide03,
            R.drawable.guide04,
    };
}
