package au.com.welvavan.evie.Models.notes;

/**
 * One stored note: its key and type, its content, and when it was last modified.
 */
public class NoteRecord {

    public final String key;
    public final int type;
    public String content;
    public long modified;

    NoteRecord(String key, int type, String content, long modified) {
        this.key = key;
        this.type = type;
        this.content = content;
        this.modified = modified;
    }

    public void markModified() {
        modified = System.currentTimeMillis();
    }
}
