/*
 * Shows, once per process, a prompt to update the app when the config's server version is newer
 * than the installed one, followed by a prompt to install another app. All inputs are "appconfig"
 * values in ConfMgr, and the dialog listeners write the user's choices back there. Ignoring a
 * version is stored under a key that includes that version. Download and install are handed to
 * SysTaskUtils.
 */
package com.zenbedor.funvking;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.service.SysTaskUtils;
import com.zenbedor.umengkit.ClaimStoreStars;

public class UpdateAppManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static UpdateAppManager _inst = new UpdateAppManager();
    public static UpdateAppManager getInstance() {
        return _inst;
    }

    /**
     * Makes init do its work only once for this instance; later calls return at once even if no
     * dialog was shown.
     */
    boolean bshow = false;
    public void init() {
        if (bshow)
            return;
        bshow = true;

        String latestver = ConfMgr.getStringValue("appconfig", "server_recent_version", "");
        // The ignore flag is keyed per version, for example "updateapk57", so ignoring one release
        // does not hide the prompt for the next.
        boolean bshowupdate = ConfMgr.getBoolValue("appconfig", "updateapk" + latestver, true);
        String updatetip = ConfMgr.getStringValue("appconfig", "server_updatetip", "");

        if (!TextUtils.isEmpty(latestver)) {
            // Both versions are compared as integers with 0 for non-numeric text; latest "57"
            // against installed "56" shows the dialog, while a latest of "abc" becomes 0 and never
            // does.
            if (StringUtils.String2Int(latestver, 0) > StringUtils.String2Int(AppInfo.VERSION_CODE, 0) && bshowupdate) {
                String server_update_force = ConfMgr.getStringValue("appconfig", "server_update_force", "");
                String str = "最新版腐次元已经为您准备好了,是否现在下载?";
                if (!TextUtils.isEmpty(updatetip)) {
                    str = updatetip;
                }
                AlertDialog dialog;
                // A force value of "1" swaps the ignore button for a plain dismiss, so a forced
                // version can never be suppressed by the user.
                if ("1".equals(server_update_force)) {
                    dialog = new AlertDialog.Builder(MainActivity.getInstance())
                            .setMessage(str)
                            .setTitle("更新提示")
                            .setPositiveButton("立即更新", mUpdateNowListener)
                            .setNegativeButton("下次再说", null)
                            .show();
                } else {
                    dialog = new AlertDialog.Builder(MainActivity.getInstance())
                            .setMessage(str)
                            .setTitle("更新提示")
                            .setPositiveButton("立即更新", mUpdateNowListener)
                            .setNegativeButton("忽略此版本", mIgnoreVersionListener)
                            .show();
                }

                // Back dismisses the dialog, but touches outside it do not.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
            }
        }

        // Runs whether or not an update dialog was shown.
        showyouinstalltip();
    }

    void showyouinstalltip() {
        boolean showyousite = ConfMgr.getBoolValue("appconfig", "youtip", false);
        boolean bshowed = ConfMgr.getBoolValue("appconfig", "youalready", false);
        // Shown while the config enables it and the user has not pressed "already installed"; the
        // dismiss button stores nothing, so the prompt returns on the next launch.
        if (showyousite && !bshowed) {
            String youtipstr = ConfMgr.getStringValue("appconfig", "youtipstr", "柚次元有更多漫画广播剧，免费资源，是否立即安装");
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.getInstance())
                    .setMessage(youtipstr)
                    .setTitle("福利推荐")
                    .setPositiveButton("立即安装", mInstallYouListener)
                    .setNeutralButton("我已安装", mYouInstalledListener)
                    .setNegativeButton("下次再说", null)
                    .show();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    DialogInterface.OnClickListener mUpdateNowListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            BaseToast.show("开始下载腐次元");

            // The download URL is chosen in rising priority: a default built from the version,
            // then the base plus "server_updateaddr", then a full "server_recent_versionurl".
            String latestver = ConfMgr.getStringValue("appconfig", "server_recent_version", "");
            StringBuilder sb = new StringBuilder();
            sb.append("https://download.example/app_").append(latestver).append(".apk");
            String durl = sb.toString();

            String updateAddr = ConfMgr.getStringValue("appconfig", "server_updateaddr", "");

            if (!TextUtils.isEmpty(updateAddr))
                durl = "https://download.example/" + updateAddr;

            String versionUrl = ConfMgr.getStringValue("appconfig", "server_recent_versionurl", "");
            if (!TextUtils.isEmpty(versionUrl)) {
                durl = versionUrl;
            }

            // The saved file name is "fuciyuan_" plus the version, the same name getApkPath
            // builds.
            SysTaskUtils.downloadAndInstallApk(MainActivity.getInstance(), "腐次元", durl, "fuciyuan_" + latestver, 0);
        }
    };

    DialogInterface.OnClickListener mIgnoreVersionListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String latestver = ConfMgr.getStringValue("appconfig", "server_recent_version", "");
            // Writes false under the same versioned key that init reads, which hides the prompt
            // for this version only.
            ConfMgr.setBoolValue("appconfig", "updateapk" + latestver, false, false);
        }
    };

    DialogInterface.OnClickListener mInstallYouListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ClaimStoreStars.getInstance().open_market_you(MainActivity.getInstance());
        }
    };

    DialogInterface.OnClickListener mYouInstalledListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stores the flag that stops showyouinstalltip from showing its prompt again.
            ConfMgr.setBoolValue("appconfig", "youalready", true, false);
        }
    };

    /**
     * Joins KwDirs.getDir(21) with "fuciyuan_<version>.apk"; for version "57" the name part is
     * "fuciyuan_57.apk".
     */
    String getApkPath(String latestver) {
        StringBuilder sb = new StringBuilder();
        sb.append(KwDirs.getDir(21));
        sb.append("fuciyuan_").append(latestver).append(".apk");
        return sb.toString();
    }
}
