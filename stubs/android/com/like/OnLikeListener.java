// Stand-in for the LikeButton library (not served by any registry): only the members this app calls.
package com.like;

/** Told when a tap on a LikeButton turns it liked or unliked. */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
