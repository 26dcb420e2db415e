/*
 * Stand-in for the H5+ runtime's frame of a page: the app it belongs to.
 */
package io.dcloud.common.DHInterface;

public interface IFrameView {

    IApp obtainApp();
}
