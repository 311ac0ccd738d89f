/*
 * Reads an update XML response and returns an AppVersion whose version comes from the app_version
 * attribute of the first item element. The stream is parsed as UTF-8 whatever charsetName says.
 */
package app.update;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import app.http.ResponseParser;
import util.Logger;
import util.StringUtils;

public class VersionParser implements ResponseParser<AppVersion> {
    @Override
    public AppVersion parse(InputStream inputStream, String charsetName) {
        AppVersion appVersion = new AppVersion();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("item".equals(parser.getName())) {
                            appVersion.setVersion(StringUtils.parseInt(parser.getAttributeValue(null, "app_version"), 0));
                            // Parsing stops at the first item, so later items are never read.
                            return appVersion;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.log("AppLog", "APP更新版本号-解析报错: " );
        }
        // On a parse error, or when no item element exists, the returned version stays 0, which
        // VersionChecker treats as a failed check.
        return appVersion;
    }
}
