package com.bradario.Multimeter.control.oem;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;

import java.util.Locale;

public class DevConfigOwon implements IDevConfig {

    @Override
    public String getVendor() {

        return "voltora".toUpperCase();
    }

    @Override
    public int getICON() {
        return R.drawable.about_logo_owon;
    }

    @Override
    public String getEMAIL() {

        // Locale.getLanguage gives the lower-case language code, so "zh" matches every Chinese
        // locale whatever the country. The check runs on each call, so a locale change is picked
        // up.
        return Locale.getDefault().getLanguage().equals("zh") ? "sales-cn@voltora.example" : "sales@voltora.example";
    }

    @Override
    public String getTEL() {

        return Locale.getDefault().getLanguage().equals("zh") ? "4000-555-0105" : "+00.555.555.0106";
    }

    @Override
    public String getWEBSITE() {

        return "www.voltora.example";
    }

    @Override
    public boolean isOwonCopyright() {

        return true;
    }

    @Override
    public boolean isUpgradeOn() {
        return true;
    }

}
