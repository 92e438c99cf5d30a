/*
 * Stand-in for the packer's native library (garrira.gltxy), under Robolectric: HNRSW gives back
 * its argument unchanged. It decodes nothing.
 */
package garrira;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(gltxy.class)
public class ShadowGltxy
{
    @Implementation
    public static String HNRSW(String str)
    {
        return str;
    }
}
