/*
 * Shows the app's intro screen with the installed version name and two buttons that share text to
 * WeChat friends or WeChat Moments through ShareSDK. onCreateView inflates the layout, binds the
 * annotated field and click handlers, and initializes ShareSDK; onViewCreated then sets up the
 * title bar and the version label. Both share handlers first check that WeChat is installed, then
 * send a text-only share built from the stored share message and URL.
 */
package cn.com.valneren.tlab.menu.intro;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.PushMessageInfo;
import cn.com.valneren.tlab.common.BaseFragment;
import cn.com.valneren.tlab.db.PushMessageProvider;
import cn.com.valneren.tlab.utils.AppUtils;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class IntroFragment extends BaseFragment {

    @Bind(R.id.versionnum) TextView     mVersionNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_intro, container, false);
        // Binding has to follow inflation so that mVersionNum is set before onViewCreated writes
        // to it.
        ButterKnife.bind(this, mView);

        // Initialized here, before either share button can be pressed, because both click handlers
        // fetch a platform from the SDK.
        ShareSDK.initSDK(getActivity());

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.setTitleBar(R.string.menu_title_intro);
        ImageView button = (ImageView)mView.findViewById(R.id.titlebar_button);
        super.setBackground(button, R.drawable.titlebar_menu);

        //get Version Name
        PackageManager pm = getActivity().getPackageManager();
        try {
            // Only versionName is used. On NameNotFoundException the label keeps its layout text
            // and the error is only logged.
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            mVersionNum.setText("Version "+pi.versionName);
        }catch (PackageManager.NameNotFoundException e){
            UtilLog.e(e.getMessage());
        }
    }

    @OnClick(R.id.share_friends)
    public void onShareFriendsClick(View v){
        // share to friends
         if(checkWechatInstalled()) {
             // Reached only when WeChat is installed; otherwise checkWechatInstalled has already
             // shown a toast. The share type is text only, so the message from getShareText is the
             // whole share.
             final Platform.ShareParams sp = new Platform.ShareParams();
             sp.setShareType(Platform.SHARE_TEXT);
             sp.setText(getShareText());
             Platform platform = ShareSDK.getPlatform(Wechat.NAME);
             platform.share(sp);
         }
    }

    // Get share message and url from the push message provider
    private String getShareText(){
        // The provider is read on every share, so the text follows the most recently stored
        // message. The result is the message and the URL on separate lines.
        PushMessageInfo info = new PushMessageProvider(getActivity()).getShareMessage();

        return info.getShareMsg()+"\n"+info.getShareUrl();
    }

    private boolean checkWechatInstalled(){
        // The toast is shown here, so callers only need to test the returned flag.
        boolean installed = AppUtils.isInstallWechat(getActivity());
        if (!installed)    {
            Toast.makeText(getActivity(), R.string.toast_wechat_not_installed, Toast.LENGTH_SHORT).show();
        }
        return installed;
    }

    @OnClick(R.id.share_moment)
    public void onShareMomentClick(View v) {
        // share to moments
        if(checkWechatInstalled()) {
            final Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_TEXT);
            sp.setText(getShareText());
            // Same steps as the friends share; only the target platform name differs.
            Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
            platform.share(sp);
        }
    }


    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(getString(R.string.coupon_add_shopcart));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("我是分享文本，啦啦啦~");
        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/test.jpg");
        // url
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(getActivity());
    }

}
