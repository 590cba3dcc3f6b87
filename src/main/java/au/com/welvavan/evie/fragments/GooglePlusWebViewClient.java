package au.com.welvavan.evie.fragments;

/**
 * The web view client of the Google+ pages.
 */
class GooglePlusWebViewClient extends LoadingWebViewClient {

    GooglePlusWebViewClient(SocialMediaFragment fragment) {
        super(fragment.loadingBar);
    }
}
