package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigElit implements IDevConfig {

    @Override
    public String getVendor() {
        // toUpperCase uses the default locale, so the result can differ under locales with special
        // casing rules.
        return "nordmeter".toUpperCase();
    }

    @Override
    public int getICON() {
        return R.drawable.about_logo_elit;
    }

    @Override
    public String getEMAIL() {

        return "info@nordmeter.example";
    }

    @Override
    public String getTEL() {

        return "55 50 01 00";
    }

    @Override
    public String getWEBSITE() {

        return "www.nordmeter.example ";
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
