/*
 * Holds UI unit enums; EUnitCommand lists the commands a unit can send, all prefixed eUC_TTS_.
 */
package com.privenex.office.uxcontrol.uiunit;

public class UiEnum {

    /** The commands a unit sends its listener. */
    public enum EUnitCommand {
        eUC_TTS_Show_Play_Button, eUC_TTS_Show_Stop_Button, eUC_TTS_Select_Play_Complete, eUC_TTS_Audis_Focus_Loss, eUC_TTS_Next_End
    }
}
