package com.fpt.fci.ekybfull.presentation;

public interface SubmitListener {
    /**
     * Called when the user submits; the name is used as it stands by implementers.
     */
    void onSummit();
}
