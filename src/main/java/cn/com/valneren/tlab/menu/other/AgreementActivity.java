/*
 * Shows the terms-of-use page with HelpActivity's fetch-or-cache flow, overriding its four hooks:
 * the title, the page URL, and reading and writing the agreement copy through UserProvider.
 */
package cn.com.valneren.tlab.menu.other;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.db.UserProvider;

/**
 * 使用条款（agreement.jsp），显示方式同 HelpActivity。
 */
public class AgreementActivity extends HelpActivity {

    @Override
    protected int getTitleResId() {
        return R.string.titlebar_agreement_title;
    }

    @Override
    protected String getPageUrl() {
        return APIBase.URL_AGREEMENT;
    }

    @Override
    protected String getSavedPage() {
        // Read only when offline or when the request fails; a null result leaves the WebView
        // blank.
        return new UserProvider(this).getAgreement();
    }

    @Override
    protected void savePage(String page) {
        new UserProvider(this).updateAgreement(page);
    }
}
