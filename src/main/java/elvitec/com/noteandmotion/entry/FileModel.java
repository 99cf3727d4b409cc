/*
 * Defines a Realm-persisted record of five strings with a plain getter and setter for each, none
 * of which checks or converts the value; fileCreateDate is kept as text, so any sort on it
 * compares strings rather than times.
 */
package elvitec.com.noteandmotion.entry;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FileModel extends RealmObject{
    public String fileOwerName;
    /**
     * As the primary key, fileId must be unique among stored FileModel records; unlike the other
     * four fields it is private, so outside code reaches it only through its accessors.
     */
    @PrimaryKey
    private String fileId;
    public String fileName;
    public String fileCreateDate;
    public String tagName;

    public String getFileOwerName() {
        return fileOwerName;
    }

    public void setFileOwerName(String fileOwerName) {
        this.fileOwerName = fileOwerName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileCreateDate() {
        return fileCreateDate;
    }

    public void setFileCreateDate(String fileCreateDate) {
        this.fileCreateDate = fileCreateDate;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

}
