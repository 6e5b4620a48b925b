package com.bradario.Multimeter.Interface;

/**
 * Branding of one vendor: the about screen's logo, contact rows and switches.
 */
public interface IDevConfig {

    String getVendor();

    /**
     * The logo of the about screen, given as an int.
     */
    int getICON();

    String getEMAIL();

    String getTEL();

    String getWEBSITE();

    boolean isOwonCopyright();

    boolean isUpgradeOn();
}
