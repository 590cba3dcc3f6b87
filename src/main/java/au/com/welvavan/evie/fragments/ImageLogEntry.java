package au.com.welvavan.evie.fragments;

/**
 * One image of the log: its file's address and its description.
 */
class ImageLogEntry {

    final ImageLogFragment fragment;
    private final String address;
    private final String description;

    ImageLogEntry(ImageLogFragment fragment, String address, String description) {
        this.fragment = fragment;
        this.address = address;
        this.description = description;
    }

    String getAddress() {
        return address;
    }

    String getDescription() {
        return description;
    }
}
