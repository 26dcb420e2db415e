/*
 * Stand-in for the H5+ runtime's app: the activity that shows its pages.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IApp {

    Activity getActivity();
}
