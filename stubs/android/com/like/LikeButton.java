// Stand-in for the LikeButton library (not served by any registry): only the members this app calls.
package com.like;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A button that shows a liked (red) or unliked (grey) state. A tap flips the state and tells the
 * listener; a caller's own setOnClickListener replaces that tap handling.
 */
public class LikeButton extends ImageView {
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLiked(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
                if (listener != null) {
                    if (liked) {
                        listener.liked(LikeButton.this);
                    } else {
                        listener.unLiked(LikeButton.this);
                    }
                }
            }
        });
    }

    /** Sets the state and shows it as the button's colour. */
    public void setLiked(Boolean liked) {
        this.liked = liked;
        setImageDrawable(new ColorDrawable(liked ? 0xFFE53935 : 0xFF9E9E9E));
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }
}
