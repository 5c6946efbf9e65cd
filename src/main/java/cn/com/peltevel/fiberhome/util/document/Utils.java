package cn.com.peltevel.fiberhome.util.document;

import java.io.File;

public class Utils {

    /** Whether the path ends in one of the extensions (given without dot), ignoring case. */
    public static boolean contains(String[] extensions, String path) {
        String ext = getFileExtension(new File(path));
        for (String e : extensions) {
            if (e.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
