/*
 * Runs version-dependent upgrade work. migrateIfNeeded reads the last stored version code, 0 when
 * none was stored, and passes it with the current code to runUpgrade. runUpgrade marks first
 * installs on ThemeManager, then runs the Glide cache upgrade and the threshold steps in order. It
 * then starts the legacy data migrations on the IO executor and stores the current code. A
 * threshold step fires when the stored code is below it and the target is at or above it, so a
 * stored code of 0 runs every step.
 */
package app.browser.storage;

import app.browser.util.AppPreferences;

import app.config.AppConfig;

import app.concurrent.ThreadPools;

import app.download.restore.GlideCacheUpgradeV197;

import app.storage2.ConfigManager;

import theme.ThemeManager;

import com.bumptech.glide.Glide;

import util.AppContext;
import util.MainThreadExecutor;
import util.Logger;

/**
 * 版本升级调度器：根据上次记录的版本号依次执行各版本的数据修复与旧数据迁移，
 * 最后把当前版本号写回 SharedPreferences。
 */
public class VersionUpgrader {

    /** 从低于 150 的版本升级时：LockWindowStyle 兜底并同步快速翻页设置。 */
    private static final int VERSION_QUICK_PAGE_FLIP_INTRODUCED = 150;
    /** 从低于 160 的版本升级时：迁移皮肤路径与退出时清理缓存选项。 */
    private static final int VERSION_USER_PREFS_REWORKED = 160;
    /** 从低于 206 的版本升级时：重置风格索引与皮肤路径，并清理缓存。 */
    private static final int VERSION_ENGINE_RESET = 206;
    /** 当前版本号。 */
    private static final int VERSION_CURRENT = 290;
    /** 持久化键：上次写入到 SP 的版本号。 */
    private static final String PREF_KEY_VERSION_CODE = "prisario_version_code";

    /** 重新同步快速翻页设置。 */
    static void refreshQuickPageFlip() {
        syncQuickPageFlipSettings();
    }

    /**
     * 读取上次记录的版本号，执行从该版本升级到当前版本所需的全部迁移。
     */
    public static void migrateIfNeeded() {
        int oldVc = AppPreferences.getInstance().getInt(PREF_KEY_VERSION_CODE, 0);
        runUpgrade(oldVc, VERSION_CURRENT);
    }

