package garrira;

import android.content.Context;

public class gltxy {

    private static final String LIB_NAME = "";

    public static native String DGHPV(Context context);

    public static native String HNRSW(String str);

    public static native void Zbgsv(Context context, String libDir, String[] args);

    public static native void Zeffm(Context context);

}
