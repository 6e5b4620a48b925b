package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigSagitta implements IDevConfig {

    @Override
    public String getVendor() {
        return "arrowmeter".toUpperCase();
    }

    @Override
    public int getICON() {
        // The logo is the shared neutral drawable rather than one of its own.
        return R.drawable.about_logo_neutral;
    }

    @Override
    public String getEMAIL() {

        return "office@arrowmeter.example";
    }

    @Override
    public String getTEL() {

        return "+00 555 555 01";
    }

    @Override
    public String getWEBSITE() {

        return "www.arrowmeter.example";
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
