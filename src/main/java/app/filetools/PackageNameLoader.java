package app.filetools;

import java.io.InputStream;

public class PackageNameLoader implements s4.o_2<String, InputStream> {

    public static String toPackageUri(String packageName) {
        return "packageName://" + packageName;
    }
}
