/*
 * Builds the other page: it shows the installed app version, checks for a version update, and
 * links to the help and agreement screens. When the view is built, an update request goes out
 * through UtilVolley; the success listener parses the reply with APIUpVersion, compares installed
 * and server versions as numbers from getVersion, and sets mVersionStatus. An optional or forced
 * update leads to a dialog that cannot be cancelled by touch or back, whose OK button opens
 * FileDownActivity with the update URL. onResume shows the dialog again when the status calls for
 * an update and mAlertDlg is null, and the update button repeats the request and reports when no
 * update is found.
 */
package cn.com.valneren.tlab.menu.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIUpVersion;
import cn.com.valneren.tlab.api.VersionInfo;
import cn.com.valneren.tlab.common.BaseFragment;
import cn.com.valneren.tlab.db.SystemProvider;
import cn.com.valneren.tlab.download.FileDownActivity;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilUpdateURLs;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

public class OtherListFragment extends BaseFragment {
    // 网络请求获得版本更新信息
    private UtilVolley mVolleyUpVersion = null;
    // Version Info
    private VersionInfo mVersionInfo = null;
    /**
     * Set only by the update button, so the success listener shows the already-newest toast for a
     * manual check and not for the automatic one; the listener clears it after the toast.
     */
    private boolean mClicked;

    // 当前活动
    private Context mContext;

    // 显示应用程序版本信息
    private TextView mVersionNum;
    // 显示新版本升级的文本框
    private TextView mVersionUpdateTextView;
    // 升级新版本的按钮
    private Button mVersionUpdateButton;

    // 版本更新状态(是否需要更新版本)：0：不需要更新 1：需要更新 2：必须更新
    private int mVersionStatus;
    // 版本状态：不需要更新 0
    private static int VERSION_NOTDOWNLOAD = 0;
    // 版本状态：需要更新 1
    private static int VERSION_NEEDDOWNLOAD = 1;
    // 版本状态：必须更新 2
    private static int VERSION_MUSTDOWNLOAD = 2;

    @Override
    public void showFragment() {
        // mView is set in onCreateView, so calls made before the layout is inflated do nothing.
        if (mView != null)
            super.showFragment();
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer,
                             Bundle mSavedInstanceState) {
        mView = mInflater.inflate(R.layout.menu_other, mContainer, false);

        super.setTitleBar(R.string.titlebar_other_title);
        super.showNotify();

        // Cleared on each view creation so the automatic check alone does not show the
        // already-newest toast.
        mClicked = false;

        mVersionUpdateTextView = (TextView) mView.findViewById(R.id.versionupdate);
        mVersionUpdateButton = (Button) mView.findViewById(R.id.versionupdate_btn);

        mVersionNum = (TextView) mView.findViewById(R.id.versionnum);
        // Reads the installed versionName; if the package lookup fails the error is only logged
        // and the version text keeps its layout value.
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            // 显示应用程序版本信息
            mVersionNum.setText("Version " + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            UtilLog.e(e.getMessage());
        }

        // Starts as no update needed so onResume shows no dialog before a server reply arrives.
        mVersionStatus = VERSION_NOTDOWNLOAD;
        mContext = getActivity();

        mVolleyUpVersion = new UtilVolley(getActivity().getApplicationContext());

        // The automatic check runs each time the view is created; without a network it returns
        // early and the status stays at no update.
        showFragment();
        VersionCheck();
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OtherListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OtherListFragment");

        // Shows the update prompt again after returning to the page, but only when no dialog is
        // held; the status comes from an earlier successful check.
        if (mAlertDlg == null) {
            if (mVersionStatus == VERSION_NEEDDOWNLOAD) {
                // 提示升级新版本对话框
                downloadNewAPK(false);
            } else if (mVersionStatus == VERSION_MUSTDOWNLOAD) {
                // 提示必须升级新版本对话框
                downloadNewAPK(true);
            }
        }
    }

    public void VersionCheck() {
        // Without a network no request is made.
        boolean bConn = UtilCheck.networkIsOK(getActivity());
        if (!bConn) {
            return;
        }

        mVolleyUpVersion.requestUpVersion(upVersionSuccessListener(),
                upVersionErrorListener());
    }

    /**
     * 点击版本更新按钮，马上进行版本更新.
     *
     * @param view View
     */
    public void downloadNewVersionClick(View view) {
        // Uses networkIsOKEx rather than the check in VersionCheck; the rest repeats the same
        // request with mClicked set.
        boolean bConn = UtilCheck.networkIsOKEx(getActivity());
        if (!bConn) {
            return;
        }

        mClicked = true;
        mVolleyUpVersion.requestUpVersion(upVersionSuccessListener(),
                upVersionErrorListener());
    }

