package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigNeutral implements IDevConfig {

    @Override
    public String getVendor() {
        return "neutral".toUpperCase();
    }

    @Override
    public int getICON() {
        return R.drawable.about_logo_neutral;
    }

    @Override
    public String getEMAIL() {

        // Email, phone and website all return null, so callers must handle null before displaying
        // or opening them.
        return null;
    }

    @Override
    public String getTEL() {

        return null;
    }

    @Override
    public String getWEBSITE() {

        return null;
    }

    @Override
    public boolean isOwonCopyright() {

        return false;
    }

    @Override
    public boolean isUpgradeOn() {
        return false;
    }

}
