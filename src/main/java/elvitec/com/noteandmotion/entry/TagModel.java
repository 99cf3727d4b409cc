/*
 * Defines a Realm-persisted tag name keyed by fileId, so at most one TagModel exists for any given
 * fileId.
 */
package elvitec.com.noteandmotion.entry;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * desc : tag bean
 */

public class TagModel extends RealmObject{
    @PrimaryKey
    private String fileId;
    private String tagName;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
