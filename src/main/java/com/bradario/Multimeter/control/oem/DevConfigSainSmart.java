package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigSainSmart implements IDevConfig {

    @Override
    public String getVendor() {
        return "smartbench".toUpperCase();
    }

    @Override
    public int getICON() {
        return R.drawable.about_logo_sainsmart;
    }

    @Override
    public String getEMAIL() {

        return "support@smartbench.example";
    }

    @Override
    public String getTEL() {

        // The phone is a single space, not null or empty, so checks for null or empty text treat
        // it as present.
        return " ";
    }

    @Override
    public String getWEBSITE() {

        return "www.smartbench.example";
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
