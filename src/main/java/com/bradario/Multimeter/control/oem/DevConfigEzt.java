package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigEzt implements IDevConfig {

    @Override
    public String getVendor() {
        return "kortest".toUpperCase();
    }

    @Override
    public int getICON() {
        return R.drawable.about_logo_ezt;
    }

    @Override
    public String getEMAIL() {

        return "sales@kortest.example";
    }

    @Override
    public String getTEL() {

        return "055-555-0101";
    }

    @Override
    public String getWEBSITE() {

        return "www.kortest.example";
    }

    @Override
    public boolean isOwonCopyright() {

        return false;
    }

    @Override
    public boolean isUpgradeOn() {
        // Returning false leaves the upgrade feature off for this profile.
        return false;
    }

}
