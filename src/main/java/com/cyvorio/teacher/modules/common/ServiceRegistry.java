/*
 * Builds the application's service container, registering each service under a fixed string name
 * so other code can look it up by that name. The constructor first runs the inherited init() and
 * then registers every service, so all of them exist once construction returns. Lookup and release
 * go straight to the base class behaviour.
 */
package com.cyvorio.teacher.modules.common;

import com.solsabex.framework.service.ServiceManager;
import com.solsabex.framework.service.debug.DebugService;
import com.solsabex.framework.service.player.PlayerBus;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.classes.ClassInfoManagerImpl;
import com.cyvorio.teacher.base.download.DownloadManager;
import com.cyvorio.teacher.base.listener.ItemBroadcaster;
import com.cyvorio.teacher.base.update.VersionChecker;
import com.cyvorio.teacher.modules.homework.correct2.AudioPlayerImpl;
import com.cyvorio.teacher.modules.homework.correct2.CorrectionServiceImpl;
import com.cyvorio.teacher.modules.homework.correct2.DataHolderProviderImpl;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkHolder;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepositoryImpl;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter;
import com.cyvorio.teacher.modules.homework.services.CompositionDataServiceImpl;
import com.cyvorio.teacher.modules.homework.upload.RecorderControllerImpl;
import com.cyvorio.teacher.modules.login.service.LoginService2;
import com.cyvorio.teacher.modules.message.connection.ChatServiceImpl;

public class ServiceRegistry extends ServiceManager {

    public ServiceRegistry() {
        init();
        initServices();
    }

    @Override
    public Object getService(String name) {
        // Returns whatever the base class holds for this name; these overrides add no behaviour of
        // their own.
        return super.getService(name);
    }

    @Override
    public void releaseAll() {
        super.releaseAll();
    }

    /**
     * Each call pairs a lookup key with a fresh instance. Callers have to use these exact key
     * strings, which do not always follow the implementing class's name, so changing a key breaks
     * every lookup that uses it.
     */
    private void initServices() {
        registerService("com.knownbox.wb.teacher_login_service", new LoginService2());
        registerService("com.cyvorio.wb.student_emchatservice", new ChatServiceImpl());
        registerService("debug_service", new DebugService());
        registerService("com.knownbox.wb.teacher_collect_ctrl", new CorrectionServiceImpl());
        registerService("com.cyvorio.wb_downloader", new DownloadManager());
        registerService("com.knownbox.teacher_makehomework", new HomeworkRepositoryImpl());
        registerService("service_share", new ShareService2());
        registerService("com.cyvorio.teacher_messagepushservice", new HomeworkHolder());
        registerService("com.knownbox.teacher_person_group", new HomeworkSubmitter());
        registerService("com.cyvorio.wb_homeworkservice", new DataHolderProviderImpl());
        registerService("com.cyvorio.wb_audioPlayerservice", new AudioPlayerImpl());
        registerService("com.cyvorio.teacher_compositionservice", new CompositionDataServiceImpl());
        registerService("com.knownbox.teacher_recorder_ctrl", new RecorderControllerImpl());
        registerService("player_bus", new PlayerBus());
        // The upload service gets its token URLs from an anonymous subclass that reads the login
        // token on each call, so a token obtained after this registry was built is still used.
        registerService("com.cyvorio.service.upload_qiniu", new UploadService() {
            @Override
            public String getTokenUrl() {
                // Variant 1 supplies the main token URL and variant 2 the alternate one; both are
                // built from the same current token.
                return ApiUrls.getUploadTokenUrl(LoginUserHelper.getToken(), 1);
            }

            @Override
            public String getAlternateTokenUrl() {
                return ApiUrls.getUploadTokenUrl(LoginUserHelper.getToken(), 2);
            }
        });
        registerService("com.cyvorio.wb_update", new VersionChecker());
        registerService("com.knownbox.wb_push", new ItemBroadcaster());
        registerService("com.cyvorio.wb_updateclasses", new ClassInfoManagerImpl());
    }
}
