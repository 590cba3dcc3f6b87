package au.com.welvavan.evie.fragments;

/**
 * The type of ImageLogFragment.showActionMode's parameter, which it does not read.
 */
interface ImageLogAction {
}
