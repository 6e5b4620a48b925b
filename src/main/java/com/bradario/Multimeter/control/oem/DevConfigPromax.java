package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

public class DevConfigPromax implements IDevConfig {

    @Override
    public String getVendor() {

        // toUpperCase follows the default locale, so the vendor name can differ under locales with
        // special casing rules.
        return "signalpro".toUpperCase();
    }

    @Override
    public int getICON() {
        return R.drawable.about_logo_promax;
    }

    @Override
    public String getEMAIL() {

        return "info@signalpro.example";
    }

    @Override
    public String getTEL() {

        return "+00 55 500 01 07";
    }

    @Override
    public String getWEBSITE() {

        return "www.signalpro.example";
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
