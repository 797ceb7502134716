package app.apk.analyzer;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared executors; the detail pages load their rows on backgroundExecutor.
 */
public class AppExecutors {

    private static final AppExecutors instance = new AppExecutors();

    public final Executor backgroundExecutor = Executors.newCachedThreadPool();

    public static AppExecutors getInstance() {
        return instance;
    }
}
