package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigNTL implements IDevConfig {

    @Override
    public String getVendor() {
        return "TECLAB".toUpperCase();
    }

    @Override
    public int getICON() {
        return R.drawable.about_logo_ntl;
    }

    @Override
    public String getEMAIL() {

        return "office@teclab.example";
    }

    @Override
    public String getTEL() {

        // Contact details are fixed literals and do not vary with locale.
        return "+00 5550 0104";
    }

    @Override
    public String getWEBSITE() {

        return "www.teclab.example";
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