    /**
     * 版本升级结果.
     *
     * @return Response.Listener<String>
     */
    private Response.Listener<String> upVersionSuccessListener() {

        return new Response.Listener<String>() {
            public void onResponse(String response) {
                // A null response or a status other than 200 leaves mVersionStatus and the views
                // unchanged.
                if (response != null) {
                    APIUpVersion apiUpVersion = new APIUpVersion();
                    apiUpVersion.parseJson(response);

                    if (apiUpVersion.getStatus() == 200) {
                        // Stored before any dialog is built, since downloadNewAPK reads the update
                        // text and URL from mVersionInfo.
                        mVersionInfo = apiUpVersion.getVersionInfo();

                        SystemProvider tableSystem = new SystemProvider(mContext);
                        tableSystem.updateVersion(apiUpVersion.getVersionInfo());

                        // Stays 0 if the package lookup fails, which makes any positive server
                        // version count as an update.
                        int nAPKVersion = 0;
                        PackageManager pm = mContext.getPackageManager();
                        try {
                            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),
                                    PackageManager.GET_ACTIVITIES);
                            nAPKVersion = getVersion(pi.versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            UtilLog.e(e.getMessage());
                        }

                        // Example: installed 1.2.0 gives 10200, server 1.3.0 gives 10300 and
                        // minimum 1.1.0 gives 10100; 10200 is below 10300 but not below 10100, so
                        // the update is optional and the dialog gets a cancel button. With an
                        // installed 1.0.5, 10005 is below the minimum and the update is forced.
                        int nServerMinVersion = getVersion(
                                apiUpVersion.getVersionInfo().getAppAndroidMinVersion());
                        int nServerVersion = getVersion(
                                apiUpVersion.getVersionInfo().getAppAndroidVersion());
                        if (nAPKVersion >= nServerVersion) {
                            // 不需要升级
                            mVersionStatus = VERSION_NOTDOWNLOAD;

                            if (mClicked) {
                                mClicked = false;
                                Toast.makeText(mContext, R.string.versiono_is_new, Toast.LENGTH_SHORT).show();
                            }
                        } else if (nAPKVersion < nServerVersion) {
                            // Once a newer server version is known, the update button replaces the
                            // update text.
                            mVersionUpdateTextView.setVisibility(View.GONE);
                            mVersionUpdateButton.setVisibility(View.VISIBLE);

                            if (nAPKVersion >= nServerMinVersion) {
                                // 需要升级
                                mVersionStatus = VERSION_NEEDDOWNLOAD;

                                // 提示升级新版本对话框
                                downloadNewAPK(false);
                            } else {
                                // 必须升级
                                mVersionStatus = VERSION_MUSTDOWNLOAD;

                                // 提示必须升级新版本对话框
                                downloadNewAPK(true);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * 版本升级失败.
     *
     * @return Response.ErrorListener
     */
    private Response.ErrorListener upVersionErrorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged; status, views and mClicked stay as
                // they were.
                UtilLog.e("upVersionErrorListener: " + error.getMessage());
            }
        };
    }

    /**
     * 版本升级解析.
     *
     * @return 版本升级解析的内容
     */
    public static int getVersion(String strVersionName) {
        // Packs a three-part version string into one integer, two digits per part: 1.2.10 becomes
        // 01, 02 and 10, joined as 010210 and parsed as 10210.
        int nVersion = 0;
        String strVersion = "";

        // Splits on a literal dot; a null name throws NullPointerException here.
        String[] strList = strVersionName.split("\\.");

        // 格式化成三位:Major Minor Revision
        if (strList.length == 3) {
            // A part of one digit gets a leading zero and a part of two digits is used as is; a
            // part of any other length adds nothing.
            for (String string : strList) {
                if (string.length() == 1) {
                    strVersion = strVersion + "0" + string;
                } else if (string.length() == 2) {
                    strVersion += string;
                }
            }
        }
        // A name without exactly three parts leaves nothing to parse, and that or a non-digit part
        // makes parseInt fail, so the method returns 0.
        try {
            nVersion = Integer.parseInt(strVersion);
        } catch (NumberFormatException num) {

        }
        return nVersion;
    }

    /**
     * 弹出对话框询问用户是否下载更新.
     *
     * @param Must true:必须下载更新 false:用户选择是否下载更新
     */
    private void downloadNewAPK(boolean Must) {
        // A reply that comes after the fragment left its activity has nowhere to show the dialog.
        if (getActivity() == null) {
            return;
        }
        // The optional prompt has OK and cancel; the cancel button has no listener, so here
        // mAlertDlg keeps the dismissed dialog and onResume does not prompt again.
        if (Must == false) {
            mAlertDlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.version_update).setMessage(mVersionInfo.getAppAndroidUpdateInfo())
                    // 设置内容
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 启动版本下载
                                    Intent intent = new Intent(getActivity(), FileDownActivity.class);
                                    // The server's update URL goes through
                                    // UtilUpdateURLs.getUpdateURLs before it is passed as the
                                    // APKURL extra.
                                    intent.putExtra("APKURL", UtilUpdateURLs
                                            .getUpdateURLs(getActivity(), mVersionInfo.getAppAndroidUpdateurl()));
                                    startActivity(intent);
                                    mAlertDlg.dismiss();
                                    mAlertDlg.dismiss();
                                    // Clearing the field lets onResume prompt again if the status
                                    // still calls for an update.
                                    mAlertDlg = null;
                                }
                            }).setNegativeButton(R.string.btn_cancel, // 设置取消按钮
                            null).create();
        } else {
            // The forced prompt has only OK, so with cancel and back disabled below, starting the
            // download is the only way to close it.
            mAlertDlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.version_update)
                    .setMessage(mVersionInfo.getAppAndroidUpdateInfo())
                    // 设置内容
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 启动版本下载
                                    Intent intent = new Intent(getActivity(), FileDownActivity.class);
                                    intent.putExtra("APKURL", UtilUpdateURLs
                                            .getUpdateURLs(getActivity(), mVersionInfo.getAppAndroidUpdateurl()));
                                    startActivity(intent);
                                    mAlertDlg.dismiss();
                                    mAlertDlg = null;
                                }
                            }).create();
        }

        // Both flags keep a touch outside or the back key from closing either dialog.
        mAlertDlg.setCanceledOnTouchOutside(false);
        mAlertDlg.setCancelable(false);
        mAlertDlg.show();
    }

    /**
     * Show Help.
     *
     * @param v View
     */
    public void showHelpClick(View v) {
        // The help and agreement click handlers only start their activities.
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        startActivity(intent);
    }

    /**
     * Show Clause.
     *
     * @param v View
     */
    public void showClauseClick(View v) {
        Intent intent = new Intent(getActivity(), AgreementActivity.class);
        startActivity(intent);
    }
}
