/*
 * Holds fixed app settings: a firmware file name, folder names for photos and recordings, ARGB
 * colors for the controls and home bar, and an FPS-text switch.
 */
package com.briviLio;

public class lxConfig {

    public static final String FirmwareName = "JL_ACSFC_pk.bfu";
    public static final String ePhotoFolder = "TRB FPV PIC";
    public static final String eRecordFolder = "TRB FPV REC";

    public static final int eCtrlBgColor = 0xFF1D1F21;

    public static final int eHomeBarNorColor = 0xFFFFFFFF;
    public static final int eHomeBarSelColor = 0xFF1EA2D4;

    public static final boolean bShowFpsText = false;
}
