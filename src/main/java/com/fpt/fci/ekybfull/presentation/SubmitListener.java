package com.fpt.fci.ekybfull.presentation;

public interface SubmitListener {
    /**
     * Called when the user submits.
     */
    void onSubmit();
}