    /**
     * 按版本梯度应用修复，旧版本号低于某一梯度而新版本号达到该梯度时执行对应步骤：
     * <ul>
     *   <li>150：LockWindowStyle 为 2 时重置为 0，并同步快速翻页设置；</li>
     *   <li>160：按当前风格索引写入皮肤路径，并迁移退出时清理缓存选项；</li>
     *   <li>206：重置风格索引与皮肤路径，并在后台清理缓存。</li>
     * </ul>
     */
    private static void applyVersionSteps(int oldVc, int newVc) {
        // Example: upgrading from 155 to 290 skips this block and runs the 160 and 206 blocks,
        // while a stored code of 290 or higher runs none of them.
        if (oldVc < VERSION_QUICK_PAGE_FLIP_INTRODUCED && newVc >= VERSION_QUICK_PAGE_FLIP_INTRODUCED) {
            if (AppPreferences.getInstance().getInt("LockWindowStyle", 0) == 2) {
                AppPreferences.getInstance().putInt("LockWindowStyle", 0);
            }
            syncQuickPageFlipSettings();
        }

        if (oldVc < VERSION_USER_PREFS_REWORKED && newVc >= VERSION_USER_PREFS_REWORKED) {
            int skinIndex = ThemeManager.getInstance().getStyleIndex();
            // A saved style index past the end of the skin name array leaves the skin path
            // unchanged.
            if (skinIndex < ThemeManager.getInstance().getStyleConfig().skinNames.length) {
                ThemeManager.getInstance().setSkinPath(ThemeManager.getInstance().getStyleConfig().basePath
                        + ThemeManager.getInstance().getStyleConfig().skinNames[skinIndex]);
            }
            AppPreferences.getInstance().putBoolean("clear_cache_on_exit", AppPreferences.getInstance().isCache());
        }

        if (oldVc < VERSION_ENGINE_RESET && newVc >= VERSION_ENGINE_RESET) {
            ThemeManager.getInstance().setStyleIndex(0);
            ThemeManager.getInstance().setSkinPath(ThemeManager.getInstance().getStyleConfig().basePath
                    + ThemeManager.getInstance().getStyleConfig().skinNames[0]);
            // 在后台线程清理应用缓存与 Glide 缓存。
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    DiskCache.getInstance().clearAll();
                    Glide.get(AppContext.getInstance().getContext()).clearDiskCache();
                }
            });
        }
    }

    /**
     * 依次执行版本迁移与旧数据迁移；版本号有变化时写回当前版本号。
     */
    private static void runUpgrade(int oldVc, int newVc) {
        // 首次安装（没有记录过版本号）时为 true
        ThemeManager.getInstance().dirty = (oldVc == 0);

        new GlideCacheUpgradeV197().onVersionUpgrade(oldVc, newVc);

        applyVersionSteps(oldVc, newVc);

        // Migrations run in the background and the version code is written without waiting for
        // them. Each migration relies on its own flag, not on the version code, to avoid
        // repeating.
        runDataMigrations();

        // Any other stored code, including a higher one such as 300, is overwritten with 290.
        if (oldVc == VERSION_CURRENT) {
            return; // 版本号未变，无需写回
        }

        AppPreferences.getInstance().putInt(PREF_KEY_VERSION_CODE, VERSION_CURRENT);
    }

    /** 同步快速翻页的开关与索引：开启但索引为 0 时写入默认索引，关闭但索引非 0 时打开开关。 */
    private static void syncQuickPageFlipSettings() {
        boolean enable = ConfigManager.getInstance().getBoolean("prisario_quick_page_flip_enable",
                AppConfig.getInstance().getConfig().defaultQuickPageFlipEnabled);
        int index = ConfigManager.getInstance().getInt("prisario_quick_page_flip_index", -1);
        // -1 means the index key was never written, so both settings are left as they are.
        if (index == -1) {
            return;
        }
        // Example: enabled with index 0 gets the configured default index, and disabled with index
        // 3 is switched on and keeps index 3.
        if (enable) {
            if (index == 0) {
                ConfigManager.getInstance().putInt("prisario_quick_page_flip_index",
                        AppConfig.getInstance().getConfig().defaultQuickPageFlipIndex);
            }
        } else if (index != 0) {
            ConfigManager.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
        }
    }

    /** 旧数据迁移：在后台把浏览记录、书签、下载记录和网页设置搬到新的存储，全部完成过则跳过。 */
    private static void runDataMigrations() {
        // These literal keys match LegacyDataMigrator's flag keys. When all four are true, no
        // background task is started.
        if (AppPreferences.getInstance().getBoolean("prisario_restore_user_history", false)
                && AppPreferences.getInstance().getBoolean("prisario_restore_bookmark", false)
                && AppPreferences.getInstance().getBoolean("prisario_restore_web_setting", false)
                && AppPreferences.getInstance().getBoolean("prisario_restore_download", false)) {
            Logger.i("DebugLog", "1.3.0版本数据迁移已完成，无需迁移。");
            return;
        }

        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // migrateWebSettings runs first because it writes the quick page flip index from
                // the old ClickScrollType value. refreshQuickPageFlip is then posted to the main
                // thread to reconcile that index with the enable flag. The completion message is
                // logged whether or not each migration set its flag.
                LegacyDataMigrator.migrateWebSettings();
                LegacyDataMigrator.migrateDownloads();
                LegacyDataMigrator.migrateUserHistory(AppContext.getInstance().getContext());
                LegacyDataMigrator.migrateBookmarks(AppContext.getInstance().getContext());
                Logger.i("DebugLog", "1.3.0版本数据迁移已完成，无需迁移。");
                MainThreadExecutor.getInstance().post(VersionUpgrader::refreshQuickPageFlip);
            }
        });
    }

}
