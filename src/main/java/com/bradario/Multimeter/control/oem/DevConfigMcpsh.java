package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigMcpsh implements IDevConfig {

    @Override
    public String getVendor() {
        // The literal has no lower-case letters, so toUpperCase returns it unchanged.
        return "MEASUREHUB".toUpperCase();
    }

    @Override
    public int getICON() {
        return R.drawable.about_logo_mcp;
    }

    @Override
    public String getEMAIL() {

        return "sales@measurehub.example";
    }

    @Override
    public String getTEL() {

        return "+00-00-55500103";
    }

    @Override
    public String getWEBSITE() {

        return "www.measurehub.example";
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
