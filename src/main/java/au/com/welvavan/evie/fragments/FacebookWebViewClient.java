package au.com.welvavan.evie.fragments;

/**
 * The web view client of the Facebook pages.
 */
class FacebookWebViewClient extends SocialWebViewClient {

    FacebookWebViewClient(SocialMediaFragment fragment) {
        super(fragment);
    }
}
