package au.com.welvavan.evie.fragments;

/**
 * The web view client of the Instagram pages.
 */
class InstagramWebViewClient extends LoadingWebViewClient {

    InstagramWebViewClient(SocialMediaFragment fragment) {
        super(fragment.loadingBar);
    }
}
