/*
 * Concrete subclass that adds nothing, so all behavior comes from BaseViewModel.
 */
package com.fpt.fci.ekybfull.presentation.viewmodel;

public final class DefaultViewModel extends BaseViewModel {
}
