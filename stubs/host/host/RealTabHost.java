// Host setting, not app code: Robolectric's own TabHost shadows keep tabs outside the TabWidget
// and never ask for their content; these empty shadows take their place (robolectric.properties),
// so Android's TabHost runs as it does on a phone.
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
