// Stand-in for the EnchantedViewPager library (not served by any registry): only the members this app calls.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose side pages are scaled down (X) and/or faded (Y), once its adapter (an
 * enchanted {@link a}) has called q().
 */
public class EnchantedViewPager extends ViewPager {
    private boolean scale;
    private boolean fade;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                boolean on = getAdapter() instanceof a && ((a) getAdapter()).enchanted;
                float away = Math.min(1f, Math.abs(position));
                float size = on && scale ? 1f - 0.15f * away : 1f;
                page.setScaleX(size);
                page.setScaleY(size);
                page.setAlpha(on && fade ? 1f - 0.5f * away : 1f);
            }
        });
    }

    /** Turns on the scale effect: side pages are drawn smaller. */
    public void X() {
        scale = true;
    }

    /** Turns on the fade effect: side pages are drawn half transparent. */
    public void Y() {
        fade = true;
    }
}
