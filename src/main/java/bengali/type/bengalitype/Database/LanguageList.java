/*
 * One static field shared by the whole process; it is null until assigned.
 */
package bengali.type.bengalitype.Database;

import java.util.ArrayList;

/**
 * The saved texts that SpeechActivity shows, rebuilt each time its list is.
 */
public class LanguageList {
    public static ArrayList<GetSetValue> speechlist;
}
