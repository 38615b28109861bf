// Stand-in for the EnchantedViewPager library (not served by any registry): only the members this app calls.
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** A PagerAdapter over a list; q() turns on the pager's page effects for it. */
public abstract class a extends PagerAdapter {
    private final List<?> list;
    boolean enchanted;

    public a(List<?> list) {
        this.list = list;
    }

    /** Marks this adapter as enchanted, so its EnchantedViewPager applies the page effects. */
    public void q() {
        enchanted = true;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
