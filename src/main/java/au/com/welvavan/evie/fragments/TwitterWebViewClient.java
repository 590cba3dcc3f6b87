package au.com.welvavan.evie.fragments;

/**
 * The web view client of the Twitter pages.
 */
class TwitterWebViewClient extends SocialWebViewClient {

    TwitterWebViewClient(SocialMediaFragment fragment) {
        super(fragment);
    }
}
