/*
 * A plain holder for one table row, with six string fields that are filled only through the
 * setters. Only the two text fields can be read back. Nothing is checked, so any field stays null
 * until it is set.
 */
package bengali.type.bengalitype.Database;

/**
 * One saved text as SpeechActivity reads it from the table.
 */
public class GetSetValue {
    private String id, strLang1, strLang2, tagLang1, tagLang2, fav;

    public void setID(String id) {
        this.id = id;
    }

    public void setStrLang1(String strLang1) {
        this.strLang1 = strLang1;
    }

    public void setStrLang2(String strLang2) {
        this.strLang2 = strLang2;
    }

    public void setTagLang1(String tagLang1) {
        this.tagLang1 = tagLang1;
    }

    public void setTagLang2(String tagLang2) {
        this.tagLang2 = tagLang2;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public String getStrLang1() {
        return strLang1;
    }

    public String getStrLang2() {
        return strLang2;
    }
}
