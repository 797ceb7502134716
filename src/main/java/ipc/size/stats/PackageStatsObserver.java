package ipc.size.stats;

/**
 * Stands for the framework's hidden package size observer, which AppCache looks up only by
 * reflection in PackageManager.getPackageSizeInfo's signature.
 */
public interface PackageStatsObserver {

    abstract class Stub implements PackageStatsObserver {
    }
}
