package com.cyvorio.teacher;

import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.base.database.AppDatabase;
import com.cyvorio.teacher.modules.common.ServiceRegistry;
import com.cyvorio.teacher.modules.common.ViewFactory;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.service.Framework;

/**
 * The application: sets up the database, the services, the fragments' views and image loading
 * before the first activity starts.
 */
public class App extends BaseApp {

    /**
     * False once the session is found invalid (the account was used elsewhere); MainActivity then
     * shows the kicked dialog.
     */
    public static boolean sessionValid = true;

    /**
     * True while the kicked dialog must not be shown.
     */
    public static boolean kickDialogSuppressed = false;

    private static App instance;

    private boolean userStarted;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DataBaseManager.getInstance().setDatabaseHelper(new AppDatabase());
        Framework.getInstance().setServiceLocator(new ServiceRegistry());
        BaseUIFragment.setViewBuilder(new ViewFactory());
        ImageLoader.getInstance().init();
    }

    /**
     * Called once a user is logged in, at start or after a login. The first call of the process
     * fetches the user again from the server, so a profile changed elsewhere is taken up.
     */
    public void onUserLoggedIn() {
        sessionValid = true;
        if (userStarted) {
            return;
        }
        userStarted = true;
        LoginService loginService = (LoginService) getSystemService(LoginService.SERVICE_NAME);
        if (loginService != null) {
            loginService.refresh();
        }
    }
}
