/*
 * Defines a Realm-persisted note record keyed by noteId, holding text fields, two byte-array
 * fields of raw binary data and two int fields. Every field is private and reached only through a
 * getter and setter pair that stores and returns the value unchanged. Until set, the int fields
 * read as 0 and the rest as null.
 */
package elvitec.com.noteandmotion.entry;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NoteModel extends RealmObject{
    private String noteOwerName;
    @PrimaryKey
    private String noteId;
    private String noteName;
    private byte[] noteImg;
    private int noteBg;
    private byte[] noteBgImg;
    private String noteImportDate;
    /**
     * Shares its name and String type with the field in FileModel, but nothing in either class
     * links a note to a file record.
     */
    private String fileCreateDate;
    private String noteContent;
    private int noteReg;
    private String fileTagName;

    public byte[] getNoteBgImg() {
        return noteBgImg;
    }

    public void setNoteBgImg(byte[] noteBgImg) {
        this.noteBgImg = noteBgImg;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public int getNoteReg() {
        return noteReg;
    }

    public void setNoteReg(int noteReg) {
        this.noteReg = noteReg;
    }

    public String getFileTagName() {
        return fileTagName;
    }

    public void setFileTagName(String fileTagName) {
        this.fileTagName = fileTagName;
    }

    public String getNoteOwerName() {
        return noteOwerName;
    }

    public void setNoteOwerName(String noteOwerName) {
        this.noteOwerName = noteOwerName;
    }

    public int getNoteBg() {
        return noteBg;
    }

    public void setNoteBg(int noteBg) {
        this.noteBg = noteBg;
    }

    public byte[] getNoteImg() {
        return noteImg;
    }

    public void setNoteImg(byte[] noteImg) {
        this.noteImg = noteImg;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public String getNoteImportDate() {
        return noteImportDate;
    }

    public void setNoteImportDate(String noteImportDate) {
        this.noteImportDate = noteImportDate;
    }

    public String getFileCreateDate() {
        return fileCreateDate;
    }

    public void setFileCreateDate(String fileCreateDate) {
        this.fileCreateDate = fileCreateDate;
    }

}
