package au.com.welvavan.evie.fragments;

/**
 * The web view client of the Facebook pages.
 */
class FacebookWebViewClient extends LoadingWebViewClient {

    FacebookWebViewClient(SocialMediaFragment fragment) {
        super(fragment.loadingBar);
    }
}
