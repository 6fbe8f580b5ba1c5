/*
 * Declares the listener through which a unit passes an EUnitCommand with any number of extra
 * arguments.
 */
package com.privenex.office.uxcontrol.uiunit;

/** A unit of the screen that sends commands to its listener. */
public class UiUnitView {

    public interface OnCommandListener {
        void onCommand(UiUnitView uiView, UiEnum.EUnitCommand eCommand, Object... param);
    }
}
