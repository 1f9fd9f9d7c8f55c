package com.pelbero.flip;

/**
 * Implemented by code that must react once a flip finishes.
 */
public interface FlipEndListener {

    /**
     * Called when a flip ends.
     */
    void onFlipEnd(int index);
}
