package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigRetlux implements IDevConfig {

    @Override
    public String getVendor() {
        return "quickvolt".toUpperCase();
    }

    @Override
    public int getICON() {
        // Logo comes from its own drawable resource, which must exist for the app to build.
        return R.drawable.about_logo_retlux;
    }

    @Override
    public String getEMAIL() {

        return "info@lumetra.example";
    }

    @Override
    public String getTEL() {

        return "+000 555 555 0108";
    }

    @Override
    public String getWEBSITE() {

        return "www.quickvolt.example";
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
