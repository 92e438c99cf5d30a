package garrira;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WrapperApplication extends Application {

    public static final String LOG_TAG = "";

    private Class secondAppClass = null;
    private Application secondApp = null;

    static {
        Runtime.getRuntime().loadLibrary("");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        gltxy.HNRSW("");
        String.format(gltxy.HNRSW(""), base.toString());

        try {
            String className = gltxy.DGHPV(base);
            if (className != null) {
                secondAppClass = Class.forName(className);
                secondApp = Instrumentation.newApplication(secondAppClass, base);
            }
        } catch (Throwable t) {
            Log.e(gltxy.HNRSW(""), t.toString());
            try {
                gltxy.Zeffm(base);
            } catch (Throwable ignored) {
            }
            // Throw it up
            throw new RuntimeException(t);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Class targetClass = Class.forName(gltxy.HNRSW(""));

            Method targetMethod = targetClass.getMethod(gltxy.HNRSW(""), Context.class);

            targetMethod.invoke(null, this);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (secondApp != null) {
            secondApp.onCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (secondApp != null) {
            secondApp.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (secondApp != null) {
            secondApp.onLowMemory();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (secondApp != null) {
            secondApp.onTerminate();
        }
    }

    public Context getSecondApp() {
        return secondApp;
    }

    public static Context unwrap(Context base) {
        if (base instanceof WrapperApplication) {
            return ((WrapperApplication) base).getSecondApp();
        }
        return base;
    }

}
