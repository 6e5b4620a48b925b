package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigJeulin implements IDevConfig {

    @Override
    public String getVendor() {
        return "labvista".toUpperCase();
    }

    @Override
    public int getICON() {
        // The logo is the shared neutral drawable rather than one of its own.
        return R.drawable.about_logo_neutral;
    }

    @Override
    public String getEMAIL() {

        return "contact@labvista.example";
    }

    @Override
    public String getTEL() {

        return "01 55 50 01 02";
    }

    @Override
    public String getWEBSITE() {

        return "www.labvista.example";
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
