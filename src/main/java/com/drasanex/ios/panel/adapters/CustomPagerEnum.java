/*
 * Lists two pager pages, CONTROL then MUSIC, each carrying the layout resource id it is built
 * from.
 */
package com.drasanex.ios.panel.adapters;

import com.drasanex.ios.panel.R;

public enum CustomPagerEnum {
    CONTROL(R.layout.fragment_control_panel),
    MUSIC(R.layout.fragment_music_player);

    private int mLayoutResId;

    CustomPagerEnum(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}
