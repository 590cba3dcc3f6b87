package au.com.welvavan.evie.fragments;

/**
 * The web view client of the Twitter pages.
 */
class TwitterWebViewClient extends LoadingWebViewClient {

    TwitterWebViewClient(SocialMediaFragment fragment) {
        super(fragment.loadingBar);
    }
}
